/*
 * Lists counties in a checkable row layout, showing each county's toString text and a pluralized
 * salon count, with both text views cached in a holder kept on the row's tag.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.County;

public class CountyListAdapter extends ArrayAdapter<County> {
    protected LayoutInflater inflater = null;

    public CountyListAdapter(Context context, List<County> objects) {
        // The base class uses this layout and text id for views it builds itself, such as
        // drop-down rows; getView below inflates its own.
        super(context, R.layout.list_item_checkable_subtext, R.id.list_item_main_text, objects);

        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflater.inflate(R.layout.list_item_checkable_subtext, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.list_item_main_text);
			holder.count = (TextView) convertView.findViewById(R.id.list_item_sub_text);
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			County item = getItem(position);
			holder.name.setText(item.toString());
			
			int count = item.getSalonCount();
			// The count is passed twice: once to choose the plural form, once as the format
			// argument, so 1 and 5 can give different wording.
			holder.count.setText(getContext().getResources().getQuantityString(R.plurals.register_county_chain_count, count, count));
		}
		
		return convertView;
	}
	
	public static class ViewHolder {
		public TextView name;
		public TextView count;
	}

}
