/*
 * Lets the user pick one site to register with, by browsing counties and their chains, by
 * free-text search, or by searching near the device position. The county list loads once at
 * startup. A county's chains load the first time its group is tapped. Every site query goes
 * through currentSitesRequest, so starting a new one cancels the one in flight. Text edits run the
 * search after a 500 ms debounce. Location fixes rerun it only after a move of 50 m or more. A
 * chosen site goes to loadNextStep, which either adds it to the user's salons and switches to it,
 * or sends the user into verification.
 */
package no.welralor.fixit.activity.register;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.Toolbar;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.AbstractLocationAwareActivity;
import no.welralor.fixit.activity.userconsent.UpdateConsentActivity;
import no.welralor.fixit.activity.verification.VerificationConfirmationActivity;
import no.welralor.fixit.activity.verification.VerificationDetailActivity;
import no.welralor.fixit.model.vo.Chain;
import no.welralor.fixit.model.vo.County;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.ChainRestClient;
import no.welralor.fixit.model.webservice.CountyRestClient;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.RestClient;
import no.welralor.fixit.model.webservice.RestClientException;
import no.welralor.fixit.model.webservice.RestRequest;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetChainsByCountyResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCountiesResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomersByMobileInChainResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.SalonsResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.util.analytics;
import no.welralor.fixit.widget.CountyChainListAdapter;
import no.welralor.fixit.widget.SiteListAdapter;

/**
 * Depends on the base class for bestEffortAtLocation, start/stopUpdatingLocation,
 * showProgressDialog and the location callbacks it overrides below.
 */
public class RegisterChainActivity extends AbstractLocationAwareActivity {

    /**
     * Read as a string in onCreate and parsed with Integer.valueOf, so a non-numeric value throws
     * there; when present, the site matching urlDataParser's site id is forwarded straight to
     * loadNextStep.
     */
    public static final String EXTRA_CHAIN_ID = "extra_chain_id";
    /**
     * When true, loadNextStep takes the salon path (add to my salons, then switchSalon) and skips
     * the verification path.
     */
    public static final String EXTRA_SALONS_FEATURE = "extra_salons_feature";

    protected ExpandableListView countyListView;
    protected CountyChainListAdapter countyListAdapter;
    /**
     * Backing list shared with countyListAdapter; it is changed in place and followed by
     * notifyDataSetChanged, and each county's chains stay empty until its group is first tapped.
     */
    protected ArrayList<County> counties = new ArrayList<County>();
    protected SiteListAdapter siteListAdapter;
    protected ListView siteListView;
    /**
     * Backing list of siteListAdapter; resetSiteList empties it and every sites response replaces
     * its whole contents.
     */
    protected ArrayList<Site> sites = new ArrayList<Site>();
    protected EditText searchText;
    protected ToggleButton locationToggle;
    /**
     * Index of the open county group or -1; the expand listener uses it to collapse the previous
     * group, so at most one group is open.
     */
    protected int expandedGroup = -1;
    /**
     * Group whose chains are loading, or -1; a late chains response expands its group only if this
     * still names it.
     */
    protected int groupToExpand = -1;

    /**
     * Created without a looper argument, so it posts to the looper of the thread that builds the
     * activity; it only carries the debounced search task.
     */
    protected Handler updateSiteSearchHandler = new Handler();
    /**
     * The one outstanding site query; every new query or list reset cancels it first, so an older
     * answer is not left running against a newer one.
     */
    protected RestRequest<GetSitesResponseHandler.Response> currentSitesRequest;

