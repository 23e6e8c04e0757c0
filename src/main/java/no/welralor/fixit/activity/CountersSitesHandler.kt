/*
 * Response handler for a sites request. On success it walks every returned Site and compares its
 * siteID with the merchantId of each entry in FixITCoreApplication.salonsBage.
 */
package no.welralor.fixit.activity

import java.util.ArrayList

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler

class CountersSitesHandler : GetSitesResponseHandler() {

  override fun onSuccess(sites: ArrayList<Site>) {
    for (site in sites) {
      for (counter in FixITCoreApplication.salonsBage) {
        if (counter.merchantId == site.siteID) {
        }
      }
    }
  }
}
