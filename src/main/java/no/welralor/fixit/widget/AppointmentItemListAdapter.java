/*
 * Adapter that fills appointment_item_list_item rows from Appointment.Item objects, reusing a
 * recycled row when the list passes one in. getView builds the name and value texts from the
 * item's type, amount, price and minutes. It hides the value and currency views when their text is
 * empty. The info button follows isEnabled for each position. isHistory is read on every getView
 * call.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.util.NumberUtil;

/**
 * The rows of an appointment or booking: section headers (Item.TYPE_HEADER) in bold, items with
 * their price or treatment time, and footers such as the estimated time or the sum. In history a
 * bonus withdrawal also shows the points used. Rows cannot be clicked unless a subclass says so;
 * a clickable row shows its info button.
 */
public class AppointmentItemListAdapter extends ArrayAdapter<Appointment.Item> {

    /**
     * Set it before the rows are drawn, or call notifyDataSetChanged afterwards, for the bonus
     * note to appear.
     */
    public boolean isHistory = false;

    private final LayoutInflater inflater;

    public AppointmentItemListAdapter(Context context, ArrayList<Appointment.Item> items) {
        // ArrayAdapter keeps this layout and text id, but getView below inflates and fills each
        // row itself.
        super(context, R.layout.appointment_item_list_item, R.id.list_item_main_text, items);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts and visibility, so every view below is set on each
        // call, including the GONE cases.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.appointment_item_list_item, parent, false);
        }
        Appointment.Item item = getItem(position);
        TextView name = convertView.findViewById(R.id.list_item_main_text);
        TextView value = convertView.findViewById(R.id.list_item_sub_text);
        TextView currency = convertView.findViewById(R.id.list_item_currency_text);

        boolean header = item.type == Appointment.Item.TYPE_HEADER;
        String nameText = item.getName();
        // Only regular items with an amount above 1 get a count: amount 3 of "Wash" shows "3
        // Wash", amount 1 shows the name alone, and headers and donations never get one.
        if (!header && !item.isDonation && item.getAmount() > 1) {
            nameText = item.getAmount() + " " + nameText;
        }
        String valueText = "";
        String currencyText = "";
        if (!header) {
            // A price takes precedence over minutes: an item with both shows only the price, with
            // "kr" in the currency view. An item with neither, or with zero minutes, shows no
            // value.
            if (item.getPrice() != null) {
                valueText = NumberUtil.getFormattedCurrency(item.getPrice(), true, false);
                currencyText = "kr";
            } else if (item.getMinutes() > 0) {
                valueText = item.getFormattedMinutes();
            }
            if (isHistory && item.isBonusWithdrawal()) {
                // The note goes on a new line after any count prefix, for example "2 Wash"
                // followed by "(bonusuttak: 50p)".
                nameText += "\n(bonusuttak: " + item.getBonusUsed() + "p)";
            }
        }
        name.setText(nameText);
        name.setTypeface(null, header ? Typeface.BOLD : Typeface.NORMAL);
        value.setText(valueText);
        value.setVisibility(TextUtils.isEmpty(valueText) ? View.GONE : View.VISIBLE);
        currency.setText(currencyText);
        currency.setVisibility(TextUtils.isEmpty(currencyText) ? View.GONE : View.VISIBLE);

        // Tied to isEnabled, so a subclass that enables rows gets the button without overriding
        // getView.
        convertView.findViewById(R.id.list_item_infobutton).setVisibility(isEnabled(position) ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.list_item_separator).setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row, which lets a subclass
        // enable only some rows.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }
}
