/*
 * Shows the cancellation screen for one appointment taken from the launching intent, and decides
 * whether the user may cancel in the app or must phone the site instead. onCreate reads the
 * appointment, sets up the toolbar with the appointment's date and finds the header, text and
 * button views, then calls loadSites. When the sites arrive, the appointment's site is found and
 * its cancellation window is compared with the current time. Based on that, the button is wired
 * either to dial the site or to call cancelAppointment. A successful cancel removes the
 * appointment from the calendar and returns to MainActivity.
 */
package no.welralor.fixit.activity.appointment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;

import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.activity.MainActivity;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.SiteRestClient;
import no.welralor.fixit.model.webservice.handler.GetSitesResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;

public class AppointmentCancelActivity extends FixITCoreActivity {

	protected Appointment	appointment;
	protected Site			site;
	protected Button		cancelButton;
	protected TextView		header, text;

	@Override
	public void initWindowFeature(){
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.appointment_cancel);

		// Load the appointment
		appointment = getIntent().getParcelableExtra(Appointment.EXTRA_APPOINTMENT);
		// Without an appointment nothing below can be shown, so the screen closes before any view
		// is touched.
		if (appointment == null) {
			finish();
			return;
		}

		// enable ActionBar Items
		Toolbar toolbar = findViewById(com.belvoto.R.id.toolbar);
        ViewUtilKt.initToolbar(toolbar,this,true,false,false,false, DateUtil.getDateShortLowerCase("d. MMM yyyy, 'kl' HH.mm",appointment.getDate()),null,null).setNavigationOnClickListener(v -> {
			onBackPressed();
		});


		header = (TextView) findViewById(R.id.appointment_cancel_header);

		text = (TextView) findViewById(R.id.appointment_cancel_text);
		// HideReturnsTransformationMethod displays carriage return characters as zero-width
		// spaces, so stray returns in the site's cancel text don't render.
		text.setTransformationMethod(HideReturnsTransformationMethod.getInstance());

		cancelButton = (Button) findViewById(R.id.appointment_cancel_button);

		loadSites();
	}

	protected void cancelAppointment() {
		// Disabled for the whole request so repeated taps can't send a second cancel; onFinish
		// turns it back on unless the activity is finishing.
		cancelButton.setEnabled(false);

		AppointmentRestClient.cancelAppointment(appointment, new RestResponseHandler<RestResponseHandler.DefaultResponse>() {

			@Override
			public void onStart() {
				// Not cancelable, so the user can't dismiss the dialog while the cancel request is
				// in flight.
				showProgressDialog(AppointmentCancelActivity.this, "Avbestilling gjennomføres...").setCancelable(false);
			}

			@Override
			public void onSuccess(DefaultResponse response) {
				if (!isFinishing()) {
					appointment.removeFromCalendar(AppointmentCancelActivity.this);
					Intent intent = new Intent(AppointmentCancelActivity.this, MainActivity.class);
					// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity forward and
					// removes the activities above it, this screen included.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}

			@Override
			public void onFailure(Throwable e) {
				DialogUtil.showError(AppointmentCancelActivity.this, e);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (!isFinishing()) {
					cancelButton.setEnabled(true);
				}
			}

		});
	}

	protected void loadSites() {
		SiteRestClient.getSites(new GetSitesResponseHandler() {

			@Override
			public void onStart() {
				// The button has no click action until the sites arrive, so cancelling the loading
				// dialog closes the whole screen.
				showProgressDialog(AppointmentCancelActivity.this, "Laster...").setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}

				});
			}

			@Override
			public void onSuccess(ArrayList<Site> sites) {
				if (isFinishing()) {
					return;
				}
				site = Site.siteWithSiteID(appointment.getSiteID(), sites);
				// With no matching site the button keeps no listener and the header and text keep
				// their layout defaults.
				if (site == null) {
					return;
				}
				appointment.site = site;
				int cancellationConfig = site.getCancellationConfig();
				Calendar calendar = DateUtil.getCalendar();
				calendar.setTime(appointment.getDate());
				// Moves the appointment time back by the site's window in hours, e.g. an
				// appointment at 14:00 with a window of 24 gives 14:00 the day before.
				calendar.add(Calendar.HOUR_OF_DAY, -cancellationConfig);

				// Only appointments with treatments are blocked; once now is at or past the
				// cut-off computed above, the user must call instead, while product-only
				// appointments can always be cancelled here.
				if (appointment.hasTreatments() && !calendar.after(DateUtil.getCalendar())) {
					cancelButton.setText(getString(R.string.appointment_cancel_call_button));
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							try {
								String uri = "tel:" + site.getPhone();
								Intent intent = new Intent(Intent.ACTION_DIAL);
								intent.setData(Uri.parse(uri));
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} catch (Exception e) {
								DialogUtil.showDialog(AppointmentCancelActivity.this, getString(R.string.site_phonenumber_popup, site.getPhone()),
										null);
							}
						}
					});
				} else {
					if (!appointment.hasTreatments()) {
						cancelButton.setText(getString(R.string.appointment_cancel_cancel_products_button));
					} else {
						cancelButton.setText(getString(R.string.appointment_cancel_cancel_button));
					}
					cancelButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							cancelAppointment();
						}
					});
				}

				header.setText(site.getCancelTitle());
				text.setText(appointment.hasTreatments() ? site.getCancelText() : site.getCancelTextProduct());
			}

		});
	}

}
