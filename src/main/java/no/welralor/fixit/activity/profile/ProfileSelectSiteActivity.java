/*
 * Shows a chain's sites in a single-choice list and, once one is picked, either makes that chain
 * and its customer the active ones in the app or sends the user on to verification. Each resume
 * re-fetches the sites for the chain id from the launching intent. The checked row is the
 * selection, read back by getSelectedSite. A row tap goes through the one-argument loadNextStep,
 * which looks up customers in the site's chain when the app is verified and otherwise opens
 * verification detail. The save button goes through the no-argument loadNextStep and switchSalon,
 * which fetch customers, update the matched customer's favourite site and restart MainActivity.
 * selectedChainID is shared state: onCreate sets it, switchSalon overwrites it, and their
 * callbacks read it.
 */
package no.welralor.fixit.activity.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.register.RegisterChainActivity;
import no.welralor.fixit.activity.verification.VerificationConfirmationActivity;
import no.welralor.fixit.activity.verification.VerificationDetailActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.RestClientException;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetCustomersByMobileInChainResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.SalonsResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.SiteListAdapter;

public class ProfileSelectSiteActivity extends AppCompatActivity {

    /**
     * Intent extra key read in onCreate as the chain whose sites are listed; when the extra is
     * absent the chain id becomes -1.
     */
    public static final String EXTRA_AUTOSWITCH_CHAIN_ID = "no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_AUTOSWITCH_CHAIN_ID";

    String autoswitchSiteId;

    /**
     * Starts at 0, is replaced from the intent in onCreate, and is then overwritten by switchSalon
     * for any site whose chain id is nonzero.
     */
    int selectedChainID;

    @SuppressWarnings("unused")
    protected boolean isChanged = false;

    protected boolean hideEditing = false;

    /**
     * Cleared on each list setup, but the adapter built in setupListView is given the response
     * list, not this field.
     */
    ArrayList<Site> sites = new ArrayList<>();
    SiteListAdapter listAdapter;

    ListView listView;

    /**
     * Set together with selectedSiteId by the no-argument loadNextStep just before switchSalon,
     * and read only by switchSalon's fallback to VerificationConfirmationActivity.
     */
    private int selectedSiteIdInt;
    private String selectedSiteId;
    protected TextView titleBarButtonRight;


    public ProfileSelectSiteActivity() {
        selectedChainID = 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_select_site);
        Toolbar toolbar = ViewUtilKt.initToolbar(findViewById(com.belvoto.R.id.toolbar), this, true, false, false, true, getString(R.string.profile_menu_option_chain), null, null);
        // The toolbar's back arrow goes through onBackPressed, so the chain and customer checks
        // there also apply to it.
        toolbar.setNavigationOnClickListener(view -> this.onBackPressed());

