/*
 * Binds a list of Site objects to reusable row views, keeping each row's child views in a
 * ViewHolder stored as the view's tag so that recycled rows skip the findViewById lookups. The
 * public fields iconResourceId and showPostArea are read on every getView call, so changing them
 * affects rows bound afterwards. An enabled row shows its distance and/or post area plus a
 * checkbox. A disabled row hides both and shows the unavailable label.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Site;
import no.welralor.fixit.util.ThemeUtil;

public class SiteListAdapter extends ArrayAdapter<Site> {
    /**
     * Kept here because getView inflates rows itself rather than through the superclass, so it
     * needs the layout and the id of the name view.
     */
    protected LayoutInflater inflater = null;
    protected int resource = 0;
    protected int textViewResourceId = 0;

    /**
     * Drawable resource for each row's icon view; 0 hides the icon.
     */
    public int iconResourceId = 0;
    /**
     * When true and a site has a post area, the post area is shown above the formatted distance,
     * on two lines if both exist.
     */
    public boolean showPostArea = false;

    /**
     * Defaults to the checkable site row layout.
     */
    public SiteListAdapter(Context context, List<Site> sites) {
        this(context, R.layout.site_checkable_list_item, sites);
    }

    /**
     * Uses list_item_main_text as the id of the name view in the given layout.
     */
    public SiteListAdapter(Context context, int layoutResourceId, List<Site> sites) {
        this(context, layoutResourceId, R.id.list_item_main_text, sites);
    }

    
    public SiteListAdapter(Context context, int resource, int textViewResourceId, List<Site> objects) {
        super(context, resource, textViewResourceId, objects);

        this.resource = resource;
        this.textViewResourceId = textViewResourceId;
        inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // Checks the tag type rather than only null, so a recycled view without a ViewHolder tag
        // is re-inflated instead of failing the cast.
        if(convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = inflater.inflate(this.resource, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(this.textViewResourceId);
            // Any of these lookups returns null if the layout lacks that id; unavailable,
            // checkbox, image and icon are null-checked before use.
            holder.distance = (TextView) convertView.findViewById(R.id.list_item_sub_text);
            holder.unavailable = (TextView) convertView.findViewById(R.id.site_list_item_unavailable);
            holder.image = (StoredImageView) convertView.findViewById(R.id.list_item_image);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.list_item_checkbox);
            
            ImageView arrow = (ImageView) convertView.findViewById(R.id.list_item_arrow);
            // The arrow is themed once at inflation, since recycled rows keep it.
            if(arrow != null) ThemeUtil.themedImageSrc(getContext(), arrow, "arrow.png");
            
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            
            convertView.setTag(holder);
        }

        if (holder != null) {
            Site site = getItem(position);
            holder.name.setText(site.toString());
            
            // Availability UI is only touched when the layout has both the unavailable label and a
            // checkbox.
            if(holder.unavailable != null && holder.checkbox != null) {
                if (isEnabled(position)) {
                    // The sub text appears for a positive distance or for a post area that should
                    // be shown; for example, distance 0 with showPostArea false hides it.
                    if(site.distance > 0 || (showPostArea && site.getPostArea() != null)) {
                        holder.distance.setVisibility(View.VISIBLE);
                        String postArea = site.getPostArea();
                        String distance = site.getFormattedDistance();
                        
                        // Reset to a single line on each bind because a recycled row may have been
                        // switched to multi-line below.
                        holder.distance.setSingleLine(true);
                        String holderText = "";
                        if(showPostArea && postArea != null) {
                            holderText = postArea;
                            
                            if(distance != null) {
                                holder.distance.setSingleLine(false);
                                holderText += "\n" + distance;
                            }
                        } else {
                            holderText = distance;
                        }
                        holder.distance.setText(holderText);
                    } else {
                        holder.distance.setVisibility(View.GONE);
                    }

                    // Enabled rows swap the unavailable label for the checkbox; the else branch
                    // does the reverse and also hides the sub text.
                    holder.unavailable.setVisibility(View.GONE);
                    holder.checkbox.setVisibility(View.VISIBLE);
                } else {
                    holder.distance.setVisibility(View.GONE);
                    holder.unavailable.setVisibility(View.VISIBLE);
                    holder.checkbox.setVisibility(View.GONE);
                }
            }
            
            // Hands the Site to the image view as the owner of the picture to show.
            if(holder.image != null) holder.image.setImageOwner(site);

            if(holder.icon != null) {
                if(iconResourceId != 0) {
                    holder.icon.setImageResource(this.iconResourceId);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }


    /**
     * Holds a row's child views; any field can be null when the layout lacks that id.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView distance;
        public TextView unavailable;
        public StoredImageView image;
        public ImageView icon;
        public CheckBox checkbox;
    }

}
