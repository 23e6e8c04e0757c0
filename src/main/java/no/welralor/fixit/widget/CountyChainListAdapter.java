/*
 * Feeds an ExpandableListView with counties as groups and each county's chains as children. It
 * reads both directly from the list passed to the constructor, which it holds without copying.
 * Group rows show the county name, its salon count and an arrow whose selected state follows
 * expansion. Child rows show the chain's toString text, with the checkbox of their layout hidden.
 * Each row kind caches its views in a holder stored as the view's tag.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Chain;
import no.welralor.fixit.model.vo.County;

public class CountyChainListAdapter extends BaseExpandableListAdapter {
	protected ArrayList<County> counties;
	protected int resource;
	/**
	 * Set by the constructor from the given context, so each instance uses its own inflater.
	 */
	protected LayoutInflater inflater = null;
	float density = 1;
	
	public CountyChainListAdapter(Context context, ArrayList<County> counties) {
		this.counties = counties;
		resource = R.layout.list_item_categorized_checkable;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Reads the county's public chains list; a position outside either list throws from
		// ArrayList.get.
		return counties.get(groupPosition).chains.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, matching hasStableIds only while the county and chain lists
		// stay unchanged.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The tag check makes sure a view is rebound only if it carries a child holder; any other
		// view, or none, is replaced by a fresh inflation.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflater.inflate(resource, parent, false);

			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.list_item_main_text);
			// The checkbox is hidden once at inflation; reused views keep that state, so the else
			// branch doesn't repeat it.
			convertView.findViewById(R.id.list_item_checkbox).setVisibility(View.GONE);
			convertView.setTag(holder);
	        convertView.setFocusableInTouchMode(false);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			County county = (County) getGroup(groupPosition);
			Chain chain = (Chain) getChild(groupPosition, childPosition);

			holder.name.setText(chain.toString());
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return counties.get(groupPosition).chains.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return counties.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return counties.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder holder = null;

		// As with child rows, a view whose tag is not a group holder is inflated anew rather than
		// cast.
		if (convertView == null || !(convertView.getTag() instanceof GroupViewHolder)) {
			convertView = inflater.inflate(R.layout.list_group_count_right, parent, false);
			convertView.findViewById(R.id.list_item_arrow).setVisibility(View.GONE);

			holder = new GroupViewHolder();
			holder.arrow = convertView.findViewById(R.id.list_item_arrow);
			holder.name = (TextView) convertView.findViewById(R.id.list_item_main_text);
			holder.count = (TextView) convertView.findViewById(R.id.list_item_sub_text);
			convertView.setTag(holder);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		else {
			holder = (GroupViewHolder) convertView.getTag();
		}
		
		if (holder != null) {
			// The arrow's selected state mirrors isExpanded and is reset on every bind, so a
			// reused row never keeps the state of another county.
			holder.arrow.setSelected(isExpanded);
			County county = (County) getGroup(groupPosition);
			holder.name.setText(county.getName());
			// Appending "" turns the int into a string, e.g. 12 becomes "12"; setText with a bare
			// int would instead look it up as a string resource id.
			holder.count.setText(county.getSalonCount() + "");
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets child taps reach the list's child click listener.
		return true;
	}
	
	public static class ViewHolder {
		public TextView name;
	}
	
	public static class GroupViewHolder {
		public View arrow;
		public TextView name;
		public TextView count;
	}
}