        titleBarButtonRight = toolbar.findViewById(R.id.actionButtonRight);
        titleBarButtonRight.setText(getString(R.string.profile_save_button));
        titleBarButtonRight.setEnabled(true);
        // Saving acts only when a row is checked; with no checked row the no-argument loadNextStep
        // does nothing.
        titleBarButtonRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextStep();
            }
        });


        Intent intent = getIntent();
        // A missing extra leaves -1, which is passed unchanged to getSites on every resume.
        selectedChainID = intent.getIntExtra(EXTRA_AUTOSWITCH_CHAIN_ID, -1);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list is rebuilt and re-fetched on every resume, so coming back from a started
        // activity shows fresh sites.
        setupListView();
    }


    protected void setupListView() {
        sites.clear();

        listView = (ListView) findViewById(R.id.list_view);
        listView.setItemsCanFocus(false);
        // In single-choice mode the list checks the tapped row before onItemClick runs, so
        // getSelectedSite can find it there.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setEmptyView(findViewById(R.id.profile_chain_site_empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked site is read back from the checked positions rather than from the
                // position argument.
                Site site = getSelectedSite();
                loadNextStep(site);
                // The handler adds no overrides, so nothing here reacts to the add-to-my-salons
                // result.
                SiteRestClient.addToMySalons(site.getSiteIdInt(), new SalonsResponseHandler() {});
            }
        });

        GetSitesResponseHandler responseHandler = new GetSitesResponseHandler() {
            @Override
            public void onSuccess(ArrayList<Site> sites) {
                listAdapter = new SiteListAdapter(ProfileSelectSiteActivity.this, sites) {
                    @Override
                    public boolean areAllItemsEnabled() {
                        return true;
                    }

                    @Override
                    public boolean isEnabled(int position) {
                        return true;
                    }
                };
                listView.setAdapter(listAdapter);
            }
        };
        // Runs asynchronously; the adapter is only set once the response arrives, so the list
        // stays on its empty view until then.
        SiteRestClient.getSites(selectedChainID, responseHandler);
    }


    /**
     * Row taps come here; a null site, meaning no checked row, is ignored. Verified users get a
     * customer lookup in the site's chain, while unverified users go straight to verification
     * detail.
     */
    public void loadNextStep(final Site selectedSiteToCheck) {
        if (selectedSiteToCheck == null) {
            return;
        }

        final Site selectedSite = selectedSiteToCheck;

        if (FixITCoreApplication.isVerified()) {
            GetCustomersByMobileInChainResponseHandler responseHandler = new GetCustomersByMobileInChainResponseHandler() {
                @Override
                public void onStart() {
                    showProgressDialog(ProfileSelectSiteActivity.this, "Henter profil...");
                }


                @Override
                public void onSuccess(ArrayList<Customer> customers) {
                    // The response can arrive after the activity started finishing; no further
                    // screen is opened then.
                    if (isFinishing()) {
                        return;
                    }

                    Intent intent = new Intent();
                    intent.setClass(ProfileSelectSiteActivity.this, VerificationConfirmationActivity.class);
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", customers);
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION", true);
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", selectedSite.getSiteID());
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", selectedSite.getSiteIdInt());
                    intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", selectedSite.getChainID());
                    startActivity(intent);
                    // Finishing means back from the confirmation screen does not return to this
                    // list.
                    finish();
                }


                @Override
                public void onFailure(Throwable error) {
                    // Only a RestClientException with code 723 clears the request ticket and falls
                    // back to verification detail, as for an unverified user; any other failure
                    // just shows the error dialog.
                    if ((error instanceof RestClientException) && (((RestClientException) error).getErrorCode() == 723)) {
                        FixITCoreApplication.resetRequestTicket();
                        loadVerificationDetail(selectedSite);
                    } else {
                        DialogUtil.showError(ProfileSelectSiteActivity.this, error);
                    }
                }
            };
            CustomerRestClient.getCustomersByMobileInChain(selectedSite.getChainID(), responseHandler);
        } else {
            loadVerificationDetail(selectedSite);
        }
    }


    /**
     * Unlike the confirmation path this does not finish, so back returns here and onResume reloads
     * the list.
     */
    protected void loadVerificationDetail(Site site) {
        Intent intent = new Intent();
        intent.setClass(this, VerificationDetailActivity.class);
        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", site.getSiteID());
        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", site.getSiteIdInt());
        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", site.getChainID());

        startActivity(intent);
    }


    /**
     * @return the checked site in the list, or null if none is checked
     */
    public Site getSelectedSite() {
        // In single-choice mode at most one entry is true; the loop keeps the last true one. Any
        // exception, including one from an unset listView before onResume, is printed and yields
        // null.
        try {
            SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
            if (checkedPositions == null) {
                return null;
            }

            int cnt = checkedPositions.size();

            Site selectedSite = null;
            for (int i = 0; i < cnt; i++) {
                int key = checkedPositions.keyAt(i);
                boolean value = checkedPositions.valueAt(i);
                if (value == true) {
                    // No header views are added to this list, so the checked position is also the
                    // adapter index.
                    selectedSite = (Site) listView.getItemAtPosition(key);
                }
            }

            return selectedSite;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Each getSelectedSite call re-reads the checked positions. The ids are stored before
     * switchSalon because its fallback branch reads them from the fields.
     */
    public void loadNextStep() {
        if (getSelectedSite() != null) {
            selectedSiteId = getSelectedSite().getSiteID();
            selectedSiteIdInt = getSelectedSite().getSiteIdInt();
            switchSalon(getSelectedSite());
        }
    }


    protected void onFinishedSwitchingChain() {
        Intent intent = new Intent(this, MainActivity.class);
        // Clearing the task makes MainActivity the only activity left, so this screen is not
        // finished separately.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("no.welralor.fixit.activity.register.RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED", true);
        startActivity(intent);
    }

    /**
     * A site with chain id 0 opens RegisterChainActivity. Any other site triggers a lookup of
     * customers by mobile in that chain. If the customer whose id is stored for the chain is among
     * them, its favourite site is updated before the switch. Otherwise the full customer list goes
     * to VerificationConfirmationActivity.
     */
    public void switchSalon(final Site site) {
        if (site == null) {
            return;
        }

        // Except for the add-chain entry, this overwrites the chain id from the intent, and the
        // callbacks below read the field rather than a local copy.
        if (site.getChainID() != 0) {
            selectedChainID = site.getChainID();
        }

        // The log text marks chain id 0 as the add-chain entry; no request is made for it.
        if (site.getChainID() == 0) {
            Log.i("fixit", "selected add chain");
            Intent intent2 = new Intent(this, RegisterChainActivity.class);
            startActivity(intent2);
        } else {
            GetCustomersByMobileInChainResponseHandler responseHandler = new GetCustomersByMobileInChainResponseHandler() {
                @Override
                public void onStart() {
                    showProgressDialog(ProfileSelectSiteActivity.this, "Henter kundeprofil...")
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the progress dialog closes this screen, even if the
                            // request still completes later.
                            finish();
                        }
                    });
                }


                @Override
                public void onSuccess(ArrayList<Customer> customers) {
                    if (isFinishing()) {
                        return;
                    }

                    // A null result, meaning the stored customer id is not among the returned
                    // customers, falls through to the confirmation screen.
                    final Customer selectedCustomer = Customer.customerWithCustomerID(FixITCoreApplication.getCustomerID(selectedChainID), customers);

                    // selectedChainID was set from this site's chain above, so the second check
                    // fails only if a later switchSalon call changed the field before the response
                    // arrived.
                    if ((selectedCustomer != null) && (site.getChainID() == selectedChainID)) {
                        selectedCustomer.setFavouriteSiteID(site.getSiteID());
                        UpdateCustomerResponseHandler responseHandler = new UpdateCustomerResponseHandler() {
                            @Override
                            public void onSuccess(Customer customer) {
                                // The reset comes before the setters, so the new chain and
                                // customer ids are stored after it.
                                FixITCoreApplication.resetChain();
                                FixITCoreApplication.setChainID(selectedChainID);
                                FixITCoreApplication.setCustomerID(selectedCustomer.getCustomerID());
                                onFinishedSwitchingChain();
                            }
                        };
                        CustomerRestClient.updateCustomer(selectedCustomer, responseHandler);
                    } else {
                        // no matching customer in this chain
                        Intent intent = new Intent();
                        intent.setClass(ProfileSelectSiteActivity.this, VerificationConfirmationActivity.class);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", customers);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION", true);
                        // Chain id comes from the shared field, and site ids from the fields set
                        // in the no-argument loadNextStep, not from the site parameter.
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", selectedChainID);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", selectedSiteId);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", selectedSiteIdInt);
                        startActivity(intent);
                        finish();
                    }
                }


                @Override
                public void onFailure(Throwable error) {
                    DialogUtil.showError(ProfileSelectSiteActivity.this, error, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                }
            };
            CustomerRestClient.getCustomersByMobileInChain(selectedChainID, responseHandler);
        }
    }


    @Override
    public void onBackPressed() {
        // Chain id 0 means no chain is chosen yet, so back only shows a warning. With a chain but
        // an empty customer id, back acts as save and does nothing if no row is checked.
        if (FixITCoreApplication.getChainID() == 0) {
            DialogUtil.showWarning(ProfileSelectSiteActivity.this, "Vennligst velg eller legg til en salong.");
        } else {
            if (FixITCoreApplication.getCustomerID().length() == 0) {
                loadNextStep();
            } else {
                super.onBackPressed();
            }
        }
    }
}
