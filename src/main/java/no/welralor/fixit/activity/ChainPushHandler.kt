/*
 * Handles the reply to a my-chains request. It finds the chain whose ChainID equals chainId and
 * switches the activity to that chain's first site. The callback given to switchSalon clears
 * currSalonName and opens the appointment. When no chain matches, or the list is null, it asks
 * SiteRestClient for the chain's sites and does the same with the first one.
 */
package no.welralor.fixit.activity

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.model.vo.ChainN
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.model.webservice.SiteRestClient
import no.welralor.fixit.model.webservice.handler.GetMyChainsResponseHandler
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler

/**
 * A response handler receiving the user's chains: switches to the first site of the chain matching chainId,
 * falling back to fetching the chain's sites, and then opens the appointment.
 */
class ChainPushHandler(val chainId: Int, val activity: MainActivity, val appointmentId: String?) : GetMyChainsResponseHandler() {
    override fun onSuccess(chains: ArrayList<ChainN>?) {
        super.onSuccess(chains)
        // Set for any matching chain, even one without sites; then neither branch switches
        // anything.
        var found = false
        chains?.forEach {
            if (it.ChainID == chainId) {
                found = true
                println("found chain chainID $chainId")
                // Each matching chain starts its own switch, so duplicate ids switch repeatedly.
                it.chainSites?.firstOrNull()?.apply {
                    activity.switchSalon(this) {
                        FixITCoreApplication.currSalonName = ""
                        activity.openAppointment(appointmentId)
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
                            FixITCoreApplication.currSalonName = ""
                            activity.openAppointment(appointmentId)
                        }
                    }
                }
            })
        }
    }
}
