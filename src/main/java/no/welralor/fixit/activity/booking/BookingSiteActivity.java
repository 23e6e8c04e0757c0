/*
 * Lets the user pick the salon (site) for a booking from a list, then either opens the treatment
 * step or returns to the caller. On each resume it fetches per-site availability first and the
 * site list second. The availability map feeds the adapter's isEnabled, so only sites reported as
 * available can be chosen. Once coarse location is permitted, location fixes re-sort the list by
 * distance and re-check the booking's site. Tapping a different site prunes treatments and
 * employees the new site lacks; moving on checks basket products against that site, may offer to
 * save it as favourite, and then calls onFinishedSaving.
 */
package no.welralor.fixit.activity.booking;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.ShopItem;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetAllProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetEmployeeTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSalonStatusResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.LocationUtil;
import no.welralor.fixit.widget.SiteListAdapter;

import permissions.dispatcher.PermissionRequest;

/**
 * Acts as its own LocationListener, so startUpdatingLocation can register this and onStop can
 * unregister it.
 */
public class BookingSiteActivity extends AbstractBookingActivity implements LocationListener {

    /**
     * Boolean intent extra. When true, the right title button gets the save label and
     * onFinishedSaving goes back instead of opening the treatment step.
     */
    public static String EXTRA_RETURN_ON_SAVE =
            "no.welralor.fixit.activity.booking.BookingSiteActivity.EXTRA_RETURN_ON_SAVE";

    /**
     * The site and ID as they stood when the screen opened; the cancel branch of the
     * missing-products dialog puts them back before finishing.
     */
    protected Site originalSite;
    protected String originalSiteID;

    protected ListView listView;
    protected SiteListAdapter listAdapter;
    /**
     * Backing list shared with the adapter. In this file it is only cleared and refilled in place,
     * so the adapter keeps seeing the same instance after every reload or re-sort.
     */
    protected ArrayList<Site> sites = new ArrayList<>();
    /**
     * Maps a site ID to its open flag from the status call. It is replaced wholesale on each
     * status success and read by the adapter's isEnabled, where an ID that is missing counts as
     * unavailable.
     */
    public HashMap<String,Boolean> availableSites = new HashMap<String,Boolean>();

    protected boolean returnOnSave = false;

