/*
 * Shows the user's saved salons grouped by chain and switches the app's current chain and site to
 * the one the user picks. Each onResume rebuilds the list. loadSites merges the server's chains
 * with those in FixITCoreApplication.myChains, flattens them into the shared sites list with
 * header and placeholder rows, and checks the row of the current site. switchSalon fetches the
 * customers of the picked chain and either updates the stored customer's favourite site and resets
 * global chain state, or hands the customers to the verification screen. In read-only mode a tap
 * switches at once; in editable mode the Save button does it through loadNextStep, and deleting a
 * site goes through removeFromMySalons and then onSelectedSiteDeleted.
 */
package no.welralor.fixit.activity.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import no.welralor.fixit.model.vo.Chain;
import no.welralor.fixit.model.vo.ChainN;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.CreateCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetCustomersByMobileInChainResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetMyChainsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.SalonsResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.SalonsListAdapter;

public class ProfileChainActivity extends AppCompatActivity
{
    /**
     * Assigned only in the editable branch of onCreate, so it stays null when hideEditing is true;
     * any code that touches it must sit behind a !hideEditing check, as the item click listener
     * does.
     */
    protected TextView titleBarButtonRight;
    protected boolean isChanged = false;
    /**
     * Read from EXTRA_HIDE_EDITING; true gives a read-only list where a tap switches salon at once
     * and the add and remove buttons are hidden.
     */
    protected boolean hideEditing = false;

    /**
     * With a nonzero EXTRA_AUTOSWITCH_CHAIN_ID, this extra makes setupListView skip the normal
     * load and switch straight to the matching site of that chain.
     */
    public static final String EXTRA_AUTOSWITCH_SITE_ID = "no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_AUTOSWITCH_SITE_ID";
    public static final String EXTRA_AUTOSWITCH_CHAIN_ID = "no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_AUTOSWITCH_CHAIN_ID";
    public static final String EXTRA_HIDE_EDITING = "no.welralor.fixit.activity.profile.ProfileChainActivity.EXTRA_HIDE_EDITING";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The extras are read before the layout because both branches below and setupListView
        // depend on them.
        hideEditing = getIntent().getBooleanExtra(EXTRA_HIDE_EDITING, false);
        autoswitchSiteId = getIntent().getStringExtra(EXTRA_AUTOSWITCH_SITE_ID);

        setContentView(R.layout.profile_chain);

        Button addSalon = (Button)findViewById(R.id.profile_chain_add_button);
        Button removeSalon = (Button)findViewById(R.id.profile_chain_remove_button);

