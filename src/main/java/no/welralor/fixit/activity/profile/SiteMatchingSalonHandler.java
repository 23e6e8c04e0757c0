/*
 * Searches a fetched site list for the first site whose id equals the chosen site's id. That match
 * is added to my salons through a SalonAddedHandler, so success leads back through the same
 * activity. When no id matches, nothing is added.
 */
package no.welralor.fixit.activity.profile;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;

class SiteMatchingSalonHandler extends GetSitesResponseHandler {

    final ProfileSelectSiteActivity activity;
    final Site selectedSite;


    SiteMatchingSalonHandler(ProfileSelectSiteActivity activity, Site selectedSite) {
        this.activity = activity;
        this.selectedSite = selectedSite;
    }


    @Override
    public void onStart() {
        showProgressDialog(activity, null);
    }

    @Override
    public void onSuccess(ArrayList<Site> sites) {
        for (Site site : sites) {
            if (site.getSiteID().equals(selectedSite.getSiteID())) {
                SiteRestClient.addToMySalons(site.getSiteIdInt(), new SalonAddedHandler(SiteMatchingSalonHandler.this));
                break;
            }
        }
    }
}
