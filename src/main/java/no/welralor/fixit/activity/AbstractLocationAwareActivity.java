/*
 * Base activity that tracks device location through the platform LocationManager and keeps the
 * latest fix in bestEffortAtLocation. startUpdatingLocation and stopUpdatingLocation set
 * mUpdatesRequested. onStop always removes updates, and onStart resumes them when the flag is set,
 * going through the permission dispatcher each time. startPeriodicUpdates seeds the fix from the
 * last known location, arms a 60-second timer and subscribes; a fix arriving later cancels the
 * timer, otherwise onLocationTimeout fires.
 */
package no.welralor.fixit.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import permissions.dispatcher.PermissionRequest;

public abstract class AbstractLocationAwareActivity extends AppCompatActivity implements LocationListener {
	protected static int UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
	protected static int FAST_INTERVAL_CEILING_IN_MILLISECONDS = 10000;
	protected static int TIMEOUT_IN_MILLISECONDS = 60000;

	/**
	 * Remembers whether the caller wants updates, so onStop and onStart can pause and resume them
	 * without the subclass asking again.
	 */
	boolean mUpdatesRequested = false;
	
	/**
	 * Latest fix received, either the cached last-known location or a live update; null until one
	 * arrives.
	 */
	protected Location bestEffortAtLocation;	

	protected CountDownTimer locationTimeout;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        mUpdatesRequested = false;
    }
	
	@Override
	public void onStop() {
		// Updates are removed on every stop, so no listener stays registered while the activity is
		// not visible. The flag is left as it was for onStart.
		stopPeriodicUpdates();		
		super.onStop();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (mUpdatesRequested) {
			// The permission is checked again on each start, since it may have changed while the
			// activity was stopped.
			AbstractLocationAwareActivityPermissionsDispatcher.startPeriodicUpdatesWithPermissionCheck(this);
		}
	}	
	
	public void startUpdatingLocation() {
		mUpdatesRequested = true;
		AbstractLocationAwareActivityPermissionsDispatcher.startPeriodicUpdatesWithPermissionCheck(this);
	}
	
	public void stopUpdatingLocation() {
		mUpdatesRequested = false;
		stopPeriodicUpdates();		
	}	
	
	protected void showGpsError() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Denne funksjonen krever at stedstjenester er slått på. Sjekk innstillingene, og prøv igjen").setCancelable(false)
		.setNegativeButton("Avbryt", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
			}
		})		
		.setPositiveButton("Gå til innstillinger", new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int id) {
				dialog.dismiss();
				Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});
		AlertDialog alert = builder.create();
		alert.show();		
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Any fix, cached or live, cancels the timeout timer, so a subclass overriding this must
		// call super to keep that.
		if (this.locationTimeout != null)			
			this.locationTimeout.cancel();
		this.bestEffortAtLocation = location;
		FirebaseCrashlytics.getInstance().log("onLocationChanged " +location);
	}

	@Override
	public void onProviderDisabled(String provider) {
		FirebaseCrashlytics.getInstance().log("gps disabled "+provider);
	}

	@Override
	public void onProviderEnabled(String provider) {
		FirebaseCrashlytics.getInstance().log("gps enabled "+provider);		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		FirebaseCrashlytics.getInstance().log("gps status changed "+status);
	}
	
	/**
	 * The base only logs; it runs when the timer from startTimeout finishes without a fix having
	 * cancelled it.
	 */
	public void onLocationTimeout() {
		FirebaseCrashlytics.getInstance().log("onLocationTimeout");
	}
	
	
	
	protected void startTimeout() {
		// The tick interval equals the total duration, so only onFinish matters. The reference is
		// kept so fixes, restarts and stops can cancel the timer.
		this.locationTimeout = new CountDownTimer(TIMEOUT_IN_MILLISECONDS, TIMEOUT_IN_MILLISECONDS) {
		     public void onTick(long millisUntilFinished) {

		     }
		     public void onFinish() {
		    	onLocationTimeout();
		     }
		}.start();		
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    // Forwarding lets the dispatcher start updates once the user grants the location
	    // permission.
	    AbstractLocationAwareActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
	}
	
	 void showRationaleForLocation(final PermissionRequest request) {
	     new AlertDialog.Builder(this)
	         .setMessage("For å kunne vise salonger i nærheten trenger appen tillatelse til å hente enhetens posisjon.")
	         .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		@Override
	    		public void onClick(DialogInterface dialog, int which) {
	    			// proceed() continues the pending permission request; the negative button
	    			// drops it with cancel().
	    			request.proceed();
	    		}
	    	})
	    	 .setNegativeButton("Ikke tillat", new DialogInterface.OnClickListener() {
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			request.cancel();
		    		}
	    	}).show();
	}

	/**
	 * Called by the dispatcher after a denial where the system may still prompt again.
	 */
	void showDeniedForLocation() {
		Toast.makeText(this, "Appen fikk ikke tilgang til din posisjon", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Called by the dispatcher when the denial means the system will not prompt again.
	 */
	void showNeverAskForLocation() {
		Toast.makeText(this, "Appen har ikke tilgang til posisjon", Toast.LENGTH_SHORT).show();
	}
		
	
	protected void startPeriodicUpdates() {
		FirebaseCrashlytics logger = FirebaseCrashlytics.getInstance();
		logger.log("startPeriodicUpdates");
		// Cancels any timer from an earlier call before startTimeout replaces the reference, so
		// repeated starts leave one timeout pending.
		if (this.locationTimeout != null)
			this.locationTimeout.cancel();
    	
		this.locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
		if (this.locationManager != null) {
		    Criteria criteria = new Criteria();
		    // Coarse accuracy matches the ACCESS_COARSE_LOCATION permission the dispatcher
		    // requests, and the relaxed requirements below let more providers qualify.
		    criteria.setAccuracy(Criteria.ACCURACY_COARSE);

		    criteria.setAltitudeRequired(false);
		    criteria.setBearingRequired(false);
		    criteria.setSpeedRequired(false);
		    criteria.setCostAllowed(true);

		    // With enabledOnly true, null means no enabled provider fits, which is treated as
		    // location services being off.
		    String provider = locationManager.getBestProvider(criteria, true);
		    if (provider == null) {		    	
				logger.log("no GPS provider");
		    	showGpsError();
		    } else {
		        // The cached fix goes through onLocationChanged before the timer starts, so it
		        // does not cancel the new timeout; only a later update does.
		        Location loc = locationManager.getLastKnownLocation(provider);
				if (loc != null) {
					logger.log("got getLastKnownLocation");
					onLocationChanged(loc);
				}	        		    	
		    	
		    	try {
		    		startTimeout();
		    		// Asks for updates at least 10 ms apart and only after 100 m of movement. An
		    		// exception here, for example a SecurityException, is logged and recorded
		    		// instead of being shown to the user.
		    		this.locationManager.requestLocationUpdates(provider, 10, 100.0f, this);
		    	} catch (Exception e) {
		    		Log.e("fixit", "error starting locationmanager",e );
		    		logger.recordException(e);
		    	}
		    }
		} else {
			logger.log("locationManager");
			showGpsError();
		}
	}

	protected LocationManager locationManager;
	private void stopPeriodicUpdates() {
		FirebaseCrashlytics.getInstance().log("stopPeriodicUpdates");
		try {
			// The catch also absorbs the call when locationManager is still null because
			// startPeriodicUpdates never ran.
			this.locationManager.removeUpdates(this);
		} catch (Exception e) {}
		if (this.locationTimeout != null)
			this.locationTimeout.cancel();
	}
}
