package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * All fields default to null, so callers must handle missing values.
 */
data class DonationCampaign(
        var DonationCampaignId: Int? = null,
        var KtxId: String? = null,
        var Title: String? = null,
        var Description: String? = null,
        var ImageUrl: String? = null
) : Serializable
