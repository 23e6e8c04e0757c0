/*
 * Request pairing an appointment id with products; both default to null.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class EditProductsOnBookingReq(
    var products: List<SimpleProductBooking>? = null,
    var appointmentId: String? = null
) : BaseRequest(), Serializable
