/*
 * Binds a list of News items to rows inflated from a layout, keeping a ViewHolder in each row's
 * tag so recycled rows skip the view lookups. A newly inflated row gets its arrow image themed and
 * its image view set to dynamic-height resizing once. Every bind then sets the title from the
 * item's toString, attaches a listener to the image view and hands it the item as its owner.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.News;
import no.welralor.fixit.util.ThemeUtil;

public class NewsListAdapter extends ArrayAdapter<News> {

	public static class ViewHolder {
		public TextView title;
		public StoredImageView image;
	}

	protected int resource;
	protected int textViewResourceId;
	protected LayoutInflater inflater = null;

	public NewsListAdapter(final Context context, final List<News> objects) {
		this(context, R.layout.news_list_item, objects);
	}

	public NewsListAdapter(final Context context, final int resource,
			final List<News> objects) {
		this(context, resource, R.id.list_item_main_text, objects);
	}

	public NewsListAdapter(final Context context, final int resource,
			final int textViewResourceId, final List<News> objects) {
		super(context, resource, textViewResourceId, objects);
		this.resource = resource;
		this.textViewResourceId = textViewResourceId;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;

		// A recycled row is reused only when its tag is this adapter's ViewHolder; any other view
		// passed in is ignored and a fresh row is inflated.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();

		} else {
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it, since the list adds the row itself.
			convertView = inflater.inflate(resource, parent, false);

			holder = new ViewHolder();
			holder.title = (TextView) convertView
					.findViewById(textViewResourceId);
			holder.image = (StoredImageView) convertView
					.findViewById(R.id.list_item_image);
			final ImageView arrow = (ImageView) convertView
					.findViewById(R.id.list_item_arrow);
			// The arrow and image views are optional in the layout and both are null-checked,
			// while the title view must exist because it is written on every bind.
			if (arrow != null) {
				ThemeUtil.themedImageSrc(getContext(), arrow,
						"arrow.png");
			}

			if (holder.image != null) {
				holder.image
						.setResizeType(StoredImageView.ResizeType.DYNAMIC_HEIGHT);
			}

			convertView.setTag(holder);
		}

		if (holder != null) {
			final News item = getItem(position);

			holder.title.setText(item.toString());

			if (holder.image != null) {
				holder.image
						.setStoredImageViewListener(new StoredImageView.StoredImageViewListener() {
							@Override
							public void onImageUpdated(final Bitmap bitmap) {
								super.onImageUpdated(bitmap);
							}

							@Override
							public void onImageDynamicallyResized(
									final int newHeight, final int newWidth) {
								super.onImageDynamicallyResized(newHeight,
										newWidth);
							}
						});
				holder.image.setImageOwner(item);
			}
		}

		return convertView;
	}
}
