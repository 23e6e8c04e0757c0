/*
 * Campaigns reply in which Gson maps the JSON key Campaigns, which stays null when missing.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetCampaignsResp(
    @SerializedName("Campaigns") var campaigns: List<Campaign>? = null
) : BaseResponse(), Serializable
