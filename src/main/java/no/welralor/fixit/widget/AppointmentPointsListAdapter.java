/*
 * Fills each points-history row from one Appointment: the date and site on the main line, and a
 * formatted bonus summary on the sub line.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.util.DateUtil;

/**
 * One row an appointment with the bonus points it earned and used, and the points left after it.
 */
public class AppointmentPointsListAdapter extends ArrayAdapter<Appointment> {

    private final LayoutInflater inflater;

    public AppointmentPointsListAdapter(Context context, ArrayList<Appointment> appointments) {
        super(context, R.layout.appointment_points_list_item, appointments);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated only when the list has no row to reuse; every text is set on each call, so
            // a reused row takes the new appointment's values.
            convertView = inflater.inflate(R.layout.appointment_points_list_item, parent, false);
        }
        // The sub line fills the appointment_points_row string with earned, used and points left,
        // in that order, so the string's placeholders must match that order.
        Appointment appointment = getItem(position);
        // The date pattern is day, month name and year, and a null date becomes empty. Without a
        // site the " – name" part is dropped, so a row with neither shows an empty main line.
        String date = appointment.getDate() == null ? "" : DateUtil.getDateShort("d. MMMM yyyy", appointment.getDate());
        String site = appointment.site != null ? " – " + appointment.site.getName() : "";
        ((TextView) convertView.findViewById(R.id.list_item_main_text)).setText(date + site);
        ((TextView) convertView.findViewById(R.id.list_item_sub_text)).setText(getContext().getString(
                R.string.appointment_points_row, appointment.getBonusEarned(), appointment.getBonusUsed(), appointment.getPointsLeft()));
        return convertView;
    }
}
