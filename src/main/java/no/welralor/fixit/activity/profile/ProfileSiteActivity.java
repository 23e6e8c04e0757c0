/*
 * Lists sites under a header as a single-choice list so a customer's favourite site can be picked,
 * with the list re-sorted by distance as location fixes arrive. onCreate fetches all sites and
 * puts a no-preference entry first unless hideNoPreference is set or the result is empty. It then
 * checks the row for the last tapped site or the customer's favourite. Location updates start in
 * onStart through ProfileSiteActivityPermissionsDispatcher and are removed in onStop; each better
 * fix re-sorts sites in place and checks the row again. setValuesInCustomerObject copies the
 * checked site's id into customer and flags changes, and loadNextStep saves through
 * updateCustomer.
 */
package no.welralor.fixit.activity.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.LocationUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.SiteListAdapter;

import permissions.dispatcher.PermissionRequest;

public class ProfileSiteActivity extends AbstractProfileActivity {

    /**
     * Backing list for the adapter; it is only cleared and refilled in place, each time followed
     * by notifyDataSetChanged.
     */
    protected ArrayList<Site> sites = new ArrayList<Site>();
    protected SiteListAdapter listAdapter;

    protected ListView listView;

    protected LocationManager locationManager;
    /**
     * Best fix accepted so far; null until the first fix passes LocationUtil's check, and reset to
     * null on each startUpdatingLocation.
     */
    protected Location bestEffortAtLocation;
    protected LocationListener locationListener;

    /**
     * Last tapped site; when set, it wins over the customer's favourite when a row is checked
     * again after a load or re-sort.
     */
    protected Site selectedSite;
    /**
     * When true, no no-preference row is added; an empty fetch sets it, so later loads skip that
     * row too.
     */
    protected boolean hideNoPreference;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a customer nothing is set up, not even the layout.
        if (customer == null) return;

        setContentView(R.layout.list);
        Toolbar toolbar = ViewUtilKt.initToolbar(findViewById(com.belvoto.R.id.toolbar), this, true, false, false, true, getTitle().toString(), null, "Neste");
        toolbar.setNavigationOnClickListener(view -> this.onBackPressed());

