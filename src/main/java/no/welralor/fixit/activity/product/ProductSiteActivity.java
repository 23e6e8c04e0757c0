/*
 * Site picker for product bookings: it reuses BookingSiteActivity but lists only sites with
 * collect-at-store enabled, uses its own header text and button label, and always returns as soon
 * as a site is saved.
 */
package no.welralor.fixit.activity.product;

import android.os.Bundle;

import java.util.ArrayList;

import no.welralor.fixit.activity.booking.BookingSiteActivity;
import no.welralor.fixit.model.vo.Site;

public class ProductSiteActivity extends BookingSiteActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The right button is relabelled after super.onCreate, where it is assigned.
        titleBarButtonRight.setText("Endre");
    }

    @Override
    public void initWindowFeature() {

    }

    @Override
    protected ArrayList<Site> filterSites(ArrayList<Site> sites) {

        // A null site list yields an empty list, not null.
        ArrayList<Site> filteredSites = new ArrayList<>();
        if (sites != null) {
            for (Site site : sites) {
                // Only sites with collect-at-store enabled are offered, in the order they arrived.
                if (site.isCollectAtStoreEnabled()) {
                    filteredSites.add(site);
                }
            }
        }
        return filteredSites;
    }

    @Override
    protected String getHeaderText() {

        return "Avdelinger med produktkampanjer.";
    }

    @Override
    protected boolean getReturnOnSave() {

        // Always true, so saving a site returns to the screen that opened the picker, which
        // ProductMainActivity handles under request code 1.
        return true;
    }
}
