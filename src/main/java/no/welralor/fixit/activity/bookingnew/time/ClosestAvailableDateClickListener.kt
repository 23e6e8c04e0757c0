/*
 * Moves the booking screen to a chosen date and time on click: it closes the next-available
 * dialog, stores the time on the view model and selects the matching day, either at once or after
 * scrolling the day list.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.RecyclerView

import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.time.adapters.TimeAdapter
import no.welralor.fixit.activity.bookingnew.widgets.WrappingGridView

import org.joda.time.DateTime

internal class ClosestAvailableDateClickListener(
    private val activity: TimeActivity,
    private val dateToNavigate: DateTime
) : Function1<View, Unit> {

    override fun invoke(v: View) {
        activity.nextAvailableDialog?.dismiss()

        val localDate = dateToNavigate.toLocalDate()
        val time = dateToNavigate.toLocalTime()
        activity.viewModel.tempTime = dateToNavigate
        activity.viewModel.isFirstInit = 1
        // Days are matched by day of year only; a match reloads the current day at index 0 without
        // scrolling.
        if (localDate.dayOfYear == activity.viewModel.daySelected!!.date.dayOfYear) {
            activity.onDayClicked(activity.viewModel.daySelected!!, null, 0)
        } else {

            var selectedScrollIndex: Int = activity.daysAdapter.items.size - 1

            // Each day whose date equals the target scrolls the list and schedules a click; with
            // no match nothing is selected.
            activity.daysAdapter.items.forEachIndexed { index, dateView ->
                if (dateView.date == dateToNavigate.toLocalDate()) {
                    selectedScrollIndex = index

                    activity.findViewById<RecyclerView>(R.id.daysRecycler)
                        .smoothScrollToPosition(selectedScrollIndex)
                    // Select the day after a delay so the scroll can settle first
                    activity.findViewById<Button>(R.id.nextAvailableBtn).postDelayed({
                        activity.onDayClicked(dateView, null, selectedScrollIndex)
                        val adapter =
                            activity.findViewById<WrappingGridView>(R.id.timeGrid).adapter as? TimeAdapter
                        // Redraws the time grid after the day load has run, but only if its
                        // adapter is a TimeAdapter.
                        adapter?.notifyDataSetChanged()
                    }, 1000)
                }
            }
        }
    }
}
