/*
 * Shows a date picker that starts on today's date and reports the chosen day to the hosting
 * activity through DialogListeners. Arguments can preselect a birth date, given as epoch
 * milliseconds, and can stop earlier days from being picked. onAttach stores the listener and
 * onDetach clears it, so onDateSet relies on the fragment still being attached.
 */
package com.belvoto.ui.dialog

import android.app.Activity
import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import com.belvoto.controllers.DialogListeners
import java.util.Calendar
import java.util.Date
import java.util.GregorianCalendar

class DatePickerFragment : DialogFragment(), DatePickerDialog.OnDateSetListener {

    internal var mListener: DialogListeners? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement DialogListeners; otherwise this cast throws.
        mListener = getActivity() as DialogListeners?
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val calendar = GregorianCalendar.getInstance()

        val year = calendar.get(Calendar.YEAR)
        // Calendar.MONTH is zero-based (January is 0), which is what DatePickerDialog expects.
        val month = calendar.get(Calendar.MONTH)
        val day = calendar.get(Calendar.DAY_OF_MONTH)

        val dialog = DatePickerDialog(this.activity!!, this, year, month, day)

        val data = arguments
        if (data != null && data.containsKey(ARGS_BIRTHDATE)) {
            val time = data.getLong(ARGS_BIRTHDATE)
            // Reuses the same calendar to split the stored milliseconds into year, month and day.
            calendar.time = Date(time)
            // Preselect the given birth date in the picker
            dialog.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        }

        if (data != null && data.containsKey(ARGS_LIMIT)) {
            val limit = data.getBoolean(ARGS_LIMIT)
            if (limit) {
                // Sets the minimum to 90000 ms (90 seconds) before now, so today stays selectable
                // while all earlier days are blocked.
                val minDate = System.currentTimeMillis() - 90000
                val date = Date(minDate)
                dialog.datePicker.minDate = date.time
            }
        }
        return dialog
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, day: Int) {
        // The month passes through unchanged, still zero-based.
        mListener!!.dateChosen(year, month, day)
    }

    companion object {

        val FRAGMENT_TAG = "datePickerTag"
        val ARGS_BIRTHDATE = "argsBirthDate"
        val ARGS_LIMIT = "argsLimitDate"

        fun newInstance(): DatePickerFragment {
            return DatePickerFragment()
        }
    }
}