    /**
     * Posted by the search field's text watcher with a 500 ms delay; the inner runOnUiThread makes
     * updateSiteSearch run on the UI thread.
     */
    protected Runnable updateSiteSearchTask = new Runnable() {
        public void run() {
            runOnUiThread(new Runnable() {
                public void run() {
                    Log.i("fixit", "updateSiteSearchTask");
                    updateSiteSearch();
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.register_chain);

        // Deep-link path that runs alongside the normal setup below; only the first site whose int
        // id equals the parsed site id is chosen, then the loop stops.
        final String chainId = getIntent().getStringExtra(EXTRA_CHAIN_ID);
        if (chainId != null) {
            SiteRestClient.getSites(Integer.valueOf(chainId), new GetSitesResponseHandler() {
                @Override
                public void onSuccess(ArrayList<Site> response) {
                    String siteId = FixITCoreApplication.urlDataParser.getSiteId();
                    for (Site site : response) {
                        if (site.getSiteIdInt() == Integer.valueOf(siteId)) {
                            loadNextStep(site);
                            break;
                        }
                    }
                }
            });
        }

        Toolbar toolbar = findViewById(com.belvoto.R.id.toolbar);
        // The navigation icon behaves like the back button.
        ViewUtilKt.initToolbar(toolbar, this,
                true, false, false, false,
                getTitle().toString(), null, null)
                .setNavigationOnClickListener(v -> RegisterChainActivity.this.onBackPressed());

        FirebaseCrashlytics.getInstance().log("RegisterChainActivity.onCreate");

        countyListView = findViewById(R.id.register_chain_county_list_view);
        // Single choice and an empty view that shows until the counties arrive.
        countyListView.setItemsCanFocus(false);
        countyListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        countyListView.setEmptyView(findViewById(R.id.register_chain_county_empty));
        // Returning true consumes the click so an empty group is not expanded; a county that
        // already has chains returns false and gets the default expand/collapse toggle.
        countyListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, final View v, final int groupPosition, long id) {
                // Recorded before any async work so the response below can tell whether this group
                // is still the latest one tapped.
                groupToExpand = groupPosition;
                final County county = (County) countyListAdapter.getGroup(groupPosition);
                // Chains are fetched only once per county; later taps use the filled list.
                if (county.chains.isEmpty()) {
                    // The row's count text is swapped for a spinner while loading; onFinish below
                    // puts the count text back.
                    final View countText = v.findViewById(R.id.list_item_sub_text);
                    countText.setVisibility(View.GONE);
                    final ProgressBar progressBar = v.findViewById(R.id.list_item_progress);
                    progressBar.setVisibility(View.VISIBLE);
                    try {
                        // Analytics errors are caught and printed so they never stop the chain
                        // request.
                        analytics.INSTANCE.send(ActionAnalyticType.registration_selectSalon_countyList_expand, null, String.valueOf(county.getCountyID()));
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                    ChainRestClient.getChainsByCounty(county, new GetChainsByCountyResponseHandler() {
                        @Override
                        public void onSuccess(ArrayList<Chain> response) {
                            // Guards against touching the views after the activity is closing.
                            if (isFinishing()) return;
                            // Looks the county up again by position in counties and fills its
                            // chains in place, so the adapter sees the new children.
                            County county = counties.get(groupPosition);
                            county.chains.clear();
                            county.chains.addAll(response);
                            ((BaseAdapter) countyListView.getAdapter()).notifyDataSetChanged();
                            // Expand only if no other group was clicked meanwhile
                            countyListView.post(() -> {
                                if (groupToExpand == groupPosition) {
                                    countyListView.expandGroup(groupPosition);
                                }
                            });
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            DialogUtil.showError(RegisterChainActivity.this, t);
                        }

                        @Override
                        public void onFinish() {
                            // Put back in onFinish, so the spinner is removed in the same place
                            // whether the call succeeded or failed.
                            super.onFinish();
                            progressBar.setVisibility(View.GONE);
                            countText.setVisibility(View.VISIBLE);
                        }
                    });
                    return true;
                }
                return false;
            }
        });
        // collapseGroup fires the collapse listener, which sets expandedGroup to -1, so the
        // assignment must come after it. Example: group 1 open, group 3 expands → 1 collapses,
        // expandedGroup becomes 3, and the pending tap is cleared.
        countyListView.setOnGroupExpandListener(groupPosition -> {
            if (expandedGroup >= 0) {
                countyListView.collapseGroup(expandedGroup);
            }
            expandedGroup = groupPosition;
            groupToExpand = -1;
        });
        countyListView.setOnGroupCollapseListener(groupPosition -> expandedGroup = -1);

        // Picking a chain switches the screen to the site list and loads all its sites with
        // auto-choose on, so a chain with exactly one site moves straight on.
        countyListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Chain chain = (Chain) countyListAdapter.getChild(groupPosition, childPosition);
            resetSiteList();
            currentSitesRequest = SiteRestClient.getSites(chain.getChainID(), getSitesResponseHandler(true));
            return false;
        });