        titleBarButtonRight = toolbar.findViewById(R.id.actionButtonRight);
        titleBarButtonRight.setText(getString(R.string.profile_save_button));
        // Stays disabled until a row is tapped or a row is checked after sites load or are
        // re-sorted.
        titleBarButtonRight.setEnabled(false);
        titleBarButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonClicked();
            }
        });

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.list_header, listView, false);
        header = (TextView) view.findViewById(R.id.list_header_text);
        header.setText(getString(R.string.profile_site_header));

        listView = (ListView) findViewById(R.id.list_view);
        // Passing false as the selectable flag keeps the header from being checked; it sits at
        // list position 0, so sites start at position 1.
        listView.addHeaderView(view, null, false); // has to be before setting the adapter

        listView.setItemsCanFocus(false);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                titleBarButtonRight.setEnabled(true);
                // With a header added, getAdapter returns the header-wrapping adapter, so getItem
                // takes the list position directly.
                selectedSite = (Site) listView.getAdapter().getItem(position);
            }
        });

        listAdapter = new SiteListAdapter(this, sites);
        listView.setAdapter(listAdapter);

        GetSitesResponseHandler responseHandler = new GetSitesResponseHandler() {
            @Override
            public void onStart() {
                showProgressDialog(ProfileSiteActivity.this, "Henter salonger...")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }


            @Override
            public void onSuccess(ArrayList<Site> sites) {
                // A response that arrives while the activity is finishing is dropped.
                if (isFinishing()) return;

                ProfileSiteActivity.this.sites.clear();

                // Example: with hideNoPreference false and 5 sites fetched, the list holds 6 rows
                // with no-preference first; with 0 sites fetched the flag is set and the list
                // stays empty.
                if (hideNoPreference || (sites.size() == 0)) {
                    hideNoPreference = true;
                } else {
                    Site noPreferenceSite = new Site();
                    noPreferenceSite.defaultListTitle = getString(R.string.generic_no_preference);
                    noPreferenceSite.distance = -1.0;
                    ProfileSiteActivity.this.sites.add(noPreferenceSite);
                }

                if (bestEffortAtLocation != null) {
                    // Only the fetched list is sorted, so the no-preference entry added above
                    // stays first.
                    sites = Site.sortByProximityToLocation(sites, bestEffortAtLocation.getLatitude(), bestEffortAtLocation.getLongitude());
                }

                ProfileSiteActivity.this.sites.addAll(sites);
                listAdapter.notifyDataSetChanged();

                ArrayList<Site> localSites = ProfileSiteActivity.this.sites;
                if ((localSites != null) && (localSites.size() > 0)) {
                    String indexForSiteID;
                    int selectedSiteIndex;
                    if (selectedSite != null) {
                        indexForSiteID = selectedSite.getSiteID();
                    } else {
                        indexForSiteID = customer.getFavouriteSiteID();
                    }

                    // A site id that is not found falls back to index 0, the no-preference row
                    // when one was added. Example: a favourite at index 3 of sites is checked at
                    // list position 4.
                    selectedSiteIndex = Site.indexOfSiteWithSiteID(indexForSiteID, localSites);
                    if (selectedSiteIndex == -1) {
                        selectedSiteIndex = 0;
                    }

                    // Adds 1 (second item) as list item index due to header
                    listView.setItemChecked(selectedSiteIndex + 1, true);

                    titleBarButtonRight.setEnabled(true);
                }
            }


            @Override
            public void onFailure(Throwable error) {
                DialogUtil.showError(ProfileSiteActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        finish();
                    }
                });
            }
        };
        SiteRestClient.getSites(responseHandler);
    }


    @Override
    protected void onStart() {
        super.onStart();
        // The dispatcher calls startUpdatingLocation once location permission is granted, asking
        // for it first if needed.
        ProfileSiteActivityPermissionsDispatcher.startUpdatingLocationWithPermissionCheck(this);
    }


    @Override
    public void setValuesInCustomerObject() {
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        if (checkedPositions == null) return;

        int cnt = checkedPositions.size();

        Site site = null;
        for (int i = 0; i < cnt; i++) {
            int key = checkedPositions.keyAt(i);
            boolean value = checkedPositions.valueAt(i);
            if (value == true) {
                try {
                    site = (Site) listView.getItemAtPosition(key);
                } catch (Exception ignored) {}
            }
        }

        if ((site != null) && (site.getSiteID() != null)) {
            if ((customer.getFavouriteSiteID() == null) || !(customer.getFavouriteSiteID().equals(site.getSiteID()))) {
                isChanged = true;
            }
            customer.setFavouriteSiteID(site.getSiteID());
        } else {
            if (customer.getFavouriteSiteID() != null) {
                isChanged = true;
            }
            customer.setFavouriteSiteID(null);
        }
    }


    @Override
    public void loadNextStep() {
        // The message is the progress text handed to the inherited updateCustomer.
        updateCustomer("Lagrer favorittsalong...");
    }


    protected void onStop() {
        super.onStop();

        try {
            // removeUpdates throws when no manager or listener was set up, for example when no
            // provider was enabled; that case is ignored.
            locationManager.removeUpdates(locationListener);
        } catch (Exception ignored) {}
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the dispatcher can either start location updates or run the
        // matching denial callback.
        ProfileSiteActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }


    protected void startUpdatingLocation() {
        // Clearing the best fix means the first new fix is compared against null.
        bestEffortAtLocation = null;

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);

            // Passing true returns only an enabled provider; null means no updates are requested
            // and the list keeps its fetched order.
            String locationProvider = locationManager.getBestProvider(criteria, true);

            if (locationProvider != null) {
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        processUpdatedLocation(location);
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {}

                    @Override
                    public void onProviderEnabled(String provider) {
                        Toast.makeText(ProfileSiteActivity.this, "Henter posisjon...", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProviderDisabled(String provider) {}
                };
                // A minimum time and distance of zero deliver every update; processUpdatedLocation
                // does the filtering.
                locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
            }
        }
    }


    protected void processUpdatedLocation(Location location) {
        // Only fixes that LocationUtil judges better replace the best effort and trigger a
        // re-sort.
        if (LocationUtil.isBetterLocation(location, bestEffortAtLocation)) {
            bestEffortAtLocation = location;
            ArrayList<Site> locationSortedSites;
            // Unlike the fetch handler, this sorts the whole list, including any no-preference
            // entry.
            locationSortedSites = Site.sortByProximityToLocation(sites, bestEffortAtLocation.getLatitude(), bestEffortAtLocation.getLongitude());

            sites.clear();
            sites.addAll(locationSortedSites);
            listAdapter.notifyDataSetChanged();

            ArrayList<Site> localSites = sites;
            if ((localSites != null) && (localSites.size() > 0)) {
                String indexForSiteID;
                int selectedSiteIndex;
                if (selectedSite != null) {
                    indexForSiteID = selectedSite.getSiteID();
                } else {
                    indexForSiteID = customer.getFavouriteSiteID();
                }

                selectedSiteIndex = Site.indexOfSiteWithSiteID(indexForSiteID, sites);
                if (selectedSiteIndex == -1) {
                    selectedSiteIndex = 0;
                }

                // Adds 1 (second item) as list item index due to header
                int listViewSelectedIndex = selectedSiteIndex + 1;
                // The row is checked and the save button enabled only if the adapter reports that
                // index enabled.
                if ((listViewSelectedIndex > -1) && (listAdapter.isEnabled(listViewSelectedIndex))) {
                    listView.setItemChecked(listViewSelectedIndex, true);

                    titleBarButtonRight.setEnabled(true);
                }
            }
        }
    }

    /**
     * Cancelling right away shows no rationale, so location updates do not start from this
     * request.
     */
    void showRationaleForLocation(PermissionRequest request) {
        request.cancel();
    }

    /**
     * When location is denied, the list keeps its fetched order.
     */
    void showDeniedForLocation() {}

    void showNeverAskForLocation() {}
}
