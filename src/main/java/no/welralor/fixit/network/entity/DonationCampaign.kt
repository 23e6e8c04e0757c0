/*
 * Describes one donation campaign as Gson reads it, mapping each capitalised JSON key to a
 * nullable property that stays null when the key is absent.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class DonationCampaign(
        @SerializedName("DonationCampaignId") var donationCampaignId: Int? = null,
        @SerializedName("KtxId") var ktxId: String? = null,
        @SerializedName("Title") var title: String? = null,
        @SerializedName("Description") var description: String? = null,
        @SerializedName("ImageUrl") var imageUrl: String? = null
) : Serializable