        countyListAdapter = new CountyChainListAdapter(this, counties);
        countyListView.setAdapter(countyListAdapter);

        // Counties load once per creation; on failure the error dialog's button cancels it and
        // closes the screen, since nothing can be browsed without counties.
        CountyRestClient.getCounties(new GetCountiesResponseHandler() {
            @Override
            public void onSuccess(ArrayList<County> response) {
                if (isFinishing()) return;
                counties.clear();
                counties.addAll(response);
                ((BaseAdapter) countyListView.getAdapter()).notifyDataSetChanged();
                // Sent only after a successful load, so it counts views that actually showed
                // counties.
                analytics.INSTANCE.send(ActionAnalyticType.registration_selectSalon_view_load, null, null);
            }

            @Override
            public void onFailure(Throwable t) {
                DialogUtil.showError(RegisterChainActivity.this, t, (dialog, which) -> {
                    dialog.cancel();
                    finish();
                });
            }
        });

        siteListView = findViewById(R.id.register_chain_site_list_view);
        siteListView.setItemsCanFocus(false);
        siteListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        siteListView.setEmptyView(findViewById(R.id.register_chain_site_empty));
        siteListAdapter = new SiteListAdapter(this, sites);
        // Turned on before the adapter is attached, so the rows show their post area from the
        // first draw.
        siteListAdapter.showPostArea = true;
        siteListView.setAdapter(siteListAdapter);
        // Any tapped site row, from a search or from a chain, goes through the same loadNextStep.
        siteListView.setOnItemClickListener((parent, view, i, l) -> loadNextStep((Site) parent.getItemAtPosition(i)));

