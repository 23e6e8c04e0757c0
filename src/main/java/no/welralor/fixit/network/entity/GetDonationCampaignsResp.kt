package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Null and an empty list are distinct states; check both before iterating.
 */
data class GetDonationCampaignsResp(
    var DonationCampaign: List<DonationCampaign>? = null
) : BaseResponse(), Serializable
