/*
 * Shows a 24-hour TimePickerDialog preset to the current time and forwards the chosen hour and
 * minute to the hosting activity through DialogListeners.timeChosen. The host reference is
 * captured in onAttach and cleared in onDetach, so callbacks reach the activity only while the
 * fragment is attached.
 */
package com.belvoto.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import com.belvoto.controllers.DialogListeners
import java.util.Calendar

class TimePickerFragment : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    internal var mListener: DialogListeners? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        // The host activity must implement DialogListeners, or this cast throws ClassCastException
        // on attach.
        mListener = activity as DialogListeners
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Use the current time as the default values for the picker
        val c = Calendar.getInstance()
        // HOUR_OF_DAY gives 0–23, which matches the 24-hour mode passed as true below; at 14:05
        // the picker opens at 14:05.
        val hour = c.get(Calendar.HOUR_OF_DAY)
        val minute = c.get(Calendar.MINUTE)

        // Create a new instance of TimePickerDialog and return it
        return TimePickerDialog(activity, this, hour, minute, true)
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        mListener!!.timeChosen(hourOfDay, minute)
    }

    companion object {

        val FRAGMENT_TAG = "timePickerTag"

        fun newInstance(): TimePickerFragment {

            return TimePickerFragment()
        }
    }

}