        searchText = findViewById(R.id.register_chain_search_text);
        // A null event comes from an IME action button and ACTION_UP from a hardware key; both
        // hide the keyboard and return true, while ACTION_DOWN returns false.
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            boolean handled = false;
            if ((event == null) || (event.getAction() == KeyEvent.ACTION_UP)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                // Posted so focus moves on only after the keyboard hide has been handled.
                v.post(new Runnable() {
                    public void run() {
                        v.requestFocus(View.FOCUS_DOWN);
                    }
                });
                handled = true;
            }
            return handled;
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Removing the pending task before reposting means only the last edit triggers a
                // search. Example: typing "abc" with 200 ms gaps gives one search, 500 ms after
                // the "c".
                updateSiteSearchHandler.removeCallbacks(updateSiteSearchTask);
                updateSiteSearchHandler.postDelayed(updateSiteSearchTask, 500);
            }
        });

        locationToggle = findViewById(R.id.register_chain_location_toggle);
        // setChecked in code also fires this listener, but only when the checked state actually
        // changes.
        locationToggle.setOnCheckedChangeListener((button, isChecked) -> onUseLocationChanged(isChecked));
    }

    /**
     * Both permission outcomes only switch the toggle off; if it was on, the listener runs
     * onUseLocationChanged(false).
     */
    void showDeniedForLocation() {
        locationToggle.setChecked(false);
    }

    void showNeverAskForLocation() {
        locationToggle.setChecked(false);
    }

    /**
     * On: clears the list and searches first, which only logs while there is no fix yet; the first
     * fix then reaches onLocationChanged and searches again. Off: stops updates and reruns the
     * search in text mode.
     */
    protected void onUseLocationChanged(boolean isChecked) {
        FirebaseCrashlytics.getInstance().log("onUseLocationChanged " + (isChecked ? "on" : "off"));
        if (isChecked) {
            resetSiteList();
            updateSiteSearch();
            startUpdatingLocation();
        } else {
            stopUpdatingLocation();
            updateSiteSearch();
        }
    }

    /**
     * Cancels before clearing, so a running query does not refill the list it just emptied; it
     * always leaves the site container visible.
     */
    protected void resetSiteList() {
        if (currentSitesRequest != null) {
            FirebaseCrashlytics.getInstance().log("resetSiteList cancel request");
            currentSitesRequest.cancel();
        }
        sites.clear();
        siteListAdapter.notifyDataSetChanged();
        findViewById(R.id.register_chain_site_container).setVisibility(View.VISIBLE);
        findViewById(R.id.register_chain_county_container).setVisibility(View.GONE);
    }

    /**
     * Outcomes: toggle on with a fix and empty text → sites near the fix; toggle on with a fix and
     * text → text search near the fix; toggle on without a fix → only logs and keeps the current
     * list; toggle off → the list is reset, then empty text brings back the county list, while
     * other text runs a plain text search.
     */
    synchronized protected void updateSiteSearch() {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        final String searchValue = searchText.getText().toString();

        // Cancelled first, so at most one site query is outstanding whichever branch runs.
        if (currentSitesRequest != null) {
            crashlytics.log("updateSiteSearch cancel request");
            currentSitesRequest.cancel();
        }

        Log.i("fixit", "updateSiteSearch >" + searchValue + "<");

        if (locationToggle.isChecked()) {
            findViewById(R.id.register_chain_site_container).setVisibility(View.VISIBLE);
            findViewById(R.id.register_chain_county_container).setVisibility(View.GONE);
            // Inherited from the base class; while it is null, no location query is sent.
            if (bestEffortAtLocation != null) {
                Log.i("fixit", "updateSiteSearch >" + searchValue + "< : " + bestEffortAtLocation.toString());
                crashlytics.log("updateSiteSearch >" + searchValue + "< : " + bestEffortAtLocation.toString());
                if (searchValue.length() == 0) {
                    currentSitesRequest = SiteRestClient.getSitesByLocation(bestEffortAtLocation.getLatitude(), bestEffortAtLocation.getLongitude(), getSitesResponseHandler(false));
                } else {
                    currentSitesRequest = SiteRestClient.getSitesBySearch(searchValue, bestEffortAtLocation.getLatitude(), bestEffortAtLocation.getLongitude(), getSitesResponseHandler(false));
                }
            } else {
                Log.i("fixit", "updateSiteSearch no location");
                crashlytics.log("updateSiteSearch no location");
            }
        } else {
            // resetSiteList shows the site container, and the empty-text branch below swaps back
            // to the county container.
            resetSiteList();
            if (searchValue.length() == 0) {
                findViewById(R.id.register_chain_county_container).setVisibility(View.VISIBLE);
                findViewById(R.id.register_chain_site_container).setVisibility(View.GONE);
                Log.i("fixit", "updateSiteSearch no value");
                crashlytics.log("updateSiteSearch no value");
            } else {
                Log.i("fixit", "updateSiteSearch >" + searchValue + "< ");
                crashlytics.log("updateSiteSearch >" + searchValue + "< ");
                currentSitesRequest = SiteRestClient.getSitesBySearch(searchValue, getSitesResponseHandler(false));
            }
        }
    }

    @Override
    protected void showGpsError() {
        FirebaseCrashlytics.getInstance().log("showGpsError");

        // The dialog cannot be dismissed by touching outside. Cancel turns location mode off and
        // reruns the search in text mode. The settings button leaves the toggle on, so a fix that
        // arrives later still searches.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Denne funksjonen krever at posisjonstjenesten er slått på for å kunne fastslå din plassering. Sjekk innstillingene, og prøv igjen")
                .setCancelable(false)
                .setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        FirebaseCrashlytics.getInstance().log("showGpsError cancel");
                        dialog.dismiss();
                        locationToggle.setChecked(false);
                        RegisterChainActivity.this.onUseLocationChanged(false);
                    }
                })
                .setPositiveButton("Gå til innstillinger", (dialog, id) -> {
                    FirebaseCrashlytics.getInstance().log("showGpsError settings");
                    dialog.dismiss();
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Auto-choose is true only for a picked chain; text and location searches always let the user
     * choose.
     */
    protected GetSitesResponseHandler getSitesResponseHandler(final boolean autoChooseSingleSite) {
        return new GetSitesResponseHandler() {
            @Override
            public void onStart() {
                // Shows the progress view and hides the empty message for the new query.
                findViewById(R.id.register_chain_progress_view).setVisibility(View.VISIBLE);
                findViewById(R.id.register_chain_empty_message).setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(ArrayList<Site> response) {
                // Replaces the shown sites with the new answer rather than appending to them.
                RegisterChainActivity.this.sites.clear();
                RegisterChainActivity.this.sites.addAll(response);
                siteListAdapter.notifyDataSetChanged();
                FirebaseCrashlytics.getInstance().log("GetSitesResponseHandler.onSuccess " + response.size());
                // Zero results swap the progress view for the empty message.
                if (response.size() == 0) {
                    findViewById(R.id.register_chain_progress_view).setVisibility(View.GONE);
                    findViewById(R.id.register_chain_empty_message).setVisibility(View.VISIBLE);
                } else if (autoChooseSingleSite && (response.size() == 1)) {
                    loadNextStep(response.get(0));
                }
            }
        };
    }

    @Override
    public void onLocationChanged(Location location) {
        // The first fix always counts; later fixes count only at 50 m or more from the held
        // location. Example: a 30 m move gives no search, an 80 m move gives a new one.
        boolean significantChange = true;
        // Captured before super.onLocationChanged, so the distance is measured against the
        // location held before this update.
        Location oldLocation = bestEffortAtLocation;
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        if (oldLocation != null) {
            float distance = oldLocation.distanceTo(location);
            significantChange = (distance >= 50);
            if (significantChange) {
                crashlytics.log("RegisterChaingActivity.onLocationChanged enough change " + distance);
            } else {
                crashlytics.log("RegisterChaingActivity.onLocationChanged not enough change " + distance);
            }
        } else {
            crashlytics.log("RegisterChaingActivity.onLocationChanged first location");
        }
        super.onLocationChanged(location);
        // Runs after super so the search reads whatever location super stored.
        if (significantChange) {
            updateSiteSearch();
        }
    }

    @Override
    public void onLocationTimeout() {
        // Only when no fix was ever obtained: tells the user, turns the toggle off and falls back
        // to text mode; a timeout after an earlier fix changes nothing here.
        super.onLocationTimeout();
        if (bestEffortAtLocation == null) {
            Toast.makeText(this, "Kunne ikke finne din posisjon. Prøv igjen senere.", Toast.LENGTH_LONG).show();
            locationToggle.setChecked(false);
            onUseLocationChanged(false);
        }
    }

    /**
     * Two paths. With the salons feature, the site is added to my salons and then switched to.
     * Otherwise a verified user is sent to customer confirmation and an unverified one to
     * verification detail.
     */
    public void loadNextStep(final Site selectedSite) {
        if (getIntent().getBooleanExtra(EXTRA_SALONS_FEATURE, false)) {
            // The sites of the chosen site's chain are refetched, and the one with an equal string
            // id is added; each step shows the progress dialog on start.
            SiteRestClient.getSites(selectedSite.getChainID(), new GetSitesResponseHandler() {
                @Override
                public void onStart() {
                    showProgressDialog(RegisterChainActivity.this, null);
                }

                @Override
                public void onSuccess(ArrayList<Site> response) {
                    for (Site site : response) {
                        if (site.getSiteID().equals(selectedSite.getSiteID())) {
                            SiteRestClient.addToMySalons(site.getSiteIdInt(), new SalonsResponseHandler() {
                                @Override
                                public void onStart() {
                                    showProgressDialog(RegisterChainActivity.this, null);
                                }

                                @Override
                                public void onSuccess(SalonsResponseHandler.Response response) {
                                    switchSalon(site);
                                }
                            });
                            break;
                        }
                    }
                }
            });
            // Returning here skips the analytics and the verification path below.
            return;
        }

        // A null site does nothing on this path.
        if (selectedSite != null) {
            try {
                analytics.INSTANCE.send(ActionAnalyticType.registration_selectSalon_chainList_select, null, selectedSite.getSiteID());
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
            // Verified users first fetch their customer profiles in the chain; confirmation then
            // opens with finish-after-selection off, and this screen closes.
            if (FixITCoreApplication.isVerified()) {
                CustomerRestClient.getCustomersByMobileInChain(selectedSite.getChainID(), new GetCustomersByMobileInChainResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgressDialog(RegisterChainActivity.this, "Henter profil...");
                    }

                    @Override
                    public void onSuccess(ArrayList<Customer> response) {
                        if (isFinishing()) return;
                        Intent intent = new Intent();
                        intent.setClass(RegisterChainActivity.this, VerificationConfirmationActivity.class);
                        // The extra keys use the confirmation activity's full-name prefix, and
                        // switchSalon and loadVerificationDetail use the same prefix.
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", response);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION", false);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", selectedSite.getSiteID());
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", selectedSite.getSiteIdInt());
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", selectedSite.getChainID());
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        // Error code 723 resets the request ticket and falls back to verification
                        // detail for the same site; other failures only show the error dialog.
                        if ((t instanceof RestClientException) && (((RestClientException) t).getErrorCode() == 723)) {
                            FixITCoreApplication.resetRequestTicket();
                            loadVerificationDetail(selectedSite);
                        } else {
                            DialogUtil.showError(RegisterChainActivity.this, t);
                        }
                    }
                });
            } else {
                loadVerificationDetail(selectedSite);
            }
        }
    }

    /**
     * Does nothing for a null site. Chain id 0 opens a fresh copy of this screen and keeps this
     * one. Any other chain fetches its customers and looks up the customer id stored for that
     * chain.
     */
    public void switchSalon(Site site) {
        if (site == null) return;

        final int selectedChainID = site.getChainID();
        final String selectedSiteID = site.getSiteID();
        final int selectedSiteIDInt = site.getSiteIdInt();

        if (selectedChainID == 0) {
            // Select new chain
            Log.i("fixit", "selected add chain");
            startActivity(new Intent(this, RegisterChainActivity.class));
            return;
        }

        CustomerRestClient.getCustomersByMobileInChain(selectedChainID, new GetCustomersByMobileInChainResponseHandler() {
            @Override
            public void onStart() {
                // Cancelling the progress dialog closes this screen.
                showProgressDialog(RegisterChainActivity.this, "Henter kundeprofil...")
                        .setOnCancelListener(dialog -> RegisterChainActivity.this.finish());
            }

            @Override
            public void onSuccess(ArrayList<Customer> response) {
                if (isFinishing()) return;
                Customer customer = Customer.customerWithCustomerID(FixITCoreApplication.getCustomerID(selectedChainID), response);

                // A known customer gets this site as favourite and its name, is saved on the
                // server, and then goes to consent. Without a match, the whole response goes to
                // confirmation with finish-after-selection on.
                if (customer != null) {
                    // Logged in in this chain
                    customer.setFavouriteSiteID(site.getSiteID());
                    customer.currSalonName = site.getName();

                    CustomerRestClient.updateCustomer(customer, new UpdateCustomerResponseHandler() {
                        @Override
                        public void onSuccess(Customer updatedCustomer) {
                            // The chain state is reset first, then the new chain and customer ids
                            // are stored, and only after a successful update.
                            FixITCoreApplication.resetChain();
                            FixITCoreApplication.setChainID(selectedChainID);
                            FixITCoreApplication.setCustomerID(customer.getCustomerID());

                            UpdateConsentActivity.Companion.start(RegisterChainActivity.this, customer, true, false);
                        }
                    });
                } else {
                    Intent intent = new Intent();
                    intent.setClass(RegisterChainActivity.this, VerificationConfirmationActivity.class);
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", response);
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION", true);
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", selectedChainID);
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", selectedSiteID);
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", selectedSiteIDInt);
                    startActivity(intent);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Errors only dismiss the dialog and leave the user on this screen.
                DialogUtil.showError(RegisterChainActivity.this, t, (dialog, which) -> dialog.cancel());
            }
        });
    }

    /**
     * Unlike the confirmation paths, this screen stays open, so back returns to it; the extras
     * reuse the confirmation activity's key prefix.
     */
    protected void loadVerificationDetail(Site site) {
        Intent intent = new Intent();
        intent.setClass(this, VerificationDetailActivity.class);
        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", site.getSiteID());
        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", site.getSiteIdInt());
        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", site.getChainID());
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Turned on only while this screen is in the foreground and switched off again in onPause.
        RestClient.log_get_to_crashlytics = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        RestClient.log_get_to_crashlytics = false;
    }

}
