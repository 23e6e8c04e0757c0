/*
 * Shows a three-page intro and, when the user presses start, chooses the first screen of
 * registration. clickedStart checks for a referral customer code only on a first registration and
 * looks it up on the server. It falls back to loadNext whenever no usable code or customer is
 * found. loadNext picks the next activity from the URL data parser, the verified flag and whether
 * this is a custom app. Static helpers launch the intro for a result, and pressing back reports
 * CANCEL_REGISTRATION to the caller.
 */
package no.welralor.fixit.activity.verification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.widget.Toolbar;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.FixITCoreReferrerBroadcastReceiver;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.AbstractIntroActivity;
import no.welralor.fixit.activity.register.RegisterChainActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.handler.GetCustomersResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.util.analytics;

public class VerificationIntroActivity extends AbstractIntroActivity {

	/**
	 * Request code used by both start helpers when launching this activity for a result.
	 */
	public static final int REGISTRATION_REQUEST_CODE = 13;
	/**
	 * Result code set on back press, so the caller can tell that registration was abandoned.
	 */
	public static final int CANCEL_REGISTRATION = 14;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		FixITCoreApplication.currSalonName = "";
		setContentView(R.layout.verification_intro);
		setup();

		pages.add(new IntroPagerItem(R.string.verification_intro_header, R.string.verification_intro_text, R.drawable.regprosess_screen1));
		pages.add(new IntroPagerItem(R.string.verification_intro_header_2, R.string.verification_intro_text_2, R.drawable.regprosess_screen2));
		pages.add(new IntroPagerItem(R.string.verification_intro_header_3, R.string.verification_intro_text_3, R.drawable.regprosess_screen3));
		// The pages are added after setup(), so the adapter is notified of the three new items.
		pagerAdapter.notifyDataSetChanged();

		Toolbar toolbar = (Toolbar) findViewById(com.belvoto.R.id.toolbar);
		ViewUtilKt.initToolbar(toolbar, this, false, false, false, false, getString(R.string.verification_intro_title), null, null);

		analytics.INSTANCE.send(ActionAnalyticType.registration_welcome_view_load, null, null);

	}

	@Override
	protected void clickedStart() {

		int completedRegistrations = FixITCoreApplication.getCompletedRegistrations();
		// Example: with 2 earlier registrations the referral data is ignored and loadNext runs
		// straight away.
		if (completedRegistrations > 0) {
			Log.i("fixit", "registered " + completedRegistrations + " before - skip referer");
			loadNext();
		} else {

			Map<String, String> referralParams = FixITCoreReferrerBroadcastReceiver.retrieveReferralParams(this);
			String customerCode = null;
			if (referralParams != null) {
				for (Map.Entry<String, String> param : referralParams.entrySet()) {
					// Map keys are unique, so at most one entry matches, and its decoded value
					// becomes the customer code.
					if (param.getKey().equals("utm_content")) {
						// Found customer code (customer identify)
						try {
							// Every Java platform supports UTF-8, so the encoding lookup cannot fail,
							// and the empty catch only satisfies the checked exception.
							customerCode = URLDecoder.decode(param.getValue(), "UTF-8");
						} catch (UnsupportedEncodingException e1) {
						} catch (IllegalArgumentException e2) {
							// Malformed escape in the referral value, continue with the normal flow
							Log.w("fixit", "could not decode referral customer code", e2);
						}
					}
				}

			}
			// A missing, empty or undecodable code leads to the normal flow.
			if (customerCode == null || customerCode.isEmpty()) {
				loadNext();
			} else {

				GetCustomersResponseHandler handler = new GetCustomersResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog(VerificationIntroActivity.this, "Laster...");
					}

					@Override
					public void onSuccess(ArrayList<Customer> customers) {
						if (isFinishing()) {
							return;
						}
						// Only a verified user with at least one customer goes to confirmation;
						// the intent carries the customers but no site or chain IDs.
						if (FixITCoreApplication.isVerified() && customers != null && customers.size() > 0) {
							Intent intent = new Intent();
							intent.setClass(VerificationIntroActivity.this, VerificationConfirmationActivity.class);
							intent.putExtra("no.welralor.fixit.activity.verification.VerificationConfirmationActivity.EXTRA_CUSTOMERS", customers);
							startActivity(intent);
						} else {
							loadNext();
						}
					}

					@Override
					public void onFailure(Throwable error) {
						// Customer was not found, just start normal flow
						loadNext();
					}
				};
				CustomerRestClient.getCustomersByCode(customerCode, handler);
			}

		}
	}

	@Override
	protected void loadNext() {
		// Checks run in order. Valid URL data wins and passes its phone number on. Otherwise a
		// verified user goes to chain registration, a custom app fixes the chain ID from resources
		// and opens the code screen, and anyone else gets the mobile screen. No branch finishes
		// this activity.
		if (FixITCoreApplication.urlDataParser.getUrlValid()) {
			Intent i = new Intent(this, VerificationMobileActivity.class);
			String extra = FixITCoreApplication.urlDataParser.getPhoneNumber();
			i.putExtra(VerificationMobileActivity.EXTRA_NUMBER, extra);
			startActivity(i);
		} else {
			if (FixITCoreApplication.isVerified()) {
				Intent i = new Intent(this, RegisterChainActivity.class);
				startActivity(i);
			} else {
				if (FixITCoreApplication.isCustomApp()) {
					// The chain ID is stored globally first, then read back for the Intent extra.
					FixITCoreApplication.setChainID(getResources().getInteger(R.integer.FixITChainID));
					Intent i = new Intent(this, VerificationDetailActivity.class);
					i.putExtra(VerificationConfirmationActivity.EXTRA_CHAIN_ID, FixITCoreApplication.getChainID());
					startActivity(i);
				} else {
					Intent i = new Intent(this, VerificationMobileActivity.class);
					startActivity(i);
				}
			}

		}
	}

	public static boolean startRegistration(Activity currActivity) {
		// Returns false without launching when the user is already registered; true means the
		// intro was started.
		if (FixITCoreApplication.isRegistered()) {
			return false;
		}

		Intent intent = new Intent();
		intent.setClassName(currActivity, VerificationIntroActivity.class.getName());		
		currActivity.startActivityForResult(intent, REGISTRATION_REQUEST_CODE);
		
		return true;
	}
	
	/**
	 * Same launch as startRegistration but without the registered check, so it always starts the
	 * intro and returns true.
	 */
	public static boolean startRegistrationFromSms(Activity currActivity) {
		Intent intent = new Intent();
		intent.setClassName(currActivity, VerificationIntroActivity.class.getName());
		currActivity.startActivityForResult(intent, REGISTRATION_REQUEST_CODE);
		
		return true;
	}
	
	@Override
	public void onBackPressed() {
		setResult(CANCEL_REGISTRATION);
		finish();
	}
}
