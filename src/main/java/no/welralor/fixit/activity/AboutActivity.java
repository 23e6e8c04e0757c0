/*
 * Shows the about screen: a title bar with a back button, the installed version, links to a web
 * page, a social page and the app store, a terms screen, a cache clear button and a reset flow.
 * Reset first fetches appointments, and the callback picks one of two confirm dialogs in
 * showResetConfirmDialog. Confirming reset hands the favorite chain IDs to unregisterNext, which
 * sends one unregister request at a time. Each success callback starts the next request. Settings
 * are reset and the screen closed only once the list is empty.
 */
package no.welralor.fixit.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.appointment.AppointmentListActivity;
import no.welralor.fixit.activity.register.RegisterConditionsActivity;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.webservice.AppointmentRestClient;
import no.welralor.fixit.model.webservice.RestRequestCache;
import no.welralor.fixit.model.webservice.VerificationRestClient;
import no.welralor.fixit.model.webservice.handler.GetAppointmentsResponseHandler;
import no.welralor.fixit.model.webservice.handler.UnregisterMobileResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ThemeUtil;

public class AboutActivity extends FixITCoreActivity {	

	/**
	 * Empty override, so this screen adds no window features.
	 */
	@Override 
	public void initWindowFeature() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about);
		// The back button is made visible here and only finishes the activity, returning to
		// whatever started it.
		findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		TextView title = ((TextView)findViewById(R.id.title_bar_title));
		TextView desc = ((TextView)findViewById(R.id.title_bar_desc));
		title.setText(R.string.about_title);
		// The subtitle is the salon name held statically on the application class; a null name
		// makes the TextView show empty text.
		desc.setText(FixITCoreApplication.currSalonName);
		
        // The version text is "Versjon " + versionName + " " + the fixed suffix, so versionName
        // 2.1 gives "Versjon 2.1 (283)". Any exception from the package lookup leaves the layout's
        // default text in place.
        try {
        	String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            String intVer = "(283)";
            TextView aboutVersion = (TextView)findViewById(R.id.about_version_text);
            aboutVersion.setText("Versjon "+version+" "+intVer);
        } catch (Exception e) {
        }		
        
        Button btn = (Button)findViewById(R.id.about_web_button);
        btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// Opens the URL from the about_web_url resource with whatever app handles
				// ACTION_VIEW.
				intent.setData(Uri.parse(getString(R.string.about_web_url)));				
				startActivity(intent);
			}
		});
        
        btn = (Button)findViewById(R.id.about_facebook_button);
        final String FACEBOOK_URL = "http://www.facebook.com/examplepage";
        btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {
					// throws if the facebook app is not installed
					getPackageManager().getPackageInfo(
					         "com.facebook.katana", 0 );					
					String facebookUrl = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));					
					startActivity(intent);	
				} catch (Exception e) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.facebook.com/examplepage"));					
					startActivity(intent);						
				}
			}
		});
        
        btn = (Button)findViewById(R.id.about_appstore_button);
        btn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The market: scheme opens the store app. ActivityNotFoundException, raised when
				// nothing handles that scheme, falls back to the store's web page for the same
				// package id.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=no.welralor.fixit"));					
					startActivity(intent);		
				} catch (ActivityNotFoundException anfe) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=no.welralor.fixit"));					
					startActivity(intent);						
				}
			}
		});        
        
        Button conditionsBtn = (Button)findViewById(R.id.about_conditions_button);
        ThemeUtil.themedButton(this, conditionsBtn, "btn_red.png", "btn_red_pressed.png");
        conditionsBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Intent intent = new Intent();
        		intent.setClass(AboutActivity.this, RegisterConditionsActivity.class);
        		// The boolean extra under this key is the only difference from a plain launch of
        		// the conditions screen.
        		intent.putExtra("no.welralor.fixit.activity.register.RegisterConditionsActivity.EXTRA_HIDE_SAVE_BUTTON", true);
        		startActivity(intent);
        	}
        });
        
        Button unregisterBtn = (Button)findViewById(R.id.about_reset_button);
        ThemeUtil.themedButton(this, unregisterBtn, "btn_red.png", "btn_red_pressed.png");
        unregisterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {		        
				// Passes 1 and 10 to getAppointments; only the first returned appointment is
				// looked at.
				AppointmentRestClient.getAppointments(1, 10, new GetAppointmentsResponseHandler() {						
					@Override
					public void onStart() {
						// Cancelling the progress dialog closes the whole screen, not only the
						// dialog.
						showProgressDialog(AboutActivity.this, "Sjekker for bestilte timer...").setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								AboutActivity.this.finish();
							}
						});
					}					
					@Override
					public void onSuccess(ArrayList<Appointment> appointments) {
						// Stops a dialog from being shown after the user cancelled the progress
						// dialog, which has already finished the activity.
						if (AboutActivity.this.isFinishing())
							return;
						// The first appointment decides. getHistory() false means it is active, so
						// the dialog that points to the appointment list is shown. true, or an
						// empty list, leads straight to the reset dialog.
						if (!appointments.isEmpty()) {
							Appointment appointment = appointments.get(0);					
							showResetConfirmDialog(!appointment.getHistory());
						} else {
							showResetConfirmDialog(false);
						}
					}				
					@Override
					public void onFailure(Throwable error) {
						if (AboutActivity.this.isFinishing())
							return;	
						// A failed lookup is handled like having no active appointments, so reset
						// can still go ahead.
						showResetConfirmDialog(false);
					}
				});				
			}
		});
        
        Button deleteCacheBtn = (Button)findViewById(R.id.about_delete_cache_button);
        deleteCacheBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RestRequestCache.removeEntireCache();
				Toast.makeText(AboutActivity.this, getString(R.string.about_delete_cache_success), Toast.LENGTH_LONG).show();
			}
		});
        
	}

	/**
	 * Both branches build non-cancelable dialogs, so the user must pick a button, and the negative
	 * button in each closes the screen.
	 */
	protected void showResetConfirmDialog(boolean hasActiveAppointments) {
		if (!hasActiveAppointments) {
			//no active appointments (only history), unregister, finish() in callback
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.about_reset_confirm_title)).setMessage(getString(R.string.about_reset_confirm_text)).setCancelable(false)
			.setPositiveButton(getString(R.string.about_reset_confirm_ok), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					//unregister
					unregisterChains = FixITCoreApplication.getFavoriteChainIDs();
					// unregisterChains now holds the favorite chain IDs from the application, and
					// unregisterNext consumes that list from its end.
					unregisterNext();					
				}
			})
			.setNegativeButton(getString(R.string.about_reset_confirm_cancel), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();		
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.about_reset_confirm_title)).setMessage(getString(R.string.about_reset_confirm_with_appointments_text)).setCancelable(false)
			.setPositiveButton(getString(R.string.about_reset_confirm_appointments), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					//go to appointments
					Intent intent = new Intent(AboutActivity.this, AppointmentListActivity.class);
					// This activity stays in the back stack behind the appointment list, so the
					// user can come back and retry reset.
					startActivity(intent);					
				}
			})
			.setNegativeButton(getString(R.string.about_reset_confirm_cancel), new DialogInterface.OnClickListener() {
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
					finish();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();		
		}
	}
	
	/**
	 * Work list for the unregister chain, shrunk by one element each time unregisterNext sends a
	 * request.
	 */
	ArrayList<Integer> unregisterChains;
	/**
	 * Example: IDs [3, 7] unregister 7, then on success 3, then reach the empty branch that resets
	 * settings and finishes. A null or empty list goes straight to that branch. On failure the
	 * error is shown and no further request is sent, so the remaining IDs stay in the list and
	 * settings are not reset.
	 */
	protected void unregisterNext() {
		if (unregisterChains != null && unregisterChains.size() > 0) {
			// Removing at index size()-1 takes the last element, so nothing shifts. The removed
			// Integer is unboxed into the final chainID that the callbacks log.
			final int chainID = unregisterChains.remove(unregisterChains.size() -1);
			Log.i("fixit", "unregister chainid: "+chainID);
			VerificationRestClient.unregisterMobile(chainID, new UnregisterMobileResponseHandler() {					
				@Override
				public void onStart() {
					showProgressDialog(AboutActivity.this, "Avregistrerer...");
				}					
				@Override
				public void onSuccess(String status) {
					Log.i("fixit", "did unregister chainid: "+chainID);
					// Calling again from the success callback keeps requests strictly one after
					// another: the next starts only after the previous one succeeded.
					unregisterNext();
				}					
				@Override
				public void onFailure(Throwable error) {						
					DialogUtil.showError(AboutActivity.this, error);				
				}
			});					
		} else {
			// Reached only when the list is exhausted or was never filled, so settings are cleared
			// after all chains are unregistered.
			FixITCoreApplication.resetSettings();
			finish();
		}
	}
	
}
