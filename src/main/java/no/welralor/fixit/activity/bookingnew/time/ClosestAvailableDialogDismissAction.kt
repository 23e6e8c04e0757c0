/*
 * Undoes a pick from the closest-available dialog: it clears the time's selection and the stored
 * previous-employee time, reloads the selected day at index 0, then closes the dialog.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.view.View

import no.welralor.fixit.activity.bookingnew.time.adapters.TimeView

internal class ClosestAvailableDialogDismissAction(
    private val timeView: TimeView,
    private val activity: TimeActivity
) : Function1<View, Unit> {

    override fun invoke(v: View) {
        timeView.isSelected = false
        activity.viewModel.selectedPreviouseEmployeeTime = null
        activity.onDayClicked(activity.viewModel.daySelected!!, null, 0)
        activity.nextAvailableDialog?.dismiss()
    }
}
