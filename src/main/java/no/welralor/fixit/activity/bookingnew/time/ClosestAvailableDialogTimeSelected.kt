/*
 * Applies a time picked in the closest-available dialog, then expands the bottom sheet and closes
 * that dialog.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

import no.welralor.fixit.activity.bookingnew.time.adapters.TimeView

internal class ClosestAvailableDialogTimeSelected(
    private val view: View?,
    private val activity: TimeActivity,
    private val position: Int,
    private val timeView: TimeView
) : Function1<View, Unit> {

    override fun invoke(v: View) {
        // Only when a row view exists does it update the employee view for the position, preselect
        // the time, scroll there and mark it selected.
        view?.let {
            activity.updateEmployeeViewForTime(position)
            activity.viewModel.preselectedTime = timeView
            activity.scrollToView(it)
            timeView.isSelected = true
        }

        activity.bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
        activity.nextAvailableDialog?.dismiss()
    }
}
