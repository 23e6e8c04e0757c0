/*
 * Puts the calendar actions behind the WRITE_CALENDAR permission. Each wrapper runs its action
 * right away if access is granted; otherwise it shows a rationale carrying a request object, or
 * asks the system directly. The activity's own result callback must pass the request code and
 * grant results to onRequestPermissionsResult, which runs the action if access is granted or else
 * shows a never-ask or denied message.
 */
@file:JvmName("BookingSummaryActivityPermissionsDispatcher")

package no.welralor.fixit.activity.bookingnew.summary

import android.Manifest
import androidx.core.app.ActivityCompat
import permissions.dispatcher.PermissionUtils

/**
 * Two request codes, 6 and 7, let the result handler tell which action to resume, even though both
 * ask for the same permission.
 */
internal val REQUEST_ADDTOCALENDAR = 6
internal val REQUEST_UPDATECALENDAR = 7

internal val PERMISSION_ADDTOCALENDAR = arrayOf(Manifest.permission.WRITE_CALENDAR)

internal val PERMISSION_UPDATECALENDAR = arrayOf(Manifest.permission.WRITE_CALENDAR)

fun BookingSummaryActivity.updateCalendarWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_UPDATECALENDAR)) {
        updateCalendar()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_UPDATECALENDAR)) {
            showRationaleForCalendar(BookingSummaryActivityUpdateCalendarPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_UPDATECALENDAR, REQUEST_UPDATECALENDAR)
        }
    }
}

fun BookingSummaryActivity.addToCalendarWithPermissionCheck() {
    if (PermissionUtils.hasSelfPermissions(this, *PERMISSION_ADDTOCALENDAR)) {
        addToCalendar()
    } else {
        if (PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ADDTOCALENDAR)) {
            showRationaleForCalendar(BookingSummaryActivityAddToCalendarPermissionRequest(this))
        } else {
            ActivityCompat.requestPermissions(this, PERMISSION_ADDTOCALENDAR, REQUEST_ADDTOCALENDAR)
        }
    }
}

fun BookingSummaryActivity.onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) {
    // Request codes other than these two are ignored.
    when (requestCode) {
        REQUEST_UPDATECALENDAR -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            updateCalendar()
        } else {
            // If no rationale is offered after a denial, the user has chosen not to be asked
            // again, so the never-ask message is shown.
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_UPDATECALENDAR)) {
                showNeverAskForCalendar()
            } else {
                showDeniedForCalendar()
            }
        }
        REQUEST_ADDTOCALENDAR -> if (PermissionUtils.verifyPermissions(*grantResults)) {
            addToCalendar()
        } else {
            if (!PermissionUtils.shouldShowRequestPermissionRationale(this, *PERMISSION_ADDTOCALENDAR)) {
                showNeverAskForCalendar()
            } else {
                showDeniedForCalendar()
            }
        }
    }
}
