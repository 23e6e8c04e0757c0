/*
 * Drives phone verification for one chain. The user enters a mobile number and asks the server to
 * send a key for the site, then types the key and has it checked; the matching customers go on to
 * VerificationConfirmationActivity. onCreate reads the site and chain IDs from the launching
 * Intent, wires a text watcher, and sets up one button that calls sendCode or verifyCode depending
 * on currentCode. A user who is already verified skips the code step and goes straight to a
 * customer search by mobile in the chain. verifyCode acts only after sendCode has succeeded,
 * because it relies on hasSentVerificationKey and on the currentMobile that sendCode stored.
 */
package no.welralor.fixit.activity.verification;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.register.RegisterChainActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.VerificationRestClient;
import no.welralor.fixit.model.webservice.handler.GetCustomersByMobileInChainResponseHandler;
import no.welralor.fixit.model.webservice.handler.SendVerificationKeyForSiteResponseHandler;
import no.welralor.fixit.model.webservice.handler.VerificationResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.util.analytics;

public class VerificationDetailActivity extends AppCompatActivity {
	
	Button actionButton;
	TextView infoText;
	EditText mobileField;
	EditText codeField;
	/**
	 * Mobile number last read from the field by sendCode; verifyCode sends this value, not the
	 * field's current text.
	 */
	String  currentMobile = "";
	/**
	 * The text watcher keeps this in step with the code field; empty means the button requests a
	 * key, non-empty means it verifies.
	 */
	String  currentCode = "";

	String siteID;
	/**
	 * Missing Intent extras leave these at 0, and a chain ID of 0 sends the user to chain
	 * registration.
	 */
	int siteIDInt;
	int chainID;

