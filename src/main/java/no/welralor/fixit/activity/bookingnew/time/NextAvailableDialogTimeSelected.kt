/*
 * Applies a time picked in the next-available dialog, then expands the bottom sheet and closes the
 * activity's alertDialog.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.view.View

import com.google.android.material.bottomsheet.BottomSheetBehavior

import no.welralor.fixit.activity.bookingnew.time.adapters.TimeView

internal class NextAvailableDialogTimeSelected(
    private val view: View?,
    private val activity: TimeActivity,
    private val position: Int,
    private val timeView: TimeView?
) : Function1<View, Unit> {

    override fun invoke(v: View) {
        // Only when a row view exists does it update the employee view, preselect the time, scroll
        // there and, if a TimeView was given, mark it selected.
        view?.let {
            activity.updateEmployeeViewForTime(position)
            activity.viewModel.preselectedTime = timeView
            activity.scrollToView(it)
            timeView?.isSelected = true
        }

        activity.bottomSheetBehavior.state =
            BottomSheetBehavior.STATE_EXPANDED
        activity.alertDialog?.dismiss()
    }

}
