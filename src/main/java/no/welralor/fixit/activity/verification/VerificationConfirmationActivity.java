/*
 * Lets a user whose mobile number was verified pick one of the customer profiles passed in, or a
 * "create new" row appended last, and then moves on to the right registration step. onCreate reads
 * the intent extras into fields, fills the single-choice list and wires the button, which stores
 * the checked row in selectedCustomer and calls loadNextStep. When the screen runs in
 * finish-after-selection mode and the chosen profile has an ID, loadNextStep updates app-wide
 * chain and customer state, then uses a link's site or this screen's site to check whether the
 * current conditions are accepted. Otherwise it fills in the missing chain and site on the chosen
 * profile and opens the contact info step.
 */
package no.welralor.fixit.activity.verification;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.activity.register.RegisterConditionsActivity;
import no.welralor.fixit.activity.register.RegisterContactInfoActivity;
import no.welralor.fixit.activity.userconsent.UpdateConsentActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetAppConditionsTextResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.UrlDataParser;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.util.analytics;
import no.welralor.fixit.widget.CustomerListAdapter;

public class VerificationConfirmationActivity extends AppCompatActivity {

    public static final String EXTRA_CUSTOMERS = "no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS";
    public static final String EXTRA_SITE_ID = "no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID";
    public static final String EXTRA_SITE_ID_INT = "no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT";
    public static final String EXTRA_CHAIN_ID = "no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID";
    public static final String EXTRA_FINISH_AFTER_CUSTOMER_SELECTION = "no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION";

    /**
     * Holds the passed-in profiles followed by one extra "create new" entry, so its size is always
     * at least one after onCreate.
     */
    ArrayList<Customer> customers = new ArrayList<Customer>();

    ListView listView;
    CustomerListAdapter listAdapter;
    TextView infoText;
    Button actionButton;

    String siteID;
    int chainID;
    boolean finishAfterCustomerSelection;

