/*
 * First stage of the intro's data loading: fetches the sites with a progress dialog, then chains a
 * customer request that chooses the site. If fetching the sites fails, it builds the intro without
 * a site.
 */
package no.welralor.fixit.activity.product;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;

class ProductIntroSitesHandler extends GetSitesResponseHandler {
    /**
     * The intro activity whose site field and showIntro are used by both this handler and
     * ProductIntroCustomerHandler.
     */
    final ProductIntroActivity activity;

    ProductIntroSitesHandler(ProductIntroActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onStart() {
        super.onStart();
        showProgressDialog(activity, "Laster...");
    }

    @Override
    public void onSuccess(ArrayList<Site> sites) {
        super.onSuccess(sites);
        // The fetched site list is handed to the customer handler, which needs it to turn the
        // customer's site IDs into a Site.
        CustomerRestClient.getCustomer(FixITCoreApplication.getCustomerID(), new ProductIntroCustomerHandler(this, sites));
    }

    @Override
    public void onFailure(Throwable e) {
        super.onFailure(e);
        // On failure the pages are built with site still unset, so the rules text is not filled
        // in.
        activity.showIntro();
    }
}
