/*
 * Shows the app's terms and, when the user accepts them, records the accepted conditions date and
 * moves on. The text comes from intent extras when supplied, and otherwise from the server. A
 * fetch started in finish-after-accept mode skips straight to the main screen if the server's date
 * matches the stored one. Accepting stores the date, then either returns to MainActivity, or
 * creates or updates the customer from the intent depending on whether it has an ID. After the
 * save, the server's IDs are copied onto the local customer, a changed profile image is uploaded
 * from its temporary file, and the flow continues to RegisterConfirmationActivity.
 */
package no.welralor.fixit.activity.register;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.model.vo.Customer;
import no.welralor.fixit.model.webservice.CustomerRestClient;
import no.welralor.fixit.model.webservice.ImageRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.CreateCustomerResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetAppConditionsTextResponseHandler;
import no.welralor.fixit.model.webservice.handler.StoreImageResponseHandler;
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.StoredImageLoader;

public class RegisterConditionsActivity extends FixITCoreActivity
{
	/**
	 * Intent extra keys. Hide-save shows the terms read-only with no customer. Finish-after-accept
	 * returns to the main screen after accepting. Date and text supply the terms so that no fetch
	 * is needed.
	 */
	public static final String EXTRA_HIDE_SAVE_BUTTON = "no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_HIDE_SAVE_BUTTON";
	public static final String EXTRA_FINISH_AFTER_ACCEPT = "no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_FINISH_AFTER_ACCEPT";
	public static final String EXTRA_CONDITIONS_DATE = "no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_CONDITIONS_DATE";
	public static final String EXTRA_CONDITIONS_TEXT = "no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_CONDITIONS_TEXT";

	/**
	 * Read from the intent only when the accept button is shown, and otherwise left null.
	 */
	protected Customer customer;

	protected TextView titleBarButtonRight;

	boolean finishAfterAccept = false;
	/**
	 * Stored as the accepted date on acceptance. It can stay null when only the text is supplied,
	 * and then the stored date is left unchanged.
	 */
	protected String conditionsDate;
	protected String conditionsText;

	@Override
	public void initWindowFeature()
	{
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.register_conditions);

		boolean hideSaveButton = getIntent().getBooleanExtra(EXTRA_HIDE_SAVE_BUTTON, false);
		finishAfterAccept = getIntent().getBooleanExtra(EXTRA_FINISH_AFTER_ACCEPT, false);
		conditionsDate = getIntent().getStringExtra(EXTRA_CONDITIONS_DATE);
		conditionsText = getIntent().getStringExtra(EXTRA_CONDITIONS_TEXT);

		// Read-only mode: this toolbar has no accept action and no customer is read.
		if (hideSaveButton)
		{
			Toolbar toolbar = ViewUtilKt.initToolbar((Toolbar)findViewById(com.belvoto.R.id.toolbar), RegisterConditionsActivity.this,
					true, false, false,
					false, getTitle().toString(), null, null);
			toolbar.setNavigationOnClickListener(v -> onBackPressed());
		}
		else
		{
			// Accept mode needs a customer. If it is missing, the error dialog's button closes the
			// screen before any terms are loaded.
			customer = getIntent().getParcelableExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER");

			if (customer == null)
			{
				DialogUtil.showError(this, getString(R.string.webservice_missing_customer_error), (dialog, id) -> {
					dialog.cancel();
					finish();
				});

				return;
			}

			Toolbar toolbar = ViewUtilKt.initToolbar((Toolbar)findViewById(com.belvoto.R.id.toolbar), RegisterConditionsActivity.this,
					true, false, false,
					true, getTitle().toString(), null, null);
			toolbar.setNavigationOnClickListener(v -> onBackPressed());

			titleBarButtonRight = (TextView)toolbar.findViewById(R.id.actionButtonRight);
			titleBarButtonRight.setText(getString(R.string.register_button_accept));
			titleBarButtonRight.setOnClickListener(v -> saveButtonClicked());
		}

