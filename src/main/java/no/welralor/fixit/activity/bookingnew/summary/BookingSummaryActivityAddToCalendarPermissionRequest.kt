/*
 * Implements PermissionRequest for the add-to-calendar rationale flow: proceed asks the system for
 * calendar write access with the add-to-calendar request code, so the result goes back to that
 * action, and cancel shows the denial message. The activity is held weakly, so neither call does
 * anything once it is gone.
 */
package no.welralor.fixit.activity.bookingnew.summary

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class BookingSummaryActivityAddToCalendarPermissionRequest(target: BookingSummaryActivity) : PermissionRequest {
    private val weakTarget: WeakReference<BookingSummaryActivity>

    init {
        this.weakTarget = WeakReference(target)
    }

    override fun proceed() {
        val target = this.weakTarget.get() ?: return
        ActivityCompat.requestPermissions(target, PERMISSION_ADDTOCALENDAR, REQUEST_ADDTOCALENDAR)
    }

    override fun cancel() {
        val target = this.weakTarget.get() ?: return
        target.showDeniedForCalendar()
    }
}
