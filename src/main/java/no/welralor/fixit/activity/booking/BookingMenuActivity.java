/*
 * Runs the first step of booking. On its first appearance it chains three REST calls: site status,
 * then the site list, then the customer profile. Each call starts from the previous one's success
 * callback, and the chain ends by opening either site or treatment selection. The calls share the
 * sites list, the availability map and the inherited booking object, which the customer step fills
 * with a site, a default date and possibly a locked employee. The activity closes if any of the
 * three calls fails, if no site is open or if a progress dialog is cancelled; it also closes when
 * the user comes back to it.
 */
package no.welralor.fixit.activity.booking;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedTreatmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSalonStatusResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.DialogUtil;

public class BookingMenuActivity extends AbstractBookingActivity {
    /**
     * Bundle key for saving and restoring hasAppeared, so a recreated activity does not run the
     * loading chain again.
     */
    public static final String EXTRA_HAS_APPEARED = "no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_HAS_APPEARED";
    /**
     * Set to true on this activity's own intent when the status map has exactly one entry;
     * loadNextStep reads it to skip site selection.
     */
    public static final String EXTRA_SKIP_SITE_SELECT = "no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_SKIP_SITE_SELECT";

    /** Whether the activity has appeared at least once */
    protected boolean hasAppeared;

    /**
     * Filled by loadSites; stays empty until that call succeeds.
     */
    public ArrayList<Site> sites = new ArrayList<Site>();
    /**
     * Maps site ID to open status; it is replaced wholesale by the status response.
     */
    public HashMap<String, Boolean> availableSites = new HashMap<String, Boolean>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a fresh start there is no bundle, so hasAppeared stays false and the loading chain
        // runs.
        if (savedInstanceState != null) {
            hasAppeared = savedInstanceState.getBoolean(EXTRA_HAS_APPEARED);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The first resume starts the loading chain; any later resume means the user came back
        // from a screen this activity started.
        if (hasAppeared) {
            onDidAppearAgain();
        } else {
            loadSitesAvailable();
        }
        
        // Set after the branch so the next resume, or a saved and restored state, takes the
        // appear-again path.
        hasAppeared = true;
    }

    /**
     * Called when the activity appears on screen for the 2nd or more time
     */
    protected void onDidAppearAgain() {
        // Closing here means going back from the next booking screen skips past this loading
        // screen.
        finish();
    }

