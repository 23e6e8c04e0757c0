/*
 * Base screen for editing a customer profile. It takes the customer from the launching intent, or
 * falls back to FixITCoreApplication.currCustomer if the intent has none. Subclasses copy their
 * form into that customer in setValuesInCustomerObject and decide what follows in loadNextStep.
 * Both save and back copy the form before anything else. Back asks whether to save only when
 * isChanged is set and isValid passes. updateCustomer sends the customer to the REST client and,
 * on success, returns the server's customer as the activity result and finishes.
 */
package no.welralor.fixit.activity.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.analytics;

public abstract class AbstractProfileActivity extends AppCompatActivity {
    protected Customer customer;
    /**
     * Set by subclasses when the user edits something; onBackPressed reads it to decide whether to
     * ask before leaving.
     */
    protected boolean isChanged = false;
    protected TextView header;
    protected TextView titleBarButtonRight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        customer = getIntent().getParcelableExtra(Customer.EXTRA_CUSTOMER);
        if(customer == null) {
            customer = FixITCoreApplication.currCustomer;
        }
        // Neither source gave a customer, so an error dialog is shown whose button closes the
        // screen. onCreate still returns normally, so code after super.onCreate in a subclass runs
        // with customer null.
        if(customer == null) {
            DialogUtil.showError(AbstractProfileActivity.this, getString(R.string.webservice_missing_customer_error), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    AbstractProfileActivity.this.finish();
                }
            });
        }    }

    public abstract void loadNextStep();

    public abstract void setValuesInCustomerObject();

    /**
     * dialogMessage is shown in a non-cancelable progress dialog during the request. The customer
     * parameter in onSuccess shadows the field, and that returned object is what goes back to the
     * caller; the field itself is left unchanged.
     */
    protected void updateCustomer(final String dialogMessage) {
        CustomerRestClient.updateCustomer(customer, new UpdateCustomerResponseHandler() {

            @Override
            public void onStart() {
                showProgressDialog(AbstractProfileActivity.this, dialogMessage).setCancelable(false);
            }

            @Override
            public void onSuccess(Customer customer) {
                // If current activity is finishing, just ignore this callback
                if(isFinishing()) {
                    return;
                }
                // Reuses the launching intent, so the caller receives the updated customer under
                // the same extra key it sent.
                Intent intent = getIntent();
                intent.putExtra(Customer.EXTRA_CUSTOMER, customer);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }

            @Override
            public void onFailure(Throwable error) {
                // The activity stays open after a failure, so the user can try saving again.
                DialogUtil.showError(AbstractProfileActivity.this, error);
            }

        });
    }

    /**
     * Form values are copied into customer before loadNextStep, so the next step sees the edits.
     */
    protected void saveButtonClicked() {
        analytics.INSTANCE.send(ActionAnalyticType.registration_editProfile_header_next, null, null);

        setValuesInCustomerObject();
        loadNextStep();
    }

    @Override
    public void onBackPressed() {
        // Form values are written even if the user then discards them. When customer came from
        // FixITCoreApplication.currCustomer, it is the same object, so the writes land in that
        // shared instance.
        setValuesInCustomerObject();
        if(isChanged && isValid()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Vil du lagre endringene?")
                    .setTitle("Lagre")
                    .setCancelable(false)
                    .setPositiveButton("Lagre", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Saving from this prompt takes the same path as the save button, but
                            // without sending the analytics event.
                            loadNextStep();
                        }
                    })
                    .setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            finish();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            finish();
        }
    }

    /**
     * By default every form is accepted. A subclass that returns false here suppresses the save
     * prompt, and back then just finishes.
     */
    protected boolean isValid() {
        return true;
    }
}
