/*
 * Turns a booking's donation items into key and amount pairs that Gson writes under "Key" and
 * "Value".
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

import no.welralor.fixit.model.vo.DonationCampaignItem

data class DonationCampaignEntry(
    @SerializedName("Key") val key: String,
    @SerializedName("Value") val value: Int
) : Serializable {
    companion object {
        /**
         * Returns null when the booking or its donation items are null.
         */
        fun fromBooking(booking: Booking?): MutableList<DonationCampaignEntry>? {

            return booking?.donationCampaignItems?.map {
                // A null key or item value throws NullPointerException through !!.
                entry -> DonationCampaignEntry(entry.key!!, entry.value!!.amount)
            }?.toMutableList()
        }
    }
}
