package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Every parameter defaults to null, so Kotlin also emits a no-argument constructor.
 */
data class GetCampaignsOrProductsReq (
    var site: String? = null,
    var customerId: String? = null
) : Serializable
