/*
 * Gates the profile site activity's location updates behind the coarse-location permission. The
 * check entry point does one of three things: it starts updates at once if the permission is held,
 * asks the activity to show a rationale, or asks the system for the permission. The activity must
 * forward the system's answer to onRequestPermissionsResult, which either starts updates or
 * reports the denial. Both kinds of system request use request code 10, and a result with any
 * other code is ignored.
 */
package no.welralor.fixit.activity.profile;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class ProfileSiteActivityPermissionsDispatcher {
	private static final int REQUEST_STARTUPDATINGLOCATION = 10;

	private static final String[] PERMISSION_STARTUPDATINGLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

	private ProfileSiteActivityPermissionsDispatcher() {
	}

	static void startUpdatingLocationWithPermissionCheck(ProfileSiteActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTUPDATINGLOCATION)) {
			target.startUpdatingLocation();
		} else {
			if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTUPDATINGLOCATION)) {
				// The activity gets a request object that it must later call with proceed or
				// cancel, typically from its rationale dialog.
				target.showRationaleForLocation(new ProfileSiteActivityStartUpdatingLocationPermissionRequest(target));
			} else {
				ActivityCompat.requestPermissions(target, PERMISSION_STARTUPDATINGLOCATION, REQUEST_STARTUPDATINGLOCATION);
			}
		}
	}

	static void onRequestPermissionsResult(ProfileSiteActivity target, int requestCode, int[] grantResults) {
		switch (requestCode) {
			case REQUEST_STARTUPDATINGLOCATION:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.startUpdatingLocation();
				} else {
					// A denial with no rationale to show is taken to mean the user chose never to
					// be asked again.
					if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTUPDATINGLOCATION)) {
						target.showNeverAskForLocation();
					} else {
						target.showDeniedForLocation();
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Holds the activity only weakly, so a rationale left open does not keep a destroyed activity
	 * alive. If the activity has been collected, both proceed and cancel quietly do nothing.
	 */
	private static final class ProfileSiteActivityStartUpdatingLocationPermissionRequest implements PermissionRequest {
		private final WeakReference<ProfileSiteActivity> weakTarget;

		private ProfileSiteActivityStartUpdatingLocationPermissionRequest(ProfileSiteActivity target) {
			this.weakTarget = new WeakReference<>(target);
		}

		@Override
		public void proceed() {
			ProfileSiteActivity target = weakTarget.get();
			if (target == null) return;
			ActivityCompat.requestPermissions(target, PERMISSION_STARTUPDATINGLOCATION, REQUEST_STARTUPDATINGLOCATION);
		}

		@Override
		public void cancel() {
			ProfileSiteActivity target = weakTarget.get();
			if (target == null) return;
			target.showDeniedForLocation();
		}
	}
}
