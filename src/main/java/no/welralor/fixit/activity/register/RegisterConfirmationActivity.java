/*
 * Final registration screen. It sends a view-loaded analytics event, stores the new customer's
 * chain and customer IDs on the application, and titles the toolbar with the customer's current
 * salon name. Both the confirm button and back go to the existing MainActivity, flagged as a
 * confirmed registration.
 */
package no.welralor.fixit.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.util.analytics;

public class RegisterConfirmationActivity extends FixITCoreActivity
{
	public static final String EXTRA_REGISTRATION_CONFIRMED = "no.welralor.fixit.activity.register.RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED";

	@Override
	public void initWindowFeature()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_confirmation);

		analytics.INSTANCE.send(ActionAnalyticType.registration_completed_view_load, null, null);

		// Comes from RegisterConditionsActivity.loadNextStep, carrying the IDs returned by the
		// server.
		Customer customer = getIntent().getParcelableExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER");

		FixITCoreApplication.setChainID(customer.getChainID());
		FixITCoreApplication.setCustomerID(customer.getCustomerID());

		Button confirmButton = (Button)findViewById(R.id.register_confirmation_button);
		confirmButton.setOnClickListener(v -> {
			analytics.INSTANCE.send(ActionAnalyticType.registration_completed_view_close, null, null);

			// The confirm button reuses the back handling, so both exits navigate the same way
			// after the close event is logged.
			onBackPressed();
		});

		ViewUtilKt.initToolbar((Toolbar)findViewById(com.belvoto.R.id.toolbar), this,
				false, false, false,
				false, getString(R.string.register_confirmation_title), customer.currSalonName, null);
	}

	/**
	 * Does not call super, so this screen is never simply popped. If MainActivity is already in
	 * the task, CLEAR_TOP removes every activity above it, this one included.
	 */
	@Override
	public void onBackPressed()
	{
		Intent intent = new Intent(RegisterConfirmationActivity.this, MainActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_REGISTRATION_CONFIRMED, true);
		startActivity(intent);
	}
}
