/*
 * Screen where a customer joins or leaves a benefit program. The customer comes from the intent.
 * The program list comes from the intent or, if absent, is fetched. onDataLoaded then shows either
 * the enrolled program with its balance, or the first program's info with yes/no buttons. Joining
 * or leaving changes the customer in place after saving a parcel copy, so a failed update can roll
 * back. updateCustomer records the decision, sets the result and hands off through dismiss to
 * UpdateConsentActivity. Declining while not enrolled skips the server entirely.
 */
package no.welralor.fixit.activity.profile;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.userconsent.UpdateConsentActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.vo.CustomerProgram;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.handler.GetCustomerProgramsResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.util.analytics;

public class CustomerProgramActivity extends FixITCoreActivity {
    /**
     * Intent extra key for a pre-loaded ArrayList of CustomerProgram; when it is missing, the list
     * is fetched instead.
     */
    public static final String EXTRA_CUSTOMER_PROGRAMS = "no.welralor.fixit.activity.profile.CustomerProgramActivity.EXTRA_CUSTOMER_PROGRAMS";

    protected TextView textView;
    protected Button yesButton;
    protected Button noButton;
    protected AppCompatTextView conditionsButton;

    protected CustomerProgram selectedCustomerProgram;
    protected ArrayList<CustomerProgram> customerPrograms;
    protected Customer customer;
    /**
     * Becomes true once the conditions screen has been opened for the selected program.
     */
    protected boolean hasShownConditions;
    /**
     * Snapshot taken just before a join or leave changes customer. onFailure restores it; it is
     * cleared on success or after a restore.
     */
    private Customer customerBeforeUpdate;