    /**
     * Stays null until startUpdatingLocation runs, which needs the permission; onStop's catch
     * absorbs the null case.
     */
    protected LocationManager locationManager;
    /**
     * Best fix so far, as judged by LocationUtil.isBetterLocation. While it is null, loadSites
     * keeps the filtered server order.
     */
    protected Location bestEffortAtLocation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.booking_site_list);

        TextView titleBarTitle = findViewById(R.id.title_bar_title);
        TextView titleBarDesc = findViewById(R.id.title_bar_desc);
        titleBarTitle.setText(R.string.booking_site_title);
        titleBarDesc.setText(FixITCoreApplication.currSalonName);

        // Snapshot taken before any tap changes booking.site, so a cancelled site switch can be
        // undone.
        originalSite = booking.site;
        originalSiteID = booking.getSiteID();

        Intent intent = getIntent();
        returnOnSave = intent.getBooleanExtra(EXTRA_RETURN_ON_SAVE, false);

        titleBarButtonRight = findViewById(R.id.title_bar_button_right);
        // Stays disabled until a selectable site is checked, either by a tap or by the automatic
        // check after loading or re-sorting.
        titleBarButtonRight.setEnabled(false);
        titleBarButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButtonClicked();
            }
        });
        if (getReturnOnSave()) {
            titleBarButtonRight.setText(getString(R.string.booking_site_save_button));
        }

        listView = findViewById(R.id.list_view);

        final LayoutInflater layoutInflater = getLayoutInflater();
        View listHeader = layoutInflater.inflate(R.layout.list_header, listView, false);
        TextView titleTxtView = listHeader.findViewById(R.id.list_header_text);
        titleTxtView.setTextColor(Color.BLACK);
        titleTxtView.setText(getHeaderText());
        // The header is not selectable and takes position 0, so each list position is the site's
        // index in sites plus 1; later code adds 1 for this.
        listView.addHeaderView(listHeader, null, false);
        listView.setItemsCanFocus(false);
        // Single choice mode lets getSelectedSite read the one checked row back later.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(
                (parent, view, position, id) -> {
                    // getItemAtPosition goes through the header-aware adapter, so the position
                    // maps straight to the tapped Site.
                    Site site = (Site) parent.getItemAtPosition(position);
                    // The tap is accepted only when the adapter reports the row enabled; otherwise
                    // an unavailable-site error is shown and the booking is unchanged.
                    if (listView.getAdapter().isEnabled(position)) {
                        titleBarButtonRight.setEnabled(true);
                        String oldSiteID = booking.getSiteID();
                        // Pruning only happens when moving from one existing site to another. A
                        // first selection (null old ID) or tapping the same site again keeps
                        // treatments and employees.
                        if (oldSiteID != null && !oldSiteID.equals(site.getSiteID())) {
                            if (booking.hasTreatments()) {
                                // Asynchronous: the new site is written to the booking below
                                // before this reply arrives, and treatments the site lacks are
                                // removed later.
                                SiteRestClient.getEmployeeTreatments(site, new GetEmployeeTreatmentsResponseHandler(){
                                    @Override
                                    public void onStart() {
                                        showProgressDialog(BookingSiteActivity.this, "Sjekker om valgte behandlinger er tilgjengelig...")
                                                .setCancelable(false);
                                    }
                                    @Override
                                    public void onSuccess(ArrayList<Treatment> treatments) {
                                        if (isFinishing())
                                            return;
                                        if (booking.hasTreatments()) {
                                            ArrayList<String> toBeRemoved = new ArrayList<String>();
                                            // IDs are collected first and removed after the loop,
                                            // so nothing is removed while getTreatmentIDs() is
                                            // being iterated.
                                            for (String treatmentID : booking.getTreatmentIDs()) {
                                                if (Treatment.treatmentWithTreatmentID(treatmentID, treatments) == null)
                                                    toBeRemoved.add(treatmentID);
                                            }
                                            for (String treatmentID : toBeRemoved)
                                                booking.removeTreatmentID(treatmentID);
                                        }

                                    }
                                    @Override
                                    public void onFailure(Throwable error) {
                                        // If the check fails, every treatment is dropped rather
                                        // than keeping ones the new site may not offer. Any
                                        // exception from clearing is swallowed.
                                        try {
                                            booking.clearTreatments();
                                        } catch (Exception ex) { }
                                    }
                                });
                            }

                            // Employees are checked synchronously against the site's own data.
                            // Example: the booking has employees A and B and the new site only
                            // knows A, so B is removed.
                            if(booking.hasEmployees()){
                                for(String employeeID : booking.getEmployeeIDs()){
                                    if(site.getEmployeeWithID(employeeID) == null){
                                        booking.removeEmployeeID(employeeID);
                                    }
                                }
                            }
                        }
                        // The choice is written to the booking right on tap;
                        // setValuesInBookingObject writes it again from the checked row.
                        booking.setSiteID(site.getSiteID());
                        booking.site = site;
                    } else {
                        DialogUtil.showError(this, getString(R.string.booking_error_site_unavailable));
                    }
                }
        );

        // Enabled state comes from availableSites: a site ID mapped to true is enabled, while a
        // missing or false entry is disabled. A null item is treated as enabled.
        listAdapter = new SiteListAdapter(this, sites) {
            @Override
            public boolean areAllItemsEnabled() {
                // Makes ListView ask isEnabled for each row, which disabled rows depend on.
                return false;
            }
            @Override
            public boolean isEnabled(int position) {
                Site site = getItem(position);
                if (site!=null) {
                    Boolean available = availableSites.get(site.getSiteID());
                    return (available!=null && available);
                };
                return true;
            }

        };
        listView.setAdapter(listAdapter);
    }

    /**
     * Hook for subclasses; returning null leaves the header text empty.
     */
    protected String getHeaderText() {
        return null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible. The dispatcher starts location updates at
        // once if coarse location is granted, and otherwise asks for it.
        BookingSiteActivityPermissionsDispatcher.startUpdatingLocationWithPermissionCheck(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume refreshes availability and the list after coming back from the
        // next step.
        loadSitesAvailable();
    }

    /**
     * First of two chained calls. Status must arrive before loadSites so that isEnabled has the
     * map when rows are drawn and auto-checked.
     */
    protected void loadSitesAvailable() {
        SiteRestClient.getStatus(new GetSalonStatusResponseHandler(){
            @Override
            public void onStart() {
                showProgressDialog(BookingSiteActivity.this, "Henter salongstatus...")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the progress dialog closes the screen, since there is nothing
                        // to choose from without status.
                        finish();
                    }
                });
            }
            @Override
            public void onSuccess(HashMap<String, Boolean> sitesStatus) {
                if (isFinishing())
                    return;
                // Replaces the whole map; entries from an earlier load don't survive.
                availableSites = sitesStatus;
                loadSites();
            }
            @Override
            public void onFailure(Throwable error) {
                // Without status no row could be enabled, so the failure dialog only offers to
                // close the screen.
                DialogUtil.showError(BookingSiteActivity.this,
                        getString(R.string.booking_error_no_connection_to_site),
                        new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }});
            }
        });
    }

    protected void loadSites() {

        SiteRestClient.getSites(new GetSitesResponseHandler(){
            @Override
            public void onStart() {
                showProgressDialog(BookingSiteActivity.this, "Henter salonger...")
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }
            @Override
            public void onSuccess(ArrayList<Site> sitesToBeSorted) {
                if (isFinishing())
                    return;
                // filterSites lets subclasses drop sites before sorting; here it passes them
                // through.
                ArrayList<Site> filtered = filterSites(sitesToBeSorted);
                // Sorts by distance when a fix exists, and otherwise keeps the filtered order.
                ArrayList<Site> sites = bestEffortAtLocation!=null && bestEffortAtLocation!=null ?
                        Site.sortByProximityToLocation(filtered, bestEffortAtLocation.getLatitude(), bestEffortAtLocation.getLongitude()) :
                        filtered;
                BookingSiteActivity.this.sites.clear();
                BookingSiteActivity.this.sites.addAll(sites);
                listAdapter.notifyDataSetChanged();

                if (BookingSiteActivity.this.sites != null && BookingSiteActivity.this.sites.size()>0) {
                    int checkedSiteIndex = Site.indexOfSiteWithSiteID(booking.getSiteID(), BookingSiteActivity.this.sites);
                    // Falls back to the first site when the booking's site isn't listed. Example:
                    // the booking's site at index 2 gives position 3; an unknown or null site
                    // gives position 1, the first row under the header.
                    int checkSiteIndex = (checkedSiteIndex==-1 ? 0 : checkedSiteIndex) + 1; // we need to add header view pos.
                    // The row is checked only if that site is available, so an unavailable
                    // fallback leaves nothing checked and the button disabled.
                    if (checkSiteIndex>-1 && listView.getAdapter().isEnabled(checkSiteIndex)) {
                        listView.setItemChecked(checkSiteIndex, true);
                        titleBarButtonRight.setEnabled(true);
                    }
                }
            }
            @Override
            public void onFailure(Throwable error) {
                // A failed site load also ends in closing the screen.
                DialogUtil.showError(BookingSiteActivity.this, error, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        finish();
                    }
                });
            }
        });
    }

    protected boolean getReturnOnSave() {
        return returnOnSave;
    }

    /**
     * Either goes back to the caller in return-on-save mode, or opens the treatment step with the
     * updated booking under request code 1.
     */
    protected void onFinishedSaving() {
        if (getReturnOnSave()) {
            onBackPressed();
        } else {
            Intent intent = new Intent();
            intent.setClass(this, BookingTreatmentActivity.class);
            intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Subclass hook; this version returns the same list object.
     */
    protected ArrayList<Site> filterSites(ArrayList<Site> sitesToFilter) {
        return sitesToFilter;
    }

    @Override
    public void loadNextStep() {
        checkProducts();
    }

    /**
     * Reads the checked positions, of which single choice mode marks at most one. Returns null
     * when nothing is checked, and exceptions from the lookup or cast are swallowed.
     */
    protected Site getSelectedSite() {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        if (checked == null)
            return null;

        int size = checked.size();
        Site selectedSite = null;
        for (int i = 0; i < size; i++) {
            int key = checked.keyAt(i);
            if (checked.valueAt(i)) {
                try {
                    selectedSite = (Site) listView.getItemAtPosition(key);
                } catch (Exception ex) { }
            }
        }
        return selectedSite;
    }

    @Override
    public void setValuesInBookingObject() {
        final Site selectedSite = getSelectedSite();
        if (selectedSite != null) {
            booking.setSiteID(selectedSite.getSiteID());
            booking.site = selectedSite;
        } else {
            booking.setSiteID(null);
            booking.site = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            // Stops location updates while the screen is hidden; onStart asks for them again.
            locationManager.removeUpdates(this);
        } catch(Exception ex) {}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the permission answer to the dispatcher, which matches the request code and calls
        // back into this activity.
        BookingSiteActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Called by the dispatcher once coarse location is held. It picks the best enabled provider
     * for coarse accuracy and feeds that provider's last known fix straight to onLocationChanged,
     * so the list can sort at once. It then requests updates with no minimum time or distance.
     */
    void startUpdatingLocation() {

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {

            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_COARSE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setSpeedRequired(false);
            criteria.setCostAllowed(true);

            String bestProvider = locationManager.getBestProvider(criteria, true);
            if (bestProvider != null) {
                Location lastKnownLocation = locationManager.getLastKnownLocation(bestProvider);
                if (lastKnownLocation != null)
                    onLocationChanged(lastKnownLocation);

                locationManager.requestLocationUpdates(bestProvider, 0, 0, this);
            }

        }
    }

    /**
     * Cancels instead of showing a rationale. Through the request's cancel this ends in
     * showDeniedForLocation, so location stays off and the list keeps its unsorted order.
     */
    void showRationaleForLocation(PermissionRequest request) {
        request.cancel();
    }

    /**
     * Nothing to do on denial: the list still works, just unsorted.
     */
    void showDeniedForLocation() {
    }

    /**
     * As on denial, the screen works without location.
     */
    void showNeverAskForLocation() {
    }

    @Override
    public void onLocationChanged(Location location) {
        // Fixes that LocationUtil doesn't rate better than the current best are ignored.
        if (LocationUtil.isBetterLocation(location, bestEffortAtLocation)) {
            bestEffortAtLocation = location;
            // Re-sorts the list already shown; before the sites load this list is empty, and
            // loadSites sorts with the stored fix later.
            ArrayList<Site> sites = Site.sortByProximityToLocation(this.sites,
                    location.getLatitude(), bestEffortAtLocation.getLongitude());
            this.sites.clear();
            this.sites.addAll(sites);
            listAdapter.notifyDataSetChanged();

            if (this.sites != null && this.sites.size()>0) {
                // Unlike loadSites there is no fallback to the first site: if the booking's site
                // isn't listed, nothing is re-checked after the rows move.
                int checkSiteIndex = Site.indexOfSiteWithSiteID(booking.getSiteID(), this.sites);
                if (checkSiteIndex>-1) {
                    int checkPosition = checkSiteIndex + 1; // we need to add header view pos.
                    if (listView.getAdapter().isEnabled(checkPosition)) {
                        listView.setItemChecked(checkPosition, true);
                        titleBarButtonRight.setEnabled(true);
                    }
                }
            }
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {
        // Shows a short notice that a position is being fetched whenever a provider is switched
        // on.
        Toast.makeText(this, "Henter posisjon...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * Empty override: this screen asks for no extra window feature.
     */
    @Override
    public void initWindowFeature() {

    }

    /**
     * A site is required. If the customer has no favourite yet, the user is asked whether to save
     * this one: saving updates the customer on the server before continuing, and declining
     * continues directly. A customer who already has a favourite goes straight on.
     */
    protected void saveSelectedSite() {
        if(booking.getSiteID() == null) {
            DialogUtil.showWarning(this, getString(R.string.booking_error_no_site));
        } else if (booking.customer.getFavouriteSiteID() == null) {
            // No favorite site set, offer to save this one as favorite site:
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Lagre favorittsalong?")
                    .setMessage("Vil du lagre " + booking.site.getName() + " som din favorittsalong, for å slippe å velge ved fremtidige bestillinger?")
                    .setCancelable(false)
                    .setPositiveButton("Lagre", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                            // Set locally before the call; onSuccess then replaces
                            // booking.customer with the server's copy.
                            booking.customer.setFavouriteSiteID(booking.getSiteID());
                            CustomerRestClient.updateCustomer(booking.customer, new UpdateCustomerResponseHandler(){
                                @Override
                                public void onStart() {
                                    showProgressDialog(BookingSiteActivity.this, "Lagrer...");
                                }
                                @Override
                                public void onSuccess(Customer customer) {
                                    booking.customer = customer;
                                    if (!isFinishing()) {
                                        onFinishedSaving();
                                    }

                                }
                                @Override
                                public void onFailure(Throwable error) {
                                    // On failure the flow stops at an error and onFinishedSaving
                                    // is not called.
                                    DialogUtil.showError(BookingSiteActivity.this, error);
                                }
                            });
                        }
                    })
                    .setNegativeButton("Nei", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.dismiss();
                            onFinishedSaving();
                        }
                    });
            builder.create().show();
        } else {
            onFinishedSaving();
        }
    }

    /**
     * Hook between the product check and the favourite-site step.
     */
    protected void onFinishedCheckingProducts() {
        saveSelectedSite();
    }

    /**
     * Skips the server call when the basket holds no products. Otherwise it fetches the chosen
     * site's catalogue and asks booking.getMissingProducts which basket items that site lacks.
     */
    protected void checkProducts() {

        Site newSite = getSelectedSite();
        if (booking.getTotalProductAmount() == 0) {
            onFinishedCheckingProducts();
        } else {
            ProductRestClient.getAllProducts(newSite.getSiteID(), new GetAllProductsResponseHandler(){
                @Override
                public void onStart() {
                    super.onStart();
                    showProgressDialog(BookingSiteActivity.this, "Laster...");
                }
                @Override
                public void onSuccess(ArrayList<Campaign> campaigns, ArrayList<Product> products, Recommendation recommendation, ArrayList<Product> backbar) {
                    super.onSuccess(campaigns, products, recommendation, backbar);

                    final ArrayList<ShopItem> missingProducts =
                            booking.getMissingProducts(campaigns, products, backbar);

                    // Example: with two basket items missing, the dialog lists both names, one per
                    // line, under the explanation.
                    if (missingProducts.size() > 0) {
                        String message = "";
                        for (ShopItem item : missingProducts) {
                            message += item.getName() + "\n";
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder(BookingSiteActivity.this);
                        builder.setMessage("Valgt salong har ikke alle produktene du har i handlekurven. Disse produktene vil fjernes fra handlekurven:\n" + message)
                                .setCancelable(false)
                                .setPositiveButton("Bytt likevel", new DialogInterface.OnClickListener() {
                                    // Accepting removes each missing item from the basket and
                                    // continues the chain.
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        dialog.dismiss();
                                        for (ShopItem item : missingProducts) {
                                            booking.removeProduct(item);
                                        }
                                        onFinishedCheckingProducts();
                                    }
                                })
                                .setNegativeButton("Avbryt salongbytte", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int id) {
                                        // Declining restores the site from when the screen opened
                                        // and closes it, leaving the basket untouched.
                                        booking.setSiteID(originalSiteID);
                                        booking.site = originalSite;
                                        dialog.cancel();
                                        finish();
                                    }
                                });
                        builder.create().show();
                    } else {
                        onFinishedCheckingProducts();
                    }
                }
                @Override
                public void onFailure(Throwable error) {
                    // A failed catalogue load stops the chain at an error dialog.
                    super.onFailure(error);
                    DialogUtil.showError(BookingSiteActivity.this, error);
                }
            });
        }
    }

}
