/*
 * Runs startPeriodicUpdates only when ACCESS_COARSE_LOCATION is held. The check method either
 * calls it directly or asks the system for the permission, and onRequestPermissionsResult handles
 * the answer for request code 0.
 */
package no.welralor.fixit.activity;

import androidx.core.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

final class AbstractLocationAwareActivityPermissionsDispatcher {
    private static final int REQUEST_STARTPERIODICUPDATES = 0;
    private static final String[] PERMISSION_STARTPERIODICUPDATES = new String[]{"android.permission.ACCESS_COARSE_LOCATION"};

    private AbstractLocationAwareActivityPermissionsDispatcher() {
    }

    static void startPeriodicUpdatesWithPermissionCheck(AbstractLocationAwareActivity activity) {
        if(PermissionUtils.hasSelfPermissions(activity, PERMISSION_STARTPERIODICUPDATES)) {
            activity.startPeriodicUpdates();
        } else {
            // Request code 0 equals REQUEST_STARTPERIODICUPDATES, the value the result switch
            // matches.
            ActivityCompat.requestPermissions(activity, PERMISSION_STARTPERIODICUPDATES, 0);
        }
    }

    static void onRequestPermissionsResult(AbstractLocationAwareActivity activity, int requestCode, int[] grantResults) {
        switch(requestCode) {
            case 0:
                if(PermissionUtils.verifyPermissions(grantResults)) {
                    activity.startPeriodicUpdates();
                } else if(!PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSION_STARTPERIODICUPDATES)) {
                    activity.showNeverAskForLocation();
                } else {
                    activity.showDeniedForLocation();
                }
            default:
                break;
        }
    }

}
