/*
 * Donation campaigns reply in which Gson fills the list from the singular JSON key
 * DonationCampaign.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetDonationCampaignsResp(
    @SerializedName("DonationCampaign") var donationCampaign: List<DonationCampaign>? = null
) : BaseResponse(), Serializable
