/*
 * On click, removes the given treatment from the activity's booking, reports RESULT_OK to the
 * caller and closes the time screen.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.app.Activity
import android.view.View

import no.welralor.fixit.network.entity.Treatment

internal class TreatmentRemovedFromCartListener(
    private val activity: TimeActivity,
    private val currentTreatment: Treatment
) : Function1<View, Unit> {

    override fun invoke(p1: View) {
        activity.removeBookingTreatment(currentTreatment)
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
