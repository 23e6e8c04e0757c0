/*
 * Runs the photo activity's camera and gallery actions only when their permissions are granted,
 * and asks for them otherwise. If the permissions are already held, the action runs at once. If
 * not, they are requested with a request code, and onRequestPermissionsResult uses that code to
 * choose the action. The action then runs only if every permission in the request was granted, and
 * a denial does nothing.
 */
package no.welralor.fixit.activity.appointment;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AppointmentPhotoActivityPermissionsDispatcher {
	private static final int REQUEST_SHOWCAMERA = 1;

	/**
	 * Camera needs both storage writing and camera access, while gallery needs storage writing
	 * only.
	 */
	private static final String[] PERMISSION_SHOWCAMERA = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.CAMERA"};

	private static final int REQUEST_SHOWGALLERY = 2;

	private static final String[] PERMISSION_SHOWGALLERY = new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"};

	private AppointmentPhotoActivityPermissionsDispatcher() {
	}

	static void showCameraWithPermissionCheck(final AppointmentPhotoActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWCAMERA)) {
			target.showCamera();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_SHOWCAMERA, REQUEST_SHOWCAMERA);
		}
	}

	static void showGalleryWithPermissionCheck(final AppointmentPhotoActivity target) {
		if (PermissionUtils.hasSelfPermissions(target, PERMISSION_SHOWGALLERY)) {
			target.showGallery();
		} else {
			ActivityCompat.requestPermissions(target, PERMISSION_SHOWGALLERY, REQUEST_SHOWGALLERY);
		}
	}

	static void onRequestPermissionsResult(final AppointmentPhotoActivity target, final int requestCode, final int[] grantResults) {
		switch (requestCode) {
			case REQUEST_SHOWCAMERA:
				// When the request code is not one of the two, the result is ignored.
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.showCamera();
				}
				break;
			case REQUEST_SHOWGALLERY:
				if (PermissionUtils.verifyPermissions(grantResults)) {
					target.showGallery();
				}
				break;
            default:
                break;
		}
	}
}
