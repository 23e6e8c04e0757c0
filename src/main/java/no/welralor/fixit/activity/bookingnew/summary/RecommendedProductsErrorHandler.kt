/*
 * Callback for a failed request that prints the campaigns response it was built with to standard
 * output.
 */
package no.welralor.fixit.activity.bookingnew.summary

import no.welralor.fixit.network.entity.GetCampaignsResp

internal class RecommendedProductsErrorHandler(private val cr: GetCampaignsResp) : (Throwable?) -> Unit {

    override operator fun invoke(e: Throwable?) {
        println(cr)
    }
}
