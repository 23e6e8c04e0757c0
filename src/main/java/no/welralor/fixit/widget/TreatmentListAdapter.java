/*
 * Binds a flat list of treatments to checkable rows and recycles views through ViewHolder tags.
 * Each row can show its plain description inline. showingDescription holds the positions of
 * expanded rows, and getView reads it on every bind so a recycled view gets the right visibility.
 * The info button carries its position as an Integer tag, toggles that entry with an expand or
 * collapse animation, and then forwards the click to infoButtonClickListener when one is set.
 */
package no.welralor.fixit.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import no.welralor.fixit.R;
import no.welralor.fixit.anim.ExpandCollapseAnimation;
import no.welralor.fixit.model.vo.Treatment;

public class TreatmentListAdapter extends ArrayAdapter<Treatment>{
	
	protected int resource;
	/**
	 * Each instance keeps the inflater from the context it was constructed with.
	 */
	protected LayoutInflater inflater;
	protected boolean showDescriptionInline = true;
	/**
	 * Adapter positions of rows whose description is expanded, stored as Integer values.
	 */
	protected ArrayList<Integer> showingDescription = new ArrayList<Integer>();
	protected View.OnClickListener infoButtonClickListener;

	public TreatmentListAdapter(Context context, List<Treatment> objects) {
		// Passes the list to ArrayAdapter, so getItem(position) reads from it.
		super(context, R.layout.treatment_checkable_list_item, R.id.treatment_list_item_name, objects);
		this.resource = R.layout.treatment_checkable_list_item;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			// recycle view does not exist, so create
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();
			
			holder.name = (TextView) convertView.findViewById(R.id.treatment_list_item_name);
			holder.time = (TextView) convertView.findViewById(R.id.treatment_list_item_time_value);
			holder.category = (TextView) convertView.findViewById(R.id.treatment_list_item_category);
			holder.infoButton = (ImageButton) convertView.findViewById(R.id.treatment_list_item_infobutton);
			holder.bought = (ImageView) convertView.findViewById(R.id.treatment_list_item_bought);
			holder.description = (TextView) convertView.findViewById(R.id.treatment_list_item_description);
			
			convertView.setTag(holder);
		}		
		if (holder != null) {
			Treatment t = getItem(position);
			
			//Set text from treatment
			holder.name.setText(t.toString());					//Name of the treatment
			holder.time.setText(t.getMinutes() +" min");	//Number of minutes
			holder.category.setText(t.getCategory());
			holder.description.setText(t.getDescription());
			// Set both ways so a recycled row drops a previous row's expanded state.
			if(showDescriptionInline && showingDescription.contains(position)){
				holder.description.setVisibility(View.VISIBLE);
			} else {
				holder.description.setVisibility(View.GONE);
			}
			
			holder.infoButton.setFocusable(false);
			holder.infoButton.setFocusableInTouchMode(false);
			// Because shouldShowInfoButtonForItem returns false here, this branch hides the button
			// and bought icon for every row of this class.
			if(!(showDescriptionInline || infoButtonClickListener != null) || !shouldShowInfoButtonForItem(t)){
				holder.infoButton.setVisibility(View.GONE);
				//Hide image of bought item if item is not displayed with information button
				holder.bought.setVisibility(View.GONE);
			} else {
				holder.infoButton.setClickable(true);
				// The position is stored as an Integer and read back as one by the click listener.
				holder.infoButton.setTag(position);
				holder.infoButton.setVisibility(View.VISIBLE);
				holder.infoButton.setImageResource(getIcon(t));
				final View dropDown = holder.description;
				
				View.OnClickListener listener = new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final Integer tag = (Integer) v.getTag();
						if(showDescriptionInline) {
							if(showingDescription.contains(Integer.valueOf(tag))){
								ExpandCollapseAnimation a = new ExpandCollapseAnimation(dropDown, 200);
								dropDown.startAnimation(a);
								a.setAnimationListener(new Animation.AnimationListener() {
									
									@Override
									public void onAnimationStart(Animation animation) {
										
									}
									
									@Override
									public void onAnimationRepeat(Animation animation) {
										
									}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										// The entry is removed only after the collapse ends,
										// posted to run after the current callback, so the
										// description stays listed while it animates.
										new Handler().post(new Runnable() {
											
											@Override
											public void run() {
												// tag is an Integer, so remove(Object) is chosen:
												// tag 5 removes the value 5, not the element at
												// index 5.
												showingDescription.remove(tag);
												
											}
										});
									}
								});
							} else {
								Treatment t = getItem(tag);
								// Only a non-empty description expands, so empty rows never enter
								// showingDescription.
								if(t.getDescription() != null && t.getDescription().length() > 0){
									showingDescription.add(tag);
									ExpandCollapseAnimation.setHeightForWrapContent((Activity)dropDown.getContext(), dropDown);
									ExpandCollapseAnimation a = new ExpandCollapseAnimation(dropDown, 200);
									dropDown.startAnimation(a);
								}
							}
						}
						if (infoButtonClickListener != null) {
							infoButtonClickListener.onClick(v);
						}
					}
				};
				holder.infoButton.setOnClickListener(listener);
				if (!t.isHasBought()) {
					holder.bought.setVisibility(View.GONE);
				} else {
					holder.bought.setVisibility(View.VISIBLE);
				}
			}
		}		
		return convertView;
	}
	
	public static class ViewHolder{
		public TextView name;
		public TextView time;
		public TextView category;
		public TextView description;
		public ImageButton infoButton;
		public ImageView bought;
	}

	public View.OnClickListener getInfoButtonClickListener() {
		return infoButtonClickListener;
	}

	public void setInfoButtonClickListener(
			View.OnClickListener infoButtonClickListener) {
		this.infoButtonClickListener = infoButtonClickListener;
	}
	
	public int getIcon(Treatment t){
		// Applies the same non-empty check as expansion, so the info icon appears only for rows
		// whose description can expand.
		if(t.getDescription() != null && t.getDescription().length() > 0){
			return R.drawable.ic_info_new;
		}
		return 0;
	}
	
	public boolean shouldShowInfoButtonForItem(Treatment t){
		// Returns false here, so getView hides the info button for every row.
		return false;
	}

}
