/*
 * Handles the reply to a my-chains request by switching to the first site of the chain whose
 * ChainID equals chainId. When no chain matches or the list is null, it switches instead to the
 * first site SiteRestClient returns for that chain. The switchSalon callback calls onResume on the
 * activity directly and then schedules openNews.
 */
package no.welralor.fixit.activity

import android.os.Handler
import no.welralor.fixit.model.vo.ChainN
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.model.webservice.SiteRestClient
import no.welralor.fixit.model.webservice.handler.GetMyChainsResponseHandler
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler

/**
 * A response handler receiving the user's chains: switches to the first site of the chain matching chainId,
 * falling back to fetching the chain's sites, and then opens the news after a delay.
 */
class ChainPushNewsHandler(val chainId: Int, val activity: MainActivity) : GetMyChainsResponseHandler() {
    override fun onSuccess(chains: ArrayList<ChainN>?) {
        super.onSuccess(chains)
        // Also becomes true for a matching chain without sites, which skips the fallback and
        // leaves nothing switched.
        var found = false
        chains?.forEach {
            if (it.ChainID == chainId) {
                found = true
                println("found chain chainID $chainId")
                it.chainSites?.firstOrNull()?.apply {
                    activity.switchSalon(this) {
                        activity.onResume()
                        // Handler() binds to the Looper of the thread running this callback, so
                        // openNews runs 4000 ms later on that thread.
                        val handler = Handler()
                        handler.postDelayed({ activity.openNews() }, 4000)
                    }
                }
            }
        }
        if (!found) {
            println("not found chain chainID $chainId")
            SiteRestClient.getSites(chainId, object : GetSitesResponseHandler() {
                override fun onSuccess(sites: ArrayList<Site>) {
                    sites.firstOrNull()?.apply {
                        activity.switchSalon(this) {
                            activity.onResume()
                            val handler = Handler()
                            handler.postDelayed({ activity.openNews() }, 4000)
                        }
                    }
                }
            })
        }
    }
}
