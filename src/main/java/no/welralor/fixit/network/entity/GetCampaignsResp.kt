package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Java serialization also requires every Campaign in the list to be serializable.
 */
data class GetCampaignsResp(
    var Campaigns: List<Campaign>? = null
) : BaseResponse(), Serializable
