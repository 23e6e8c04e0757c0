package no.welralor.fixit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Site;

/**
 * My salons by chain. Site.itemType tells the row: 2 a chain header, 1 a prompt to choose a salon
 * of a chain without one, 3 the only salon of a chain, 0 a salon under its chain's header. Chain
 * headers use a header row and cannot be chosen; the other rows use the given row layout.
 */
public class SalonsListAdapter extends ArrayAdapter<Site> {

    private static final int ITEM_CHOOSE = 1;
    private static final int ITEM_CHAIN = 2;

    private final int rowLayout;
    private final LayoutInflater inflater;

    public SalonsListAdapter(Context context, int rowLayout, ArrayList<Site> sites) {
        super(context, rowLayout, sites);
        this.rowLayout = rowLayout;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).itemType == ITEM_CHAIN ? 1 : 0;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).itemType != ITEM_CHAIN;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Site site = getItem(position);
        if (site.itemType == ITEM_CHAIN) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.salons_list_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.list_header_text)).setText(site.getName());
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
        }
        TextView main = convertView.findViewById(R.id.list_item_main_text);
        main.setText(site.getName());
        TextView sub = convertView.findViewById(R.id.list_item_sub_text);
        if (sub != null) {
            sub.setText(site.getPostArea());
            sub.setVisibility(site.itemType == ITEM_CHOOSE ? View.GONE : View.VISIBLE);
        }
        View checkbox = convertView.findViewById(R.id.list_item_checkbox);
        if (checkbox != null) {
            checkbox.setVisibility(site.itemType == ITEM_CHOOSE ? View.INVISIBLE : View.VISIBLE);
        }
        return convertView;
    }
}
