/*
 * Request carrying nullable site and customer IDs, both null by default.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class GetCampaignsOrProductsReq (
    var siteID: String? = null,
    var customerID: String? = null
) : Serializable
