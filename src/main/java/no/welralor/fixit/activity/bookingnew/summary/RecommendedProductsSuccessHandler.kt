/*
 * Callback for the recommended-products response. If the view model holds a booking, it passes the
 * campaigns list and the recommended and recently bought product lists to removeMissingProducts,
 * using empty lists for any that are null. It then reloads the confirmation items.
 */
package no.welralor.fixit.activity.bookingnew.summary

import no.welralor.fixit.network.entity.Campaign
import no.welralor.fixit.network.entity.GetCampaignsResp
import no.welralor.fixit.network.entity.GetRecommendedProductsResp

internal class RecommendedProductsSuccessHandler(private val activity: BookingSummaryActivity, private val cr: GetCampaignsResp) : (GetRecommendedProductsResp?) -> Unit {

    override operator fun invoke(resp: GetRecommendedProductsResp?) {
        val b = activity.viewModel.booking
        if (b != null) {
            b.removeMissingProducts(cr.campaigns?.toMutableList() ?: mutableListOf<Campaign>(), resp?.recommendedProducts?.toMutableList() ?: mutableListOf(), resp?.recentlyBoughtProducts?.toMutableList() ?: mutableListOf())
        }
        // Runs even when there is no booking, so the confirmation list is always rebuilt.
        activity.loadConfirmationItems()
    }
}
