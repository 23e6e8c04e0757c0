/*
 * Hands a pending calendar permission request back to the booking summary screen: proceed asks the
 * system for PERMISSION_UPDATECALENDAR under REQUEST_UPDATECALENDAR, and cancel tells the screen
 * the permission was denied.
 */
package no.welralor.fixit.activity.bookingnew.summary

import androidx.core.app.ActivityCompat
import java.lang.ref.WeakReference
import permissions.dispatcher.PermissionRequest

internal class BookingSummaryActivityUpdateCalendarPermissionRequest(target: BookingSummaryActivity) : PermissionRequest {
    /**
     * The activity is held weakly so a pending request does not keep a destroyed screen alive.
     * Once it is collected, proceed and cancel both do nothing.
     */
    private val weakTarget: WeakReference<BookingSummaryActivity>

    init {
        this.weakTarget = WeakReference(target)
    }

    override fun proceed() {
        val target = this.weakTarget.get() ?: return
        ActivityCompat.requestPermissions(
            target,
            PERMISSION_UPDATECALENDAR,
            REQUEST_UPDATECALENDAR
        )
    }

    override fun cancel() {
        val target = this.weakTarget.get() ?: return
        target.showDeniedForCalendar()
    }
}