		// Supplied text is shown directly. This skips both the fetch and the already-accepted
		// check.
		if (conditionsText != null)
		{
			((TextView)findViewById(R.id.register_conditions_text)).setText(Html.fromHtml(conditionsText));
		} else {
			SiteRestClient.getAppConditionsText(new GetAppConditionsTextResponseHandler()
			{
				@Override
				public void onStart()
				{
					showProgressDialog(RegisterConditionsActivity.this, "Henter vilkår...")
							.setOnCancelListener(dialog -> finish());
				}

				//this is the method that will be called when a call succeeds
				@Override
				public void onSuccess(String conditionsText)
				{
					if (isFinishing())
					{
						return;
					}

					// The date is read from the handler's raw response cast to its Response type,
					// because onSuccess receives only the text.
					RegisterConditionsActivity.this.conditionsDate = ((GetAppConditionsTextResponseHandler.Response) response).DateString;
					RegisterConditionsActivity.this.conditionsText = conditionsText;

					// Example: in finish-after-accept mode, when the server's date equals the date
					// already stored, the terms were accepted before. The text is then not shown
					// and the user goes straight back.
					if (finishAfterAccept && RegisterConditionsActivity.this.conditionsDate != null && RegisterConditionsActivity.this.conditionsDate.equals(FixITCoreApplication.getAppConditionsDate()))
					{
						//conditions already accepted, return to main activity
						Intent intent = new Intent(RegisterConditionsActivity.this, MainActivity.class);
						// CLEAR_TOP with SINGLE_TOP brings back the existing MainActivity,
						// removing the activities above it. That instance receives the intent
						// instead of being recreated.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.putExtra(RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED, true);
						startActivity(intent);
					}
					else
					{
						((TextView)findViewById(R.id.register_conditions_text)).setText(Html.fromHtml(conditionsText));
					}
				}

				//this is the method that will be called when a call fails
				@Override
				public void onFailure(Throwable e)
				{
					// Without terms there is nothing to accept, so the dialog's button closes the
					// screen.
					DialogUtil.showError(RegisterConditionsActivity.this, e, (dialog, id) -> {
                        dialog.cancel();
                        finish();
                    });
				}
			});
		}
	}

	protected void saveButtonClicked()
	{
		if (conditionsDate != null)
		{
			FixITCoreApplication.setAppConditionsDate(conditionsDate);
		}

		if (finishAfterAccept)
		{
			//user now accepted conditions, return to main activity
			Intent intent = new Intent(RegisterConditionsActivity.this, MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra(RegisterConfirmationActivity.EXTRA_REGISTRATION_CONFIRMED, true);
			startActivity(intent);
		}
		else if (customer.getCustomerID() == null)
		{
			CustomerRestClient.createCustomer(customer, new CreateCustomerResponseHandler()
			{
				@Override
				public void onStart()
				{
					// The dialog cannot be dismissed, so the user cannot act while the save is in
					// flight.
					showProgressDialog(RegisterConditionsActivity.this, "Oppretter profil...").setCancelable(false);
				}

				//this is the method that will be called when a call succeeds
				@Override
				public void onSuccess(Customer customer)
				{
					RegisterConditionsActivity.this.onSaveCustomerComplete(customer);
				}

				//this is the method that will be called when a call fails
				@Override
				public void onFailure(Throwable e)
				{
					DialogUtil.showError(RegisterConditionsActivity.this, e);
				}
			});
		}
		else
		{
			CustomerRestClient.updateCustomer(customer, new UpdateCustomerResponseHandler()
			{
				@Override
				public void onStart()
				{
					showProgressDialog(RegisterConditionsActivity.this, "Lagrer profil...").setCancelable(false);
				}

				//this is the method that will be called when a call succeeds
				@Override
				public void onSuccess(Customer customer)
				{
					RegisterConditionsActivity.this.onSaveCustomerComplete(customer);
				}

				//this is the method that will be called when a call fails
				@Override
				public void onFailure(Throwable e)
				{
					DialogUtil.showError(RegisterConditionsActivity.this, e);
				}
			});
		}
	}

	/**
	 * Copies only the site and customer IDs from the server's copy. They are applied before the
	 * finishing check, so the local object has them even if the screen is closing.
	 */
	protected void onSaveCustomerComplete(Customer customer)
	{
		//add the created customer ID to the customer object
		this.customer.setSiteID(customer.getSiteID());
		this.customer.setCustomerID(customer.getCustomerID());

		if (isFinishing())
		{
			return;
		}

		//check to see if we should send an image or go straight to next step
		if (this.customer.hasChangedCustomerImage)
		{
			// Cleared so that the old profile image is not served from cache once the new one is
			// stored.
			StoredImageLoader.clearCache(); //clear current cache

			//get the picture from disk
			byte[] data = null;
			// Reads the whole temporary file, and try-with-resources closes it. On any failure the
			// error is logged, the retry-or-continue dialog is shown, and data stays null so no
			// upload starts.
			try (FileInputStream fileInputStream = openFileInput("temporary_profile_image"))
			{
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

				byte[] buffer = new byte[1024];
				int count = -1;
				// read returns -1 at end of file. For example, a 2500-byte file arrives in chunks
				// of 1024, 1024 and 452 bytes.
				while ((count = fileInputStream.read(buffer)) != -1)
				{
					byteArrayOutputStream.write(buffer, 0, count);
				}

				data = byteArrayOutputStream.toByteArray();
			}
			catch (Exception e)
			{
				Log.e("fixit", "error reading temp image", e);

				showImageError();
			}

			if (data != null)
			{
				//save the image to the server
				ImageRestClient.storeImage(this.customer, data, new StoreImageResponseHandler()
				{
					@Override
					public void onStart()
					{
						showProgressDialog(RegisterConditionsActivity.this, "Lagrer profilbilde...");
					}

					//this is the method that will be called when a call succeeds
					@Override
					public void onSuccess(String url)
					{
						if (isFinishing())
						{
							return;
						}

						loadNextStep();
					}

					//this is the method that will be called when a call fails
					@Override
					public void onFailure(Throwable e)
					{
						// A failed upload does not block registration, because the dialog lets the
						// user continue without the image.
						showImageError();
					}
				});
			}
		}
		else
		{
			loadNextStep();
		}
	}

	/**
	 * OK continues to the confirmation step without the image. Avbryt only closes the dialog and
	 * leaves the user on this screen, where pressing accept saves the customer again.
	 */
	protected void showImageError()
	{
		if (isFinishing())
		{
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Kunne ikke lagre profilbilde, fortsette likevel?").setTitle("Opplasting feilet").setCancelable(false).setPositiveButton("OK", (dialog, id) -> {
            dialog.cancel();
            loadNextStep();
        }).setNegativeButton("Avbryt", (dialog, id) -> dialog.cancel());
		AlertDialog alert = builder.create();
		alert.show();
	}

	protected void loadNextStep()
	{
		Intent i = new Intent();
		i.setClass(this, RegisterConfirmationActivity.class);
		// Passes the customer, now carrying the server's IDs, under the same extra key that
		// RegisterConfirmationActivity reads.
		i.putExtra("no.welralor.fixit.model.vo.Customer.EXTRA_CUSTOMER", this.customer);
		startActivity(i);
	}
}
