/*
 * Binds each Appointment to a recycled row with three parts: a long weekday-and-time line, a place
 * line, and a status badge that is shown only when there is status text.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.text.TextUtils;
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
 * One row an appointment: its date and time, the salon (and the employee when the appointment is
 * locked on one), and its status on the status colour.
 */
public class AppointmentListAdapter extends ArrayAdapter<Appointment> {

    private final LayoutInflater inflater;

    public AppointmentListAdapter(Context context, ArrayList<Appointment> appointments) {
        super(context, R.layout.appointment_list_item, appointments);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are reused, so a recycled view still holds the previous appointment's texts and
        // visibility; every field below is therefore set on each call, including the status view's
        // visibility.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appointment_list_item, parent, false);
        }
        Appointment appointment = getItem(position);

        TextView date = convertView.findViewById(R.id.list_item_main_text);
        // A null date leaves the line empty instead of going to DateUtil; the pattern gives
        // weekday, day, month name and the literal 'kl' before hour.minute.
        date.setText(appointment.getDate() == null ? "" : DateUtil.getDateShort("EEEE d. MMMM 'kl' HH.mm", appointment.getDate()));

        // With no site the text starts empty, so a locked appointment without a site shows only "
        // hos " and the first name.
        String where = appointment.site != null ? appointment.site.getName() : "";
        if (appointment.isLockedOnEmployee() && !TextUtils.isEmpty(appointment.getEmployeeFirstName())) {
            where += " hos " + appointment.getEmployeeFirstName();
        }
        ((TextView) convertView.findViewById(R.id.list_item_sub_text)).setText(where);

        TextView status = convertView.findViewById(R.id.appointment_list_item_status);
        String statusText = appointment.getStatusText();
        status.setText(statusText);
        // The badge is hidden when the status text is null or empty. The background is set only
        // for a badge that is shown, so a hidden recycled badge keeps its old background while it
        // is GONE.
        status.setVisibility(TextUtils.isEmpty(statusText) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(statusText)) {
            status.setBackgroundResource(appointment.getStatusBackgroundResource());
        }
        return convertView;
    }
}
