/*
 * Value/key pair made from a booking's items; fromBooking returns null when the booking or its
 * item list is null and throws on a null item.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class SimpleProductBooking(
    @SerializedName("Value") var value: Int,
    @SerializedName("Key") var key: String = "",
) : Serializable {
    companion object {
        fun fromBooking(booking: Booking?) =
            booking?.shopItems?.map { it!!.toSimpleProductBooking() }?.toMutableList()
    }

    constructor(productBooking: ProductBooking)
            : this(productBooking.value, productBooking.key)
}