        if (hideEditing) {
            Toolbar mainToolbar = findViewById(com.belvoto.R.id.toolbar);
            ViewUtilKt.initToolbar(mainToolbar, this, true, false, false, false, getString(R.string.profile_menu_option_chain), null, null);

            addSalon.setVisibility(View.GONE);
            removeSalon.setVisibility(View.GONE);

            View editInfo = findViewById(R.id.profile_chain_edit_info);
            editInfo.setVisibility(View.VISIBLE);
            // Reopens MainActivity on the profile tab (CLEAR_TOP and SINGLE_TOP reuse an existing
            // instance), passing this class's name as the activity to start there.
            editInfo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mainTabs = new Intent(ProfileChainActivity.this, MainActivity.class);
                    mainTabs.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    mainTabs.putExtra(MainActivity.Companion.getExtraCurrentTab(), MainActivity.Companion.getTabProfile());
                    mainTabs.putExtra(MainActivity.Companion.getExtraStartActivityClassName(), ProfileChainActivity.class.getName());
                    startActivity(mainTabs);
                }
            });
        } else {
            Toolbar mainToolbar = findViewById(com.belvoto.R.id.toolbar);
            Toolbar toolbar = ViewUtilKt.initToolbar(mainToolbar, this, true, false, false, true, getString(R.string.profile_menu_option_chain), null, getString(R.string.profile_save_button));
            // Toolbar back goes through onBackPressed so its chain and customer checks also apply
            // to the navigation icon.
            toolbar.setNavigationOnClickListener(view -> onBackPressed());

            titleBarButtonRight = toolbar.findViewById(R.id.actionButtonRight);
            titleBarButtonRight.setText(getString(R.string.profile_save_button));
            titleBarButtonRight.setEnabled(true);
            titleBarButtonRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadNextStep();
                }
            });

            addSalon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The register screen is opened with the salons-feature flag and this one
                    // finishes, so the list is rebuilt from scratch when this screen is opened
                    // again.
                    Intent intent = new Intent(ProfileChainActivity.this, RegisterChainActivity.class);
                    intent.putExtra("extra_salons_feature", true);
                    startActivity(intent);
                    finish();
                }
            });

            removeSalon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks for confirmation only when exactly one row is left. One chain with one
                    // site gives a single row (itemType 3), so the dialog shows; one chain with
                    // two sites gives three rows (header plus two sites), so removal runs without
                    // asking.
                    if (sites.size() == 1) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(ProfileChainActivity.this);
                        builder.setMessage("Du fjerner nå siste salong fra listen. Om denne fjernes må du registrere deg på nytt.")
                                .setCancelable(false)
                                .setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setPositiveButton("Bekreft", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        deleteSelectedSite();
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();
                    } else {
                        deleteSelectedSite();
                    }
                }
            });
        }

        // Starts as the app's current chain; onSelectedSiteDeleted compares against it to decide
        // whether the deleted site's chain was the active one.
        selectedChainID = FixITCoreApplication.getChainID();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Runs on every resume, so the list reflects salons added or removed in other screens.
        setupListView();
    }

    protected void setupListView()
    {
        // The shared list is emptied before the adapter is created, so a resumed screen never
        // shows stale rows.
        sites.clear();

        listView = (ListView)findViewById(R.id.list_view);
        listView.setItemsCanFocus(false);
        // Single choice keeps at most one checked position, which getSelectedSite and the save
        // path rely on.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setEmptyView(findViewById(R.id.profile_chain_site_empty));

        listView.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                System.out.println("onItemSelected" + position);
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // In read-only mode a tap switches salon directly; in editable mode it only enables Save,
        // and the switch waits for loadNextStep.
        listView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            if (hideEditing) {
                switchSalon((Site)parent.getItemAtPosition(position));
            } else {
                titleBarButtonRight.setEnabled(true);
            }
        });

        // The adapter is set in a posted runnable; because posts run in order, the
        // notifyDataSetChanged that loadSites posts later runs after listAdapter is assigned.
        listView.post(() -> {
            if (hideEditing) {
                listAdapter = new SalonsListAdapter(ProfileChainActivity.this, R.layout.list_item_large, sites);
                listView.setAdapter(listAdapter);
            } else {
                // Editable mode uses the checkable row layout so the single-choice check state is
                // visible.
                listAdapter = new SalonsListAdapter(ProfileChainActivity.this, R.layout.list_item_checkable_large_new, sites);
                listView.setAdapter(listAdapter);
            }
        });

        if (autoswitchSiteId != null) {
            // A missing chain extra reads as 0, in which case nothing is fetched and the list
            // stays empty.
            int chainId = getIntent().getIntExtra(EXTRA_AUTOSWITCH_CHAIN_ID, 0);

            if (chainId != 0) {
                selectedChainID = chainId;

                SiteRestClient.getSites(chainId, new GetSitesResponseHandler() {
                    @Override
                    public void onSuccess(ArrayList<Site> sites) {
                        // The first site whose string ID equals the requested one is switched to;
                        // if none matches, the screen finishes without showing a list.
                        for (Site site : sites) {
                            if (site.getSiteID().equals(autoswitchSiteId)) {
                                switchSalon(site);
                                return;
                            }
                        }

                        finish();
                    }
                });
            }
        } else {
            loadSites();
        }
    }

    private void loadSites() {
        // Clears the rows and refreshes the adapter at once, so the old list disappears while the
        // server request is in flight.
        sites.clear();

        listView.post(() -> listAdapter.notifyDataSetChanged());

        SiteRestClient.getMySalons(new GetMyChainsResponseHandler() {
            @Override
            public void onSuccess(ArrayList<ChainN> myChains) {
                super.onSuccess(myChains);

                // A null server result is treated as an empty list so locally known chains are
                // still shown.
                if (myChains == null) {
                    myChains = new ArrayList<>();
                }

                ArrayList<ChainN> additionalChains = new ArrayList<>();

                // Each locally known chain whose ID appears nowhere in the server response is
                // appended as a ChainN with only its name and ID set, so chains known to the app
                // but not returned by the server still get rows.
                for (Chain chain : FixITCoreApplication.myChains) {
                    boolean include = true;

                    for (ChainN chainN : myChains) {
                        if (chainN.ChainID == chain.getChainID()) {
                            include = false;
                        }
                    }

                    if (include) {
                        ChainN chainN = new ChainN();
                        chainN.ChainName = chain.getName();
                        chainN.ChainID = chain.getChainID();
                        additionalChains.add(chainN);
                    }
                }

                myChains.addAll(additionalChains);

                // Rows per chain: no sites gives a header (itemType 2) and a prompt row (itemType
                // 1), both with site ID "-1"; one site gives just that site as itemType 3; several
                // give a header then each site as itemType 0. Chains with null chainSites add no
                // rows. Example: chain A with 0 sites and B with 2 give A-header, A-prompt,
                // B-header, B1, B2.
                for (ChainN chainN : myChains) {
                    if (chainN.chainSites != null) {
                        if (chainN.chainSites.size() == 0) {
                            //If the chain has no sites
                            Site fake = new Site();
                            fake.setSiteId("-1");
                            fake.setChainID(chainN.ChainID);
                            fake.itemType = 2;
                            fake.setName(chainN.ChainName);
                            sites.add(fake);

                            Site choose = new Site();
                            choose.setSiteId("-1");
                            choose.setChainID(chainN.ChainID);
                            choose.itemType = 1;
                            choose.setName("Velg salong for å se gavekortet");
                            sites.add(choose);
                        } else if (chainN.chainSites.size() == 1) {
                            //If the chain has just one site
                            Site singleSite = chainN.chainSites.get(0);
                            singleSite.itemType = 3;
                            sites.addAll(chainN.chainSites);
                        } else {
                            //The chain has multiple sites
                            Site fake = new Site();
                            fake.setSiteId("-1");
                            fake.setChainID(chainN.ChainID);
                            fake.itemType = 2;
                            fake.setName(chainN.ChainName);
                            sites.add(fake);

                            for (Site site : chainN.chainSites) {
                                site.itemType = 0;
                            }

                            sites.addAll(chainN.chainSites);
                        }

                        // This runs after each chain's rows are appended, scanning all rows so far
                        // and checking the first whose int site ID equals the current site's.
                        Site currSite = FixITCoreApplication.currSite;

                        for (int i = 0; i < sites.size(); i++) {
                            if (currSite != null) {
                                Site site = sites.get(i);

                                if (site.getSiteIdInt() == currSite.getSiteIdInt()) {
                                    listView.setItemChecked(i, true);
                                    break;
                                }
                            }
                        }

                        // The refresh and dialog dismissal happen inside the per-chain loop, so
                        // they repeat once per chain with non-null chainSites.
                        listView.post(() -> listAdapter.notifyDataSetChanged());

                        dismissProgressDialog();
                    }
                }
            }
        });
    }

    protected void deleteSelectedSite()
    {
        // Does nothing when no row is checked; otherwise the progress dialog opens on start and
        // the removed site is passed to onSelectedSiteDeleted on success.
        Site selectedSite = getSelectedSite();

        if (selectedSite != null) {
            SiteRestClient.removeFromMySalons(selectedSite.getSiteIdInt(), new SalonsResponseHandler() {
                @Override
                public void onSuccess(SalonsResponseHandler.Response response) {
                    onSelectedSiteDeleted(selectedSite);
                }

                @Override
                public void onStart() {
                    showProgressDialog(ProfileChainActivity.this, "Fjerner...");
                }
            });
        }
    }

    protected void onSelectedSiteDeleted(Site site)
    {
        // The list is patched locally first so the UI updates before the delayed reload below
        // replaces it with server data.
        sites.remove(site);

        // When the tracked chain is still the app's chain, that chain is reset and the first
        // remaining row becomes the current site and chain; a header row works here because
        // headers carry their chain ID.
        if (selectedChainID == FixITCoreApplication.getChainID()) {
            FixITCoreApplication.resetChain();

            selectedChainID = 0;

            if (sites.size() > 0) {
                Site firstSite = sites.get(0);
                selectedChainID = firstSite.getChainID();
                FixITCoreApplication.setCurrSite(firstSite);
                listView.setItemChecked(0, true);
                FixITCoreApplication.setChainID(firstSite.getChainID());
            }
        } else {
            selectedChainID = FixITCoreApplication.getChainID();
        }

        // With no rows left the chain is reset and registration starts over.
        if (sites.size() == 0) {
            FixITCoreApplication.resetChain();

            startActivity(new Intent(this, RegisterChainActivity.class));
        } else {
            // Every row of the selected chain is made current and checked in turn, so the last one
            // wins. Example: header plus two sites of the chain leaves the second site current and
            // checked.
            for (int i = 0; i < sites.size(); i++) {
                Site candidate = sites.get(i);

                if (candidate.getChainID() == selectedChainID) {
                    FixITCoreApplication.setCurrSite(candidate);
                    listView.setItemChecked(i, true);
                }
            }
        }

        listView.post(() -> listAdapter.notifyDataSetChanged());

        // Reloads from the server one second later, replacing the locally patched rows.
        new Handler().postDelayed(() -> loadSites(), 1000);
    }

    /**
     * Walks the checked positions and returns the item at the last true one; returns null when
     * nothing is checked, the array is null or the lookup throws. Header and placeholder rows are
     * returned like any other item.
     */
    public Site getSelectedSite()
    {
        try {
            SparseBooleanArray indexes = listView.getCheckedItemPositions();

            if (indexes == null) {
                return null;
            }

            int msMax = indexes.size();
            Site selectedItem = null;

            for (int i = 0; i < msMax; i++) {
                int index = indexes.keyAt(i);
                boolean checked = indexes.valueAt(i);
                if (checked) {
                    selectedItem = (Site)listView.getItemAtPosition(index);
                }
            }

            return selectedItem;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Stores the checked site's IDs in selectedSiteId and selectedSiteIdInt, then switches to it.
     * The verification screen receives the IDs of the site passed to switchSalon.
     */
    public void loadNextStep()
    {
        // Nothing happens when no row is checked, which is also what onBackPressed relies on.
        if (getSelectedSite() != null) {
            selectedSiteId = getSelectedSite().getSiteID();
            selectedSiteIdInt = getSelectedSite().getSiteIdInt();

            switchSalon(getSelectedSite());
        }
    }

    protected void onFinishedSwitchingChain(Customer customer)
    {
        Intent i = new Intent(ProfileChainActivity.this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the back stack, so returning from MainActivity cannot
        // land on this screen again.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.putExtra("no.welralor.fixit.activity.register.RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED", true);
        startActivity(i);
    }

    /**
     * Read inside asynchronous callbacks, so a later switchSalon or deletion changes the value
     * pending callbacks see.
     */
    int selectedChainID = 0;

    public void switchSalon(final Site site)
    {
        if (site == null) {
            return;
        }

        selectedChainID = site.getChainID();

        // A chain ID of 0 marks the add row and opens registration instead of fetching customers.
        if (selectedChainID == 0) {
            //You selected Add option
            Log.i("fixit", "selected add chain");
            Intent intent = new Intent(ProfileChainActivity.this, RegisterChainActivity.class);
            startActivity(intent);
        } else {
            CustomerRestClient.getCustomersByMobileInChain(selectedChainID, new GetCustomersByMobileInChainResponseHandler() {
                @Override
                public void onStart() {
                    // Cancelling the progress dialog finishes the screen.
                    showProgressDialog(ProfileChainActivity.this, "Henter kundeprofil...").setOnCancelListener(dialog -> finish());
                }

                @Override
                public void onSuccess(ArrayList<Customer> customers) {
                    // Results arriving after the screen started finishing are ignored.
                    if (isFinishing()) {
                        return;
                    }

                    // Matches the customer ID stored for this chain against the returned
                    // customers.
                    final Customer customer = Customer.customerWithCustomerID(FixITCoreApplication.getCustomerID(selectedChainID), customers);

                    // The chain check skips the update if another switch changed selectedChainID
                    // while this request ran.
                    if (customer != null && site.getChainID() == selectedChainID) {
                        customer.setFavouriteSiteID(site.getSiteID());

                        CustomerRestClient.updateCustomer(customer, new UpdateCustomerResponseHandler() {
                            @Override
                            public void onSuccess(Customer obj) {
                            }

                            @Override
                            public void onResponse(CreateCustomerResponseHandler.Response response) {
                                super.onResponse(response);

                                // Response code 761 opens the contact-info profile with the app's
                                // current customer and ends this screen with finish instead of
                                // restarting MainActivity.
                                if (response.ResponseCode == 761) {
                                    Intent i = new Intent(ProfileChainActivity.this, ProfileContactInfoActivity.class);
                                    i.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", FixITCoreApplication.currCustomer);
                                    startActivity(i);
                                }

                                // Order matters: the chain is reset first, then the new chain ID
                                // and customer ID are set, whatever the response code.
                                FixITCoreApplication.resetChain();
                                FixITCoreApplication.setChainID(selectedChainID);
                                FixITCoreApplication.setCustomerID(customer.getCustomerID());

                                if (response.ResponseCode != 761) {
                                    onFinishedSwitchingChain(customer);
                                } else {
                                    // The screen below reloads for the new chain when the
                                    // profile closes; an autoswitch on resume here would reopen it.
                                    finish();
                                }
                            }
                        });
                    } else {
                        // Without a matching customer, the verification screen gets every returned
                        // customer plus the chain and the site's string and int IDs, with the flag
                        // to finish after selection.
                        Intent intent = new Intent();
                        intent.setClass(ProfileChainActivity.this, VerificationConfirmationActivity.class);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", customers);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION", true);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", selectedChainID);
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", site.getSiteID());
                        intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", site.getSiteIdInt());
                        startActivity(intent);
                        finish();
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    // The error dialog only dismisses; the screen stays open for another try.
                    DialogUtil.showError(ProfileChainActivity.this, e, (dialog, which) -> dialog.cancel());
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back is blocked while no chain is set; with a chain but an empty customer ID it acts as
        // Save, which does nothing if no row is checked.
        if (FixITCoreApplication.getChainID() == 0) {
            DialogUtil.showWarning(this, "Vennligst velg eller legg til en salong.");
        } else if (FixITCoreApplication.getCustomerID().length() == 0) {
            loadNextStep();
        } else {
            super.onBackPressed();
        }
    }

    ListView listView;
    SalonsListAdapter listAdapter;
    /**
     * Backing list of the adapter, holding real sites mixed with header and placeholder rows built
     * in loadSites.
     */
    ArrayList<Site> sites = new ArrayList<>();
    /**
     * Site ID from EXTRA_AUTOSWITCH_SITE_ID; non-null selects the autoswitch path in
     * setupListView.
     */
    String autoswitchSiteId;
    private String selectedSiteId;
    private int selectedSiteIdInt;
}
