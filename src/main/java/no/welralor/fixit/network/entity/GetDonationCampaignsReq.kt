/*
 * Request selecting donation campaigns by a numeric site, which is null by default.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class GetDonationCampaignsReq(
    var site: Int? = null
) : Serializable
