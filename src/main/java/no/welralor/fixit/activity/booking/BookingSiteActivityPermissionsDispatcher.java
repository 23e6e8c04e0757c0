/*
 * Runs the coarse location permission check for BookingSiteActivity. If the permission is held,
 * startUpdatingLocation is called at once; otherwise the activity gets a rationale request object
 * or the system permission dialog is shown. The system's answer comes back through
 * onRequestPermissionsResult, matched by request code, and leads to startUpdatingLocation or to
 * one of the two denial callbacks.
 */
package no.welralor.fixit.activity.booking;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class BookingSiteActivityPermissionsDispatcher {
  /**
   * Links requestPermissions to its answer; any other code is ignored in
   * onRequestPermissionsResult.
   */
  private static final int REQUEST_STARTUPDATINGLOCATION = 5;

  private static final String[] PERMISSION_STARTUPDATINGLOCATION = new String[] {"android.permission.ACCESS_COARSE_LOCATION"};

  private BookingSiteActivityPermissionsDispatcher() {
  }

  static void startUpdatingLocationWithPermissionCheck(BookingSiteActivity target) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_STARTUPDATINGLOCATION)) {
      target.startUpdatingLocation();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_STARTUPDATINGLOCATION)) {
        target.showRationaleForLocation(new BookingSiteActivityStartUpdatingLocationPermissionRequest(target));
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_STARTUPDATINGLOCATION, REQUEST_STARTUPDATINGLOCATION);
      }
    }
  }

  static void onRequestPermissionsResult(BookingSiteActivity target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_STARTUPDATINGLOCATION:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.startUpdatingLocation();
        } else {
          // If no rationale should be shown after a denial, the user has chosen not to be asked
          // again.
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
   * Handed to showRationaleForLocation: proceed asks again and cancel reports denial. The weak
   * reference means a held request doesn't keep a finished activity alive, and both methods do
   * nothing once the activity is gone.
   */
  private static final class BookingSiteActivityStartUpdatingLocationPermissionRequest implements PermissionRequest {
    private final WeakReference<BookingSiteActivity> weakTarget;

    private BookingSiteActivityStartUpdatingLocationPermissionRequest(BookingSiteActivity target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      BookingSiteActivity target = weakTarget.get();
      if (target == null) return;
      ActivityCompat.requestPermissions(target, PERMISSION_STARTUPDATINGLOCATION, REQUEST_STARTUPDATINGLOCATION);
    }

    @Override
    public void cancel() {
      BookingSiteActivity target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForLocation();
    }
  }
}