	/**
	 * Set only after the server accepts a send request; it picks the button label and gates
	 * verifyCode.
	 */
	boolean hasSentVerificationKey = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.verification_detail);

		Toolbar toolbar = (Toolbar) findViewById(com.belvoto.R.id.toolbar);
		ViewUtilKt.initToolbar(toolbar, this, true, false, false, false, getString(R.string.verification_detail_title), null, null)
				.setNavigationOnClickListener(view -> onBackPressed());

		siteID = getIntent().getStringExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID");
		siteIDInt = getIntent().getIntExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", 0);
		chainID = getIntent().getIntExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", 0);
		actionButton = (Button) findViewById(R.id.verification_detail_button);
		infoText = (TextView) findViewById(R.id.verification_detail_text);
		mobileField = (EditText) findViewById(R.id.verification_detail_mobile_field);
		codeField = (EditText) findViewById(R.id.verification_detail_code_field);

		// Remember mobile number if set
		currentMobile = FixITCoreApplication.getRequestMobile();
		// The stored request mobile uses "0" for no number, and then the field stays visible and
		// empty. Any other value hides the mobile row but still fills the field below, so sendCode
		// can read it from there.
		if (currentMobile.equals("0")) {
			currentMobile = "";
			infoText.setText("");
		} else {
			View mobileFieldRow = findViewById(R.id.verification_detail_mobile_field_row);
			if (mobileFieldRow != null) {
				mobileFieldRow.setVisibility(View.GONE);
			}
		}
		mobileField.setText(currentMobile);

		codeField.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Example: typing "1234" gives the confirm label and makes the next click call
				// verifyCode. Clearing the field goes back to a get-code label, which offers to
				// send again once a key has been sent.
				currentCode = codeField.getText().toString();
				if (currentCode.length() > 0) {
					actionButton.setText(getString(R.string.verification_confirm_button));
				} else {
					if (hasSentVerificationKey) {
						actionButton.setText(getString(R.string.verification_getcode_again_button));
					} else {
						actionButton.setText(getString(R.string.verification_getcode_button));
					}
				}
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}
		});

		actionButton.setOnClickListener(view -> {
			if (currentCode.length() == 0) {
				sendCode();
			} else {
				verifyCode();
			}
		});

		// This view does not make sense without a chain ID, ensure action is taken
		if (chainID == 0) {
			// getIntExtra returns 0 when the chain extra is absent, so a launch without it ends
			// here and this activity closes itself.
			Intent i = new Intent(this, RegisterChainActivity.class);
			startActivity(i);
			finish();
		} else if (FixITCoreApplication.isVerified()) {
			// Verified, search for customer
			GetCustomersByMobileInChainResponseHandler handler = new GetCustomersByMobileInChainResponseHandler() {
				@Override
				public void onStart() {
					showProgressDialog(VerificationDetailActivity.this, "Laster...");
				}

				@Override
				public void onSuccess(ArrayList<Customer> customers) {

					// The reply can arrive after the user has left; returning here keeps a closing
					// activity from starting the next screen.
					if (isFinishing()) {
						return;
					}

					Intent intent = new Intent();
					intent.setClass(VerificationDetailActivity.this, VerificationConfirmationActivity.class);

					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", customers);
					// On this path the activity finishes right after starting the next screen, and
					// the confirmation screen is told to finish after a customer is picked.
					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION", true);
					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", siteID);
					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", siteIDInt);
					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", chainID);

					startActivity(intent);
					finish();
				}


			};
			// Only the chain ID is passed in this call; no mobile number is given.
			CustomerRestClient.getCustomersByMobileInChain(chainID, handler);
		} else if (FixITCoreApplication.hasRequestMobile() && hasSentVerificationKey == false) {
			// Seems we have a valid mobile number, send a message to the customer
			// and ask to supply a code
			sendCode();
		}

	}

	public void sendCode() {
		// Reads the field even when its row is hidden, because onCreate prefilled it with the
		// stored number.
		currentMobile = mobileField.getText().toString();
		if (currentMobile == null) {
			currentMobile = "";
		}

		if (Customer.isMobileValid(currentMobile)) {
			SendVerificationKeyForSiteResponseHandler handler = new SendVerificationKeyForSiteResponseHandler() {

				@Override
				public void onStart() {
					// The button stays disabled from onStart until onFinish, which blocks a second
					// request while one is running.
					actionButton.setEnabled(false);
					showProgressDialog(VerificationDetailActivity.this, "Sender kode...").setCancelable(false);
				}

				@Override
				public void onSuccess(String result) {

					if (isFinishing()) {
						return;
					}

					// Example: if the user typed a code before the reply came, the label becomes
					// confirm; otherwise it offers to send the key again.
					actionButton.setText(getString(currentCode.length() > 0 ? R.string.verification_confirm_button : R.string.verification_getcode_again_button));
					hasSentVerificationKey = true;
					// Makes the code row visible once a key has been sent.
					View codeFieldRow = findViewById(R.id.verification_detail_code_field_row);
					if (codeFieldRow != null) {
						codeFieldRow.setVisibility(View.VISIBLE);
					}

				}

				@Override
				public void onFailure(Throwable error) {
					DialogUtil.showError(VerificationDetailActivity.this, error);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (!isFinishing()) {
						actionButton.setEnabled(true);
					}
				}

			};
			// The key is requested for siteIDInt, while the later check in verifyCode is made
			// against chainID.
			VerificationRestClient.sendVerificationKeyForSite(currentMobile, siteIDInt, handler);
		} else {
			// An invalid number, including an empty one, shows an error and sends nothing.
			DialogUtil.showError(this, getString(R.string.verification_invalid_phonenumber_error));
		}
	}

	public void verifyCode() {

		// Without a successful send in this instance, the click does nothing.
		if (hasSentVerificationKey) {
			VerificationResponseHandler handler = new VerificationResponseHandler() {
				@Override
				public void onStart() {
					actionButton.setEnabled(false);
					showProgressDialog(VerificationDetailActivity.this, "Verifiserer kode...").setCancelable(false);
				}

				@Override
				public void onSuccess(ArrayList<Customer> customers) {

					if (isFinishing()) {
						return;
					}

					analytics.INSTANCE.send(ActionAnalyticType.registration_confirmCode_view_next, null, null);

					Intent intent = new Intent();
					intent.setClass(VerificationDetailActivity.this, VerificationConfirmationActivity.class);

					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", customers);
					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID", siteID);
					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", siteIDInt);
					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", chainID);
					// Unlike the verified path in onCreate, this activity is not finished here,
					// and the confirmation screen is told not to finish after selection.
					intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_FINISH_AFTER_CUSTOMER_SELECTION", false);

					startActivity(intent);
				}

				@Override
				public void onFailure(Throwable error) {
					DialogUtil.showError(VerificationDetailActivity.this, error);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					if (!isFinishing()) {
						actionButton.setEnabled(true);
					}
				}

			};
			VerificationRestClient.verification(currentMobile, currentCode, chainID, handler);
		}

	}

}
