/*
 * Asks for the user's mobile number and routes registration based on a server lookup by that
 * number. onCreate prefills the field from the stored request mobile or from an EXTRA_NUMBER
 * extra, and the button calls verifyMobile. A valid number is stored globally and then looked up.
 * A verified user with customers found goes to confirmation, a failed lookup leads to the code
 * screen when URL data is valid, and other outcomes continue to chain registration. An empty field
 * skips the lookup and clears the stored number, and none of the transitions finish this activity.
 */
package no.welralor.fixit.activity.verification;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.register.RegisterChainActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.handler.GetCustomersResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.util.analytics;

public class VerificationMobileActivity extends AppCompatActivity {

	/**
	 * Intent extra holding a phone number that replaces whatever onCreate put in the field.
	 */
	public static final String EXTRA_NUMBER = "extra_number";

	Button actionButton;
	EditText mobileField;
	String  currentMobile = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.verification_mobile);

		FixITCoreApplication.currSalonName = "";

		Toolbar toolbar = (Toolbar) findViewById(com.belvoto.R.id.toolbar);
		ViewUtilKt.initToolbar(toolbar, this, true, false, false, false, getString(R.string.verification_mobile_title), null, null)
				.setNavigationOnClickListener(view -> onBackPressed());
		actionButton = (Button) findViewById(R.id.verification_mobile_next_button);
		mobileField = (EditText) findViewById(R.id.verification_mobile_field);
		
		if(currentMobile.length() == 0){
			String mobile = FixITCoreApplication.getRequestMobile();
			// "0" stands for no stored number and shows as an empty field.
			if(mobile.equals("0") ){
				mobile = "";
			}
			mobileField.setText(mobile);
		}else{
			mobileField.setText(currentMobile);
		}
	
		actionButton.setOnClickListener(view -> verifyMobile());

		// A passed-in number overrides the stored one; it comes without the country code
		// (UrlDataParser strips "+47").
		String extra = getIntent().getStringExtra(EXTRA_NUMBER);
		if (extra != null) {
			mobileField.setText(extra);
		}

	}


	public void verifyMobile() {
		
		currentMobile = mobileField.getText().toString();
		if (currentMobile == null) {
			currentMobile = "";
		}
		
		// The number is stored before the request, so VerificationDetailActivity can read it back
		// through getRequestMobile.
		if (Customer.isMobileValid(currentMobile)) {
			
			// Remember mobile for next steps
			FixITCoreApplication.setRequestMobile(currentMobile);
			
			// Disable button to avoid clicking twice
			actionButton.setEnabled(false);

			GetCustomersResponseHandler handler = new GetCustomersResponseHandler() {
				@Override
				public void onStart() {
					showProgressDialog(VerificationMobileActivity.this, "Laster...").setCancelable(false);
				}

				@Override
				public void onSuccess(ArrayList<Customer> customers) {

					if (isFinishing()) {
						return;
					}

					analytics.INSTANCE.send(ActionAnalyticType.registration_confirmCode_view_next, null, null);

					// Example: an unverified user with two matches still goes to chain
					// registration, as does an empty result.
					if (FixITCoreApplication.isVerified() && customers != null && customers.size() > 0) {
						// Already know this number	
						Intent intent = new Intent();
						intent.setClass(VerificationMobileActivity.this, VerificationConfirmationActivity.class);
						intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", customers);
						startActivity(intent);
					} else {
						// Continue with next step in flow
						Intent i = new Intent(VerificationMobileActivity.this, RegisterChainActivity.class);
						startActivity(i);
					}

				}

				@Override
				public void onFailure(Throwable error) {
					// With valid URL data, the chain and site IDs from the parser go to the code
					// screen; no string site ID is passed.
					if (FixITCoreApplication.urlDataParser.getUrlValid()) {
						Intent i = new Intent(VerificationMobileActivity.this, VerificationDetailActivity.class);
						i.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CHAIN_ID", Integer.valueOf(FixITCoreApplication.urlDataParser.getChainId()));
						i.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_SITE_ID_INT", Integer.valueOf(FixITCoreApplication.urlDataParser.getSiteId()));
						startActivity(i);
					} else {
						// Continue with next step in flow
						Intent i = new Intent(VerificationMobileActivity.this, RegisterChainActivity.class);
						startActivity(i);
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Re-enables the button only while the activity is alive, undoing the disable
					// done before the request.
					if (!isFinishing()) {
						actionButton.setEnabled(true);
					}
				}

			};

			CustomerRestClient.getCustomersByMobile(currentMobile, handler);

		} else {
			// A non-empty invalid number shows an error. An empty field is allowed; it clears the
			// stored mobile and moves on.
			if (currentMobile.length() > 0) {
				DialogUtil.showError(this, getString(R.string.verification_invalid_phonenumber_error));
			} else {
				FixITCoreApplication.setRequestMobile(null);
				// Continue with next step in flow
				Intent i = new Intent(VerificationMobileActivity.this, RegisterChainActivity.class);
				startActivity(i);
			}

		}
	}
	
}
