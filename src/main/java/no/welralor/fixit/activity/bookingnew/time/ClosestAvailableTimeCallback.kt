/*
 * Receives the result of a closest-available-time lookup and updates the next-available section:
 * it hides the spinner, shows the found date and time, labels the button with the selected
 * employee's name and binds the button to jump to that time.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.core.widget.ContentLoadingProgressBar

import no.welralor.fixit.R
import no.welralor.fixit.util.setSafeClickListener

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

internal class ClosestAvailableTimeCallback(
    private val progressNext: ContentLoadingProgressBar,
    private val activity: TimeActivity,
    private val dateTv: TextView,
    private val findNextAvailableBtn: Button
) : Function1<DateTime?, Unit> {

    override fun invoke(time: DateTime?) {
        progressNext.visibility = View.GONE
        time.let {
            // If no time was found, it shows a toast and stops, leaving the date text, button
            // label and listener as they were.
            if (it == null) {
                Toast.makeText(activity, "Ingen flere fremtidige ledige timer", Toast.LENGTH_SHORT)
                    .show()
                return
            }
            activity.findViewById<Button>(R.id.nextAvailableBtn).alpha = 1f
            dateTv.visibility = View.VISIBLE
            // For 5 March at 14:30 this reads "05/03 kl 14:30".
            dateTv.text = DateTimeFormat.forPattern("dd/MM").print(it) +
                    " kl " + DateTimeFormat.forPattern("HH:mm").print(it)
            findNextAvailableBtn.text =
                "GÅ TIL LEDIG TID HOS " + activity.viewModel.selectedEmployee?.firstName?.toUpperCase()
            findNextAvailableBtn.setSafeClickListener(
                ClosestAvailableDateClickListener(activity, it)
            )
        }
    }
}
