/*
 * Request that attaches products to an appointment, plus BaseRequest's inherited fields.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class AddProductsToBookingReq(var products: List<SimpleProductBooking>? = null,
                                   var appointmentId: String? = null
                                         ) : BaseRequest(), Serializable