    @Override
    public void initWindowFeature() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.customer_program);
        Toolbar toolbar = ViewUtilKt.initToolbar(
                (Toolbar) findViewById(com.belvoto.R.id.toolbar),
                this,
                true,
                false,
                false,
                true,
                getString(R.string.customer_program_title),
                null,
                getString(R.string.customer_program_conditions_button)
        );

        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        // The toolbar's right action button opens the conditions. It does nothing until
        // onDataLoaded has picked a selected program.
        conditionsButton = toolbar.findViewById(R.id.actionButtonRight);
        conditionsButton.setText(getString(R.string.customer_program_conditions_button));
        conditionsButton.setOnClickListener(view -> {
            if (selectedCustomerProgram != null) {
                hasShownConditions = true;
                analytics.INSTANCE.send(ActionAnalyticType.registration_benefitProgram_header_terms, null, null);
                Intent intent = new Intent(this, CustomerProgramConditionsActivity.class);
                intent.putExtra(CustomerProgramConditionsActivity.EXTRA_CUSTOMER_PROGRAM, selectedCustomerProgram);
                startActivity(intent);
            }
        });

        customer = getIntent().getParcelableExtra(Customer.EXTRA_CUSTOMER);

        customerPrograms = getIntent().getParcelableArrayListExtra(EXTRA_CUSTOMER_PROGRAMS);

        // Without a customer, no buttons are wired and no programs are loaded; the error dialog's
        // button closes the screen.
        if (customer == null) {
            DialogUtil.showError(CustomerProgramActivity.this, getString(R.string.webservice_missing_customer_error), (dialog, _id) -> {
                dialog.cancel();
                finish();
            });
            return;
        }

        textView = findViewById(R.id.customer_program_text);

        yesButton = findViewById(R.id.customer_program_yes_button);
        yesButton.setOnClickListener(v -> {
            if (selectedCustomerProgram != null) {
                analytics.INSTANCE.send(ActionAnalyticType.registration_benefitProgram_view_accepted, null, null);
                // Snapshot first so onFailure can restore it. The category ID comes from the
                // chosen program's default.
                customerBeforeUpdate = copyCustomer(customer);
                customer.setCustomerCategoryID(selectedCustomerProgram.getDefaultCustomerCategoryID());
                customer.setCustomerProgramID(selectedCustomerProgram.getCustomerProgramID());
                updateCustomer("Melder inn...");
            } else {
                DialogUtil.showDialog(this, "Vennligst velg et program", "Informasjon");
            }
        });

        noButton = findViewById(R.id.customer_program_no_button);
        noButton.setOnClickListener(v -> {
            // An enrolled customer is asked to confirm leaving. On confirm, the category is
            // cleared and the program ID set to 0 before the update is sent.
            if (customer.hasCustomerProgram()) {
                analytics.INSTANCE.send(ActionAnalyticType.registration_benefitProgram_view_rejected, null, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("\u00d8nsker du \u00e5 melde deg ut av fordelsprogrammet? " +
                                "Om du senere \u00f8nsker \u00e5 melde deg inn i v\u00e5rt fordelsprogram, kan du gj\u00f8re dette under din profil."
                        )
                        .setCancelable(false)
                        .setNegativeButton("Avbryt", (dialog, id) -> dialog.dismiss())
                        .setPositiveButton("Bekreft", (dialog, id) -> {
                            dialog.dismiss();
                            customerBeforeUpdate = copyCustomer(customer);
                            customer.setCustomerCategoryID(null);
                            customer.setCustomerProgramID(0);
                    updateCustomer("Melder ut...");
                        });
                builder.create().show();
            } else {
                // Not enrolled: declining records a rejection event and the decision locally, sets
                // the result and hands off without any server call.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Om du senere \u00f8nsker \u00e5 melde deg inn i v\u00e5rt fordelsprogram, kan du gj\u00f8re dette under din profil.")
                        .setCancelable(false)
                        .setNegativeButton("Avbryt", (dialog, id) -> dialog.dismiss())
                        .setPositiveButton("Bekreft", (dialog, id) -> {
                            dialog.dismiss();

                            FixITCoreApplication.getApp().getTracker().send(
                                    new HitBuilders.EventBuilder(
                                            getString(R.string.eventCategoryCustomerProgram),
                                            getString(R.string.eventCustomerProgramRejected)
                                    ).build()
                            );
                            FixITCoreApplication.setDecidedOnCustomerProgram(false, customer);
                            // The result is set on the launching intent before dismiss starts the
                            // consent screen; this handler never calls finish itself.
                            Intent intent = getIntent();
                            intent.putExtra(Customer.EXTRA_CUSTOMER, customer);
                            setResult(RESULT_OK, intent);
                            dismiss();
                        });
                builder.create().show();
            }
        });
        // Programs passed in the intent skip the network round trip.
        if (customerPrograms == null) {
            CustomerRestClient.getCustomerPrograms(new GetCustomerProgramsResponseHandler() {

                @Override
                public void onStart() {
                    showProgressDialog(CustomerProgramActivity.this, "Laster...");
                }

                @Override
                public void onSuccess(ArrayList<CustomerProgram> customerPrograms) {
                    // The fetched list replaces the field before rendering, because onDataLoaded
                    // reads the field rather than the callback argument.
                    CustomerProgramActivity.this.customerPrograms = customerPrograms;
                    onDataLoaded();
                }

                @Override
                public void onFailure(Throwable error) {
                    DialogUtil.showError(CustomerProgramActivity.this, error, (dialog, id) -> {
                        dialog.cancel();
                        CustomerProgramActivity.this.finish();
                    });
                }
            });
        } else {
            onDataLoaded();
        }
    }

    /**
     * Chooses the display from enrollment state. Example: a customer enrolled in program 3, whose
     * isUseCategoryAsDisplayName is true. The heading shows the customer's category name and
     * balance, the yes/no buttons are hidden, and the no button returns as "Utmelding". Not
     * enrolled with programs [A, B]: only A is offered and A's info is shown. Not enrolled with a
     * null or empty list: the screen goes straight to dismiss.
     */
    protected void onDataLoaded() {
        if (customer.hasCustomerProgram()) {
            yesButton.setVisibility(View.GONE);
            noButton.setVisibility(View.GONE);
            selectedCustomerProgram = CustomerProgram.customerProgramWithCustomerProgramID(customer.getCustomerProgramID(), customerPrograms);
            String displayName = "Fordelsprogram";
            if (selectedCustomerProgram != null) {
                if (selectedCustomerProgram.isUseCategoryAsDisplayName()) {
                    displayName = customer.getCustomerCategoryName();
                } else {
                    displayName = selectedCustomerProgram.getName();
                }
            }
            // Leaving is offered when the customer's program was not found in the list (lookup
            // returned null) or when it allows sign-up.
            if (selectedCustomerProgram == null || selectedCustomerProgram.isAllowSignUp()) {
                noButton.setText("Utmelding");
                noButton.setVisibility(View.VISIBLE);
            }

            // The trailing %s receives an empty string, so only the heading and balance appear. %d
            // needs getBonusBalance to return an integer type.
            String message = String.format("<h1>%s</h1><h2>Din saldo: %d</h2>%s", displayName, customer.getBonusBalance(), "");
            showContent(message);

        } else if (customerPrograms != null && customerPrograms.size() > 0) {
            selectedCustomerProgram = customerPrograms.get(0);

            String message = selectedCustomerProgram.getInfo();

            showContent(message);
        } else {
            dismiss();
        }
    }

    protected void showContent(String message) {
        // The message is parsed as HTML; both the formatted heading and program info rely on this.
        textView.setText(Html.fromHtml(message));
    }

    protected void updateCustomer(String dialogMessage) {
        // The customer parameter in onSuccess is the server's version and shadows the field; that
        // returned object is what the result carries.
        CustomerRestClient.updateCustomer(customer, new UpdateCustomerResponseHandler() {

            @Override
            public void onStart() {
                showProgressDialog(CustomerProgramActivity.this, dialogMessage).setCancelable(false);
            }

            @Override
            public void onSuccess(Customer customer) {
                // Cleared before the finishing check, so a late failure cannot restore a stale
                // snapshot.
                customerBeforeUpdate = null;
                // If current activity is finishing, just ignore this callback
                if (isFinishing()) {
                    return;
                }

                // Accepted or rejected is read from the server response, so the same handler
                // serves both joining and leaving.
                boolean accepted = customer.hasCustomerProgram();

                FixITCoreApplication.setDecidedOnCustomerProgram(accepted, customer);

                FixITCoreApplication.getApp().getTracker().send(
                        new HitBuilders.EventBuilder(
                                getString(R.string.eventCategoryCustomerProgram),
                                getString(accepted ? R.string.eventCustomerProgramAccepted : R.string.eventCustomerProgramRejected)
                        ).build()
                );
                Intent intent = getIntent();
                intent.putExtra(Customer.EXTRA_CUSTOMER, customer);
                setResult(RESULT_OK, intent);
                dismiss();
            }

            @Override
            public void onFailure(Throwable error) {
                // Puts back the copy taken before the change, so customer returns to its state
                // before the attempt. The null check covers failures where no snapshot was taken.
                if (customerBeforeUpdate != null) {
                    customer = customerBeforeUpdate;
                    customerBeforeUpdate = null;
                }
                DialogUtil.showError(CustomerProgramActivity.this, error);
            }

        });
    }

    /**
     * Deep copy through a Parcel round trip: write, rewind to position 0, then read back with
     * Customer's class loader. Recycling in finally releases the parcel even if reading throws.
     */
    private static Customer copyCustomer(Customer source) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(source, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(Customer.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    protected void dismiss() {
        // Passes the customer and its current enrollment state, as given by hasCustomerProgram
        // now, to the consent screen.
        UpdateConsentActivity.Companion.start(CustomerProgramActivity.this, customer, true, customer.hasCustomerProgram());
    }
}