    /**
     * Set by the button handler or defaulted to row 0 in loadNextStep; every later step and
     * callback reads and changes this one object.
     */
    Customer selectedCustomer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.verification_confirmation);

        // Clears the shared salon name held by the application before this flow starts.
        FixITCoreApplication.currSalonName = "";

        finishAfterCustomerSelection = getIntent().getBooleanExtra(EXTRA_FINISH_AFTER_CUSTOMER_SELECTION, false);

        siteID = getIntent().getStringExtra(EXTRA_SITE_ID);
        // A missing site extra leaves siteID null, which loadNextStep later takes to mean the site
        // must be borrowed from an existing profile; 0 likewise stands for no chain.
        chainID = getIntent().getIntExtra(EXTRA_CHAIN_ID, 0);

        // In finish-after-selection mode the toolbar gets a fixed title for existing profiles;
        // otherwise it shows the activity's own title, and in both cases navigation acts as Back.
        if (finishAfterCustomerSelection) {
            Toolbar toolbar = findViewById(com.belvoto.R.id.toolbar);
            ViewUtilKt.initToolbar(toolbar, this, true, false, false, false,
                    getString(R.string.verification_confirmation_existing_title), null, null)
                    .setNavigationOnClickListener(v -> onBackPressed());


        } else {
            Toolbar toolbar = findViewById(com.belvoto.R.id.toolbar);
            ViewUtilKt.initToolbar(toolbar, this, true, false, false, false,
                    getTitle().toString(), null, null)
                    .setNavigationOnClickListener(v -> onBackPressed());

        }

        actionButton = (Button) findViewById(R.id.verification_confirmation_button);

        infoText = (TextView) findViewById(R.id.verification_confirmation_text);

        listView = (ListView) findViewById(R.id.verification_confirmation_list);
        listView.setItemsCanFocus(false);
        // Single choice means at most one row is checked at a time, which the button handler
        // relies on.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ArrayList<Customer> customersTmp = getIntent().getParcelableArrayListExtra(EXTRA_CUSTOMERS);
        // Without the extra the list holds only the "create new" entry added below.
        if (customersTmp != null) {
            customers.addAll(customersTmp);
        }

        String tmp;
        // Checked before the new entry is appended, so a size of 0 here means the user has no
        // existing profiles.
        if (customers.size() == 0) {
            tmp = getString(R.string.verification_confirmation_no_customers_text);
        } else {
            tmp = getString(R.string.verification_confirmation_text, FixITCoreApplication.getRequestMobile());
        }
        infoText.setText(tmp);

        // The new-profile entry carries only the verified mobile number and the create-new text as
        // its list title.
        Customer newCust = new Customer();
        newCust.setMobile(FixITCoreApplication.getRequestMobile());
        newCust.defaultListTitle = this.getString(R.string.verification_confirmation_create_new);

        // Appended last, so with two existing profiles it sits at position 2, and it is row 0 only
        // when none were passed in.
        customers.add(newCust);

        listAdapter = new CustomerListAdapter(this, customers);
        listView.setAdapter(listAdapter);

        // Preselects the first row so pressing the button without tapping still chooses a profile.
        listView.setItemChecked(0, true);

        actionButton.setOnClickListener(v -> {
            // The array may also hold positions that were unchecked; only entries with a true
            // value count, and the last true one wins.
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            if (checked == null) return;
            final int size = checked.size(); // number of name-value pairs in the array
            for (int i = 0; i < size; i++) {
                int key = checked.keyAt(i);
                boolean value = checked.valueAt(i);
                if (value) {
                    try {
                        // If the cast fails the exception is dropped and any earlier selection
                        // stays in place.
                        selectedCustomer = (Customer) listView.getItemAtPosition(key);
                    } catch (Exception e) {
                    }
                }
            }
            loadNextStep();
        });
    }

    /**
     * Stores the given customer's ID and the link's site as app-wide state, then asks the server
     * for the conditions text and compares its date with the locally stored accepted date. A
     * matching date goes to MainActivity with the task cleared; anything else opens
     * RegisterConditionsActivity with the text and date. The extras and analytics use the
     * selectedCustomer field; the customer argument only supplies the ID set here.
     */
    private void getConditions(Customer customer) {
        FixITCoreApplication.setCustomerID(customer.getCustomerID());
        FixITCoreApplication.favouriteSiteIDInt = Integer.valueOf(FixITCoreApplication.urlDataParser.getSiteId());
        SiteRestClient.getAppConditionsText(new GetAppConditionsTextResponseHandler() {

            @Override
            public void onStart() {
                showProgressDialog(VerificationConfirmationActivity.this, "Laster...");
            }

            @Override
            public void onSuccess(String result) {
                // Skips navigation when the screen is already closing, since the reply can arrive
                // after the user leaves.
                if (isFinishing()) {
                    return;
                }

                String dateString = ((GetAppConditionsTextResponseHandler.Response) response).DateString;
                boolean isConditionsAccepted = false;
                // Conditions count as accepted only when both dates are present and equal; a null
                // date from the server always leads to the conditions screen.
                if (dateString != null && dateString.equals(FixITCoreApplication.getAppConditionsDate())) {
                    isConditionsAccepted = true;
                }

                if (isConditionsAccepted) {
                    try {
                        analytics.INSTANCE.send(ActionAnalyticType.registration_chooseProfile_view_existingProfile, null, selectedCustomer.getCustomerID());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    Intent myIntent = new Intent(VerificationConfirmationActivity.this, MainActivity.class);
                    // Clearing the task makes MainActivity the only screen left, so Back cannot
                    // return into registration.
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED", true);

                    startActivity(myIntent);
                } else {
                    analytics.INSTANCE.send(ActionAnalyticType.registration_chooseProfile_view_newProfile, null, null);

                    Intent myIntent = new Intent();
                    myIntent.setClass(VerificationConfirmationActivity.this, RegisterConditionsActivity.class);
                    myIntent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", selectedCustomer);
                    myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_FINISH_AFTER_ACCEPT", true);
                    myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_CONDITIONS_DATE", dateString);
                    myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_CONDITIONS_TEXT", result);

                    startActivity(myIntent);
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed conditions request still ends in MainActivity with registration marked
                // confirmed, so the user is not stuck here.
                Intent myIntent = new Intent(VerificationConfirmationActivity.this, MainActivity.class);
                myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED", true);

                startActivity(myIntent);
            }
        });
    }

    protected void loadNextStep() {
        // Covers the case where the button handler found no checked row.
        if (selectedCustomer == null) {
            selectedCustomer = (Customer) listView.getItemAtPosition(0);
        }
        // Taken only in finish-after-selection mode with a chosen profile that already has a
        // non-empty ID; the "create new" row has none, so it always goes to the else branch.
        if (finishAfterCustomerSelection && selectedCustomer.getCustomerID() != null && selectedCustomer.getCustomerID().length() != 0) {

            // Update chainID and customerID in singleton.
            FixITCoreApplication.resetChain();
            // The chain is reset before the new chain and customer IDs are stored, so nothing from
            // the previous chain stays in the shared state.
            FixITCoreApplication.setChainID(selectedCustomer.getChainID());
            FixITCoreApplication.setCustomerID(selectedCustomer.getCustomerID());

            UrlDataParser urlDataParser = FixITCoreApplication.urlDataParser;
            // A valid link decides which chain and site to use; when it is not valid, the chain
            // and site come from this screen's own extras instead.
            if (FixITCoreApplication.urlDataParser.getUrlValid()) {
                int chainId = Integer.valueOf(FixITCoreApplication.urlDataParser.getChainId());
                // Get site. Must check if site is available for this user.
                SiteRestClient.getSites(chainId, new GetSitesResponseHandler() {
                    @Override
                    public void onSuccess(ArrayList<Site> sites) {
                        for (Site site : sites) {
                            // Compares each returned site's integer ID with the link's site ID, so
                            // the link is only used if the site belongs to that chain's list for
                            // this user; when nothing matches, no further request is made and the
                            // screen stays open.
                            if (site.getSiteIdInt() == Integer.valueOf(urlDataParser.getSiteId())) {
                                selectedCustomer.setFavouriteSiteID(siteID);
                                selectedCustomer.setSiteID(siteID);
                                // Marks the link as used so a later pass does not apply it again.
                                FixITCoreApplication.urlDataParser.setUrlValid(false);

                                CustomerRestClient.updateCustomer(selectedCustomer, new UpdateCustomerResponseHandler() {
                                    @Override
                                    public void onSuccess(Customer customer) {

                                        // Continues with the customer returned by the server.
                                        getConditions(customer);
                                    }

                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        super.onErrorResponse(error);
                                        // An update failure still moves on, using the local copy
                                        // of the customer.
                                        getConditions(selectedCustomer);
                                    }
                                });
                            }
                        }
                    }
                });
            } else {
                // Without a usable link the conditions check runs directly, and accepted
                // conditions lead to the consent screen instead of MainActivity.
                analytics.INSTANCE.send(ActionAnalyticType.registration_chooseProfile_view_newProfile, null, null);

                SiteRestClient.getAppConditionsText(new GetAppConditionsTextResponseHandler() {
                    @Override
                    public void onStart() {
                        showProgressDialog(VerificationConfirmationActivity.this, "Laster...");
                    }

                    @Override
                    public void onSuccess(String result) {
                        if (isFinishing()) {
                            return;
                        }

                        String dateString = ((GetAppConditionsTextResponseHandler.Response) response).DateString;
                        boolean isConditionsAccepted = false;
                        if (dateString != null && dateString.equals(FixITCoreApplication.getAppConditionsDate())) {
                            isConditionsAccepted = true;
                        }

                        if (isConditionsAccepted) {
                            try {
                                // No link is in use on this path, so the chain and site are the
                                // ones this screen was started for.
                                SiteRestClient.getSites(chainID, new GetSitesResponseHandler() {
                                    @Override
                                    public void onSuccess(ArrayList<Site> sites) {
                                        for (Site site : sites) {
                                            // Matches on the string site ID from the extras; the
                                            // null check skips sites without one.
                                            if (site.getSiteID() != null && site.getSiteID().equals(siteID)) {
                                                // The site's name is put on the customer so the
                                                // consent screen has it.
                                                selectedCustomer.currSalonName = site.getName();
                                                UpdateConsentActivity.Companion.start(
                                                    VerificationConfirmationActivity.this,
                                                    selectedCustomer,
                                                    true,
                                                    false
                                                );
                                            }
                                        }
                                    }
                                });
                            } catch (NumberFormatException e) {
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        } else {
                            Intent myIntent = new Intent();
                            myIntent.setClass(VerificationConfirmationActivity.this, RegisterConditionsActivity.class);
                            myIntent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", selectedCustomer);
                            myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_FINISH_AFTER_ACCEPT", true);
                            myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_CONDITIONS_DATE", dateString);
                            myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_CONDITIONS_TEXT", result);

                            startActivity(myIntent);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Intent myIntent = new Intent(VerificationConfirmationActivity.this, MainActivity.class);
                        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        myIntent.putExtra("no.welralor.fixit.activity.register.RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED", true);

                        startActivity(myIntent);
                    }
                });
            }
        } else {
            // Without a site from the extras, the chain and site are borrowed from the first
            // passed-in profile that has a site ID.
            if (siteID == null) {
                String existingSiteID = null;
                int existingChainID = 0;
                for (Customer c : customers) {
                    if (c.getSiteID() != null) {
                        existingSiteID = c.getSiteID();
                        existingChainID = c.getChainID();
                        break;
                    }
                }

                // Only missing values are filled: chain 0 and site null count as unset, so a
                // profile keeps its own. For example, with profiles A (site "12", chain 3) and the
                // new entry, choosing the new entry gives it chain 3 and site "12".
                if (selectedCustomer.getChainID() == 0) {
                    selectedCustomer.setChainID(existingChainID);
                }
                if (selectedCustomer.getSiteID() == null) {
                    selectedCustomer.setSiteID(existingSiteID);
                }
            } else {
                if (selectedCustomer.getChainID() == 0) {
                    selectedCustomer.setChainID(chainID);
                }
                if (selectedCustomer.getSiteID() == null) {
                    selectedCustomer.setSiteID(siteID);
                }

                // Unlike chain and site, the favourite site is always overwritten with this
                // screen's site.
                selectedCustomer.setFavouriteSiteID(siteID);
            }
            selectedCustomer.shouldPreselectBoughtTreatments = true;

            // The customer ID already stored in app state, if any, becomes the source of details
            // for a new profile.
            String codesToAddCustomerID = FixITCoreApplication.getCustomerID();

            // Only for a profile without an ID, when a non-empty current customer ID exists and
            // the stored chain differs from the chosen profile's chain.
            if (selectedCustomer.getCustomerID() == null && codesToAddCustomerID != null &&
                    !codesToAddCustomerID.equals("") && FixITCoreApplication.getChainID() != selectedCustomer.getChainID()) {

                CustomerRestClient.getCustomer(codesToAddCustomerID, new GetCustomerResponseHandler() {
                    @Override
                    public void onSuccess(Customer customer) {
                        // Copies only fields the chosen profile lacks; a sex value of 0 counts as
                        // unset.
                        if (selectedCustomer.getFirstName() == null) {
                            selectedCustomer.setFirstName(customer.getFirstName());
                        }
                        if (selectedCustomer.getLastName() == null) {
                            selectedCustomer.setLastName(customer.getLastName());
                        }
                        if (selectedCustomer.getEmail() == null) {
                            selectedCustomer.setEmail(customer.getEmail());
                        }
                        if (selectedCustomer.getSex() == 0) {
                            selectedCustomer.setSex(customer.getSex());
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        gotoProfile();
                    }
                });
            } else {
                gotoProfile();
            }
        }
    }

    /**
     * Opens the contact info step with the chosen profile and everything filled in above; this
     * screen is not finished, so Back returns to it.
     */
    protected void gotoProfile() {
        Intent myIntent = new Intent();

        myIntent.setClass(VerificationConfirmationActivity.this, RegisterContactInfoActivity.class);
        myIntent.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", selectedCustomer);

        startActivity(myIntent);

    }
}
