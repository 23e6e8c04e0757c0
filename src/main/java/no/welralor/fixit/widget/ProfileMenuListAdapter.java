/*
 * Shows one fixed header view at position 0, followed by the items list shifted down by one. The
 * header is inflated once in the constructor and returned on every call. Its child views are
 * public fields that the owning screen fills. Two view types keep the list from handing the header
 * back as convertView for a menu row.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.R;

/**
 * The profile menu: a header row with the customer's photo, name, mobile and visit box, then one
 * row a menu item with its title and value. The header cannot be clicked; its views are public so
 * the screen can fill them.
 */
public class ProfileMenuListAdapter extends BaseAdapter {

    /**
     * Data for one menu row. activity and isCustomerUpdate are carried for the caller; only title
     * and value are shown here.
     */
    public static class ProfileMenuListItem {
        public Class<?> activity;
        public String title;
        public boolean isCustomerUpdate;
        public String value;

        public ProfileMenuListItem(Class<?> activity, String title, boolean isCustomerUpdate) {
            this(activity, title, isCustomerUpdate, null);
        }

        public ProfileMenuListItem(Class<?> activity, String title, boolean isCustomerUpdate, String value) {
            this.activity = activity;
            this.title = title;
            this.isCustomerUpdate = isCustomerUpdate;
            this.value = value;
        }
    }

    private final LayoutInflater inflater;
    /**
     * Kept by reference, so later changes show up after notifyDataSetChanged.
     */
    private final ArrayList<ProfileMenuListItem> items;
    private final View header;

    public ImageView profileIcon;
    public TextView profileNameTv;
    public TextView profileMobTv;
    public View cartLayout;
    public TextView cartTitleTv;

    public ProfileMenuListAdapter(Context context, ArrayList<ProfileMenuListItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
        header = inflater.inflate(R.layout.profile_menu_list_header, null);
        profileIcon = header.findViewById(R.id.profile_menu_header_icon);
        profileNameTv = header.findViewById(R.id.profile_menu_header_name);
        profileMobTv = header.findViewById(R.id.profile_menu_header_mobile);
        cartLayout = header.findViewById(R.id.profile_menu_header_cart);
        cartTitleTv = header.findViewById(R.id.profile_menu_header_cart_title);
    }

    @Override
    public int getCount() {
        // One more than the item count, for the header, so an empty list still shows the header.
        return items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // The header has no item, so callers get null at 0. Position 3 maps to items index 2.
        return position == 0 ? null : items.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a menu row, matching the count of 2.
        return position == 0 ? 0 : 1;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled, this keeps the header from being clicked or selected.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position != 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position == 0) {
            // The same instance is returned each time, and convertView is ignored for it.
            return header;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_menu_list_item, parent, false);
        }
        ProfileMenuListItem item = items.get(position - 1);
        ((TextView) convertView.findViewById(R.id.list_item_main_text)).setText(item.title);
        TextView value = convertView.findViewById(R.id.list_item_sub_text);
        value.setText(item.value);
        // Only null hides the value; an empty string keeps an empty visible line.
        value.setVisibility(item.value == null ? View.GONE : View.VISIBLE);
        return convertView;
    }
}
