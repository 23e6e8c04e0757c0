/*
 * Describes a reservation of product bookings for one customer at a site; by default the customer
 * is the application's current id.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

import no.welralor.fixit.FixITCoreApplication

data class ProductReservationRequest(
    var products: List<ProductBooking>? = null,
    var customerId: String = FixITCoreApplication.getCustomerID(),
    var site: String = ""
) : BaseRequest(), Serializable {

    /**
     * Runs after BaseRequest is set up, so every instance reports version 2.2.
     */
    init {
        requestVersion = "2.2"
    }

}
