/*
 * Looks up a customer record and, on success, picks that customer's site from an already fetched
 * site list, then asks the intro activity owned by the sites handler to build its pages. The
 * favourite site is preferred; the customer's own site ID is the fallback.
 */
package no.welralor.fixit.activity.product;

import java.util.ArrayList;

import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler;

class ProductIntroCustomerHandler extends GetCustomerResponseHandler {
    final ProductIntroSitesHandler sitesHandler;
    /**
     * The sites returned by the earlier sites request, searched by site ID.
     */
    final ArrayList sites;

    ProductIntroCustomerHandler(ProductIntroSitesHandler sitesHandler, ArrayList sites) {
        this.sitesHandler = sitesHandler;
        this.sites = sites;
    }

    @Override
    public void onSuccess(Customer response) {
        super.onSuccess(response);

        // Favourite site first; if it is not in the list, the customer's own site ID is tried, and
        // if neither matches the site stays null.
        Site site = Site.siteWithSiteID(response.getFavouriteSiteID(), sites);
        if (site == null) {
            site = Site.siteWithSiteID(response.getSiteID(), sites);
        }

        // The site is assigned before showIntro because the pages read it while being inflated.
        sitesHandler.activity.site = site;
        sitesHandler.activity.showIntro();
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // onFinish also calls showIntro, so the intro is built when the customer request does not
        // succeed too.
        sitesHandler.activity.showIntro();
    }
}
