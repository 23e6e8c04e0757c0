/*
 * Binds Employee objects to list rows, each showing a name, an optional title and an image, and
 * lets the whole list be enabled or disabled at once. The shorter constructors chain down to the
 * four-argument one, defaulting to the selectable image layout and the main text id. getView
 * inflates a row, caches its child views in a ViewHolder tag, and reuses that holder for recycled
 * rows.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Employee;
import no.welralor.fixit.util.ThemeUtil;

public class EmployeeListAdapter extends ArrayAdapter<Employee> {

	protected boolean		 enabled = true;

	protected int			 textViewResourceId;
	protected int			 resource;

	protected LayoutInflater inflater = null;

	public EmployeeListAdapter(Context context, int resource, int textViewResourceId, List<Employee> objects) {
		super(context, resource, textViewResourceId, objects);

		this.resource = resource;
		this.textViewResourceId = textViewResourceId;

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public EmployeeListAdapter(Context context, List<Employee> employees) {
		this(context, employees, true);
	}

	public EmployeeListAdapter(Context context, List<Employee> employees, boolean selectable) {
		this(context, selectable ? R.layout.list_item_checkable_image : R.layout.list_item_image, employees);
	}

	public EmployeeListAdapter(Context context, int resource, List<Employee> employees) {
		this(context, resource, R.id.list_item_main_text, employees);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// A recycled view whose tag is not a ViewHolder gets a fresh inflation rather than a
		// failing cast.
		if (convertView == null || !(convertView.getTag() instanceof ViewHolder)) {
			convertView = inflater.inflate(resource, parent, false);

			viewHolder = new ViewHolder();

			viewHolder.name = (TextView) convertView.findViewById(R.id.list_item_main_text);
			viewHolder.title = (TextView) convertView.findViewById(R.id.list_item_sub_text);
			viewHolder.image = (StoredImageView) convertView.findViewById(R.id.list_item_image);

			ImageView arrow = (ImageView) convertView.findViewById(R.id.list_item_arrow);
			// The arrow is themed once, at inflation, and recycled rows keep it.
			if (arrow != null) ThemeUtil.themedImageSrc(getContext(), arrow, "arrow.png");

			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (viewHolder != null) {
			Employee employee = getItem(position);

			// name is used without a null check, so the layout must contain list_item_main_text;
			// title and image are optional.
			viewHolder.name.setText(employee.toString());
			if (viewHolder.image != null) viewHolder.image.setImageOwner(employee);

			if (viewHolder.title != null) {
				// A null or empty title is hidden with GONE so it takes no space. A recycled row
				// whose title was hidden is made visible again here.
				if (employee.getTitle() != null && employee.getTitle().length() > 0) {
					viewHolder.title.setVisibility(View.VISIBLE);
					viewHolder.title.setText(employee.getTitle());
				}
				else {
					viewHolder.title.setVisibility(View.GONE);
				}

			}
		}

		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// One flag covers every row, so this answer matches isEnabled for all positions.
		return enabled;
	}

	@Override
	public boolean isEnabled(int position) {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public static class ViewHolder {
		public TextView	   name;
		public TextView	   title;
		public StoredImageView image;
	}

}