    /*
     * Lifecycle methods
     */

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_HAS_APPEARED, hasAppeared);
    }

    protected void loadSitesAvailable() {
        SiteRestClient.getStatus(new GetSalonStatusResponseHandler() {
            @Override
            public void onStart() {
                // Cancelling the progress dialog ends the activity; the pending callbacks then hit
                // the isFinishing guard.
                showProgressDialog(BookingMenuActivity.this, "Henter salonger...").setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(HashMap<String, Boolean> availableSites) {
                // The response can arrive after the user cancelled, so results for a finishing
                // activity are dropped.
                if (isFinishing()) {
                    return;
                }
                BookingMenuActivity.this.availableSites = availableSites;
                if (BookingMenuActivity.this.availableSites != null && BookingMenuActivity.this.availableSites.size() == 1) {
                    // This changes the activity's own intent, so the flag lasts only as long as
                    // this instance and is read later in loadNextStep.
                    getIntent().putExtra(EXTRA_SKIP_SITE_SELECT, true);
                }
                // Despite its name, the flag becomes true as soon as any site maps to true:
                // {A:false, B:true} gives true, while an empty map or all-false gives an error and
                // exit.
                boolean bothLocationsAvailable = false;
                for (String siteID : availableSites.keySet()) {
                    bothLocationsAvailable = availableSites.get(siteID);
                    if (bothLocationsAvailable) {
                        break;
                    }
                }
                if (!bothLocationsAvailable) {
                    showErrorAndExit(getString(R.string.booking_error_no_connection_to_site));
                } else {
                    // The site list is only fetched once at least one site is known to be open.
                    loadSites();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                showErrorAndExit(getString(R.string.booking_error_no_connection_to_site));
            }
        });
    }

    protected void loadSites() {
        SiteRestClient.getSites(new GetSitesResponseHandler() {

            @Override
            public void onStart() {
                showProgressDialog(BookingMenuActivity.this, "Henter salonger...").setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(ArrayList<Site> sites) {
                if (isFinishing()) {
                    return;
                }
                BookingMenuActivity.this.sites = sites;
                // The customer step needs both sites and availableSites, so it is only started
                // from here.
                loadCustomer();
            }

            @Override
            public void onFailure(Throwable error) {
                showErrorAndExit(getString(R.string.booking_error_no_connection_to_site));
            }
        });
    }

    /**
     * Load customer
     */
    protected void loadCustomer() {
        // The customer ID comes from the inherited booking object.
        CustomerRestClient.getCustomer(booking.getCustomerID(), false, new GetCustomerResponseHandler() {
            @Override
            public void onStart() {
                showProgressDialog(BookingMenuActivity.this, "Henter profil...").setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
            }

            @Override
            public void onSuccess(Customer customer) {
                if (isFinishing()) {
                    return;
                }

                booking.customer = customer;

                // A phone number changed on the server stops the flow here; the return below keeps
                // the site and employee defaults from running.
                if (FixITCoreApplication.isMobileChanged(customer)) {
                    String title = getString(R.string.profile_error_mobile_changed_on_server_title);
                    String message = getString(R.string.profile_error_mobile_changed_on_server, FixITCoreApplication.getRequestMobile(), customer.getMobile());

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(BookingMenuActivity.this);
                    // The dialog cannot be dismissed without a choice. Both buttons finish the
                    // activity, but only OK resets settings and adopts the server's mobile number.
                    alertDialogBuilder.setMessage(message).setTitle(title).setCancelable(false).setPositiveButton(getString(R.string.profile_error_mobile_changed_on_server_ok_button), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            FixITCoreApplication.resetSettings();
                            FixITCoreApplication.setRequestMobile(booking.customer.getMobile());
                            dialog.cancel();

                            finish();
                        }
                    }).setNegativeButton(getString(R.string.profile_error_mobile_changed_on_server_cancel_button), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                            finish();
                        }
                    });
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                    return;
                }

                // Site fallback order: the booking's own site, then the customer's favourite site,
                // then the customer's home site.
                if (booking.getSiteID() == null) {
                    booking.setSiteID(customer.getFavouriteSiteID());
                    if (booking.getSiteID() == null) {
                        booking.setSiteID(customer.getSiteID());
                    }
                }

                // Keep the chosen site only if it exists and is available,
                // otherwise clear the site ID
                Boolean isSiteAvailable = availableSites.get(booking.getSiteID());
                // A null site ID gives a null map lookup, since HashMap accepts a null key, so the
                // site is cleared below.
                Site site = Site.siteWithSiteID(booking.getSiteID(), sites);
                // The site must be in the list and must map to true in the status map; either
                // check failing clears the site ID.
                if (site == null || isSiteAvailable == null || isSiteAvailable != true) {
                    booking.setSiteID(null);
                } else {
                    booking.site = site;
                }

                // A date already on the booking is kept; otherwise the earliest allowed slot is
                // computed.
                if (booking.selectedDate == null) {
                    Calendar calendar = DateUtil.getCalendar();
                    if (booking.site != null) {
                        // The site's booking config is added as hours, so a value of 3 makes the
                        // first slot at least three hours from now.
                        calendar.add(Calendar.HOUR_OF_DAY, booking.site.getBookingConfig());
                    }
                    // Rounds up to the next quarter hour: minute 7 adds 8 to reach :15, while
                    // minute 30 adds a full 15 to reach :45. Seconds are left unchanged.
                    calendar.add(Calendar.MINUTE, 15 - calendar.get(Calendar.MINUTE) % 15);
                    booking.selectedDate = calendar.getTime();
                }

                // No employee has been chosen yet
                if (!booking.hasSetEmployee && !booking.hasEmployees()) {
                    // The site ID may be null here if the chosen site was cleared above.
                    SiteRestClient.getRecommendedTreatments(booking.getSiteID(), booking.getCustomerID(), new GetRecommendedTreatmentsResponseHandler() {

                        // Holds the recommendation from onSuccess so onFinish can use it; it stays
                        // null unless onSuccess ran.
                        Recommendation recommendation;

                        @Override
                        public void onSuccess(ArrayList<Treatment> treatments, Recommendation recommendation) {
                            super.onSuccess(treatments, recommendation);

                            this.recommendation = recommendation;
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();

                            // Stays null when neither candidate passes, leaving the booking
                            // without an employee.
                            String employeeID = null;

                            // Use the recommended employee if it is available at the chosen site
                            if (recommendation != null && isEmployeeAvailable(recommendation.getEmployeeId())) {
                                employeeID = recommendation.getEmployeeId();
                            }
                            // Otherwise use the customer's favourite employee if employees are shown for this site and she is available
                            else if (booking.site != null && booking.customer.getFavouriteEmployeeID() != null && !booking.site.isHideEmployees() && isEmployeeAvailable(booking.customer.getFavouriteEmployeeID())) {
                                employeeID = booking.customer.getFavouriteEmployeeID();
                            }

                            // only do this if an employee was found.
                            if (employeeID != null) {
                                // A one-element list, because the booking stores employees as a
                                // list.
                                ArrayList<String> employeeIDs = new ArrayList<String>();
                                employeeIDs.add(employeeID);

                                // Lock on the selected employee
                                booking.setEmployeeIDs(employeeIDs);
                                booking.setLockedOnEmployee(true);
                            }

                            // Reached whether or not an employee was chosen, so navigation goes on
                            // even without a recommendation.
                            onFinishedLoadingCustomer();
                        }
                    });
                } else {
                    onFinishedLoadingCustomer();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Unlike the site calls, this shows the error's own message rather than a fixed
                // string.
                showErrorAndExit(error.getMessage());
            }
        });
    }

    /**
     * Returns true only if the employee is found on the site whose ID matches the booking's site,
     * and that site's lookup returns the very same instance. Returns false when sites or the
     * booking's site is null.
     */
    private boolean isEmployeeAvailable(String employeeID) {
        // Without a chosen site nothing can match, which is why a cleared site yields false.
        if (sites != null && booking.site != null) {
            for (Site site : sites) {
                if (site.getEmployeeWithID(employeeID) != null) {
                    if (site.getSiteID().equals(booking.site.getSiteID())) {
                        // Compares references, not IDs: the employee must be the same object in
                        // the list entry and on the booking's site.
                        if (site.getEmployeeWithID(employeeID) == booking.site.getEmployeeWithID(employeeID)) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Hook between loading and navigation; by default it goes straight to the next step.
     */
    protected void onFinishedLoadingCustomer() {
        loadNextStep();
    }

    protected void showErrorAndExit(String message) {
        // The dialog's button both closes the dialog and finishes the activity, so every error
        // path ends the booking screen.
        DialogUtil.showError(this, message, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                BookingMenuActivity.this.finish();
            }
        });
    }

    protected void showInfoAndExit(String message) {
        // Same pattern as showErrorAndExit, with a fixed title and a neutral dialog instead of an
        // error.
        DialogUtil.showDialog(this, message, "Informasjon", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                BookingMenuActivity.this.finish();
            }
        });
    }

    @Override
    public void finish() {
        // Sent on every finish of this activity, including the one in onDidAppearAgain after the
        // user returns from a later screen.
        FixITCoreApplication.getApp().getTracker().send(new HitBuilders.EventBuilder(getString(R.string.eventCategoryBooking), getString(R.string.eventBookingCancelled)).build());

        super.finish();
    }


    @Override
    public void loadNextStep() {
        Intent intent;
        // The default is false, so site selection is shown unless the extra was set to true.
        if (!getIntent().getBooleanExtra(EXTRA_SKIP_SITE_SELECT, false)) {
            intent = new Intent(BookingMenuActivity.this, BookingSiteActivity.class);
        } else {
            intent = new Intent(BookingMenuActivity.this, BookingTreatmentActivity.class);
        }

        // The whole booking, including the site, date and employee set during loading, is handed
        // to the next screen under this key.
        intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);
        // When the started screen returns, onResume sees hasAppeared and finishes this activity.
        startActivityForResult(intent, 1);
    }

    @Override
    public void setValuesInBookingObject() {
    }

}
