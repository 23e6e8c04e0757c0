/*
 * Feeds an expandable list in which each group is a treatment category and each child is a
 * recommendation, an info text (a treatment with no ID) or a checkable treatment. When a category
 * carries a recommendation, child positions are shifted by one, and getChildrenCount, getChild and
 * the cross-category check loop all keep that offset. Checkbox and info-button listeners find
 * their row again by parsing a "group_child" tag string, and the same string keys
 * showingDescription for rows whose inline description is expanded. Checking a treatment also
 * checks every row with the same treatment ID in other categories, and getSelectedTreatments later
 * merges those duplicates by ID.
 */
package no.welralor.fixit.widget;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.anim.ExpandCollapseAnimation;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.Treatment;
import no.welralor.fixit.util.DateUtil;
import no.welralor.fixit.util.ThemeUtil;

/**
 * 
 * Categories of treatments.
 * 
 */
public class TreatmentCategoryListAdapter extends BaseExpandableListAdapter {

	/**
	 * Values returned by getChildType; they run from 0 to 2 and must stay below getChildTypeCount
	 * so the list can keep a separate recycle pool per type.
	 */
	protected static final int CHILD_TYPE_TREATMENT = 0;
	protected static final int CHILD_TYPE_INFO = 1;
	protected static final int CHILD_TYPE_RECOMMENDATION = 2;
	
	/**
	 * Layout for checkable treatment rows, recycled through ViewHolder; recommendationResource is
	 * inflated anew for every recommendation row.
	 */
	protected int resource;
	protected int recommendationResource;
	/**
	 * Each instance keeps the inflater from the context it was constructed with.
	 */
	protected LayoutInflater inflater;
	/**
	 * When true, the info button expands the description inside the row, and the button may show
	 * even with no infoButtonClickListener set.
	 */
	protected boolean showDescriptionInline = true;
	/**
	 * Keys of rows whose inline description is expanded: group and child position joined by an
	 * underscore, e.g. "1_3", with child positions counted after the recommendation offset.
	 */
	public ArrayList<String> showingDescription = new ArrayList<String>();
	public boolean showPrice;
	protected View.OnClickListener infoButtonClickListener;
	/**
	 * Shared Picasso instance handed to each recommendation image view.
	 */
	private final Picasso picassoInstance;

	/**
	 * Read by every position lookup and walked in full by the check listener and
	 * getSelectedTreatments.
	 */
	private final ArrayList<Treatment.Category> categories;

	public TreatmentCategoryListAdapter(Context context, ArrayList<Treatment.Category> categories, boolean showPrice) {
		this.resource = R.layout.treatment_categorized_checkable_list_item;
		this.recommendationResource = R.layout.recommendation_list_item;
		this.showPrice = showPrice;
		this.categories = categories;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picassoInstance = Picasso.get();
	}
	
	@Override
	public int getChildrenCount(int groupPosition) {
		final int size = categories.get(groupPosition).treatments.size();
		// A recommendation adds one extra child, e.g. 4 treatments plus a recommendation give 5
		// children.
		return categories.get(groupPosition).recommendation != null ? size + 1 : size;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		final Treatment.Category category = (Treatment.Category) getGroup(groupPosition);
		// With a recommendation, child 0 is the recommendation and child 3 maps to
		// treatments.get(2); without one, positions map directly.
		return category.recommendation != null ? childPosition == 0 ? category.recommendation : category.treatments.get(childPosition - 1) : category.treatments.get(childPosition);
	}

	@Override
	public int getChildTypeCount() {
		//There are three types of children: 
		// - treatments categorized
		// - treatments without id (info text)
		// - recommendation 
		return 3;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// Recommendation is tested first because it is not a Treatment and the cast below would
		// fail.
		final Object object = getChild(groupPosition, childPosition);
		if (object instanceof Recommendation) {
			return CHILD_TYPE_RECOMMENDATION;
		}
		final Treatment t = (Treatment) object;
		if (t.getTreatmentID() == null) {
			return CHILD_TYPE_INFO;
		}
		return CHILD_TYPE_TREATMENT;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final Treatment.Category category = (Treatment.Category) getGroup(groupPosition);
		final Object object = getChild(groupPosition, childPosition);
		// Recommendation rows ignore convertView and build a fresh view every time.
		if (object instanceof Recommendation) {
			final Recommendation recommendation = (Recommendation) object;
			final View v = inflater.inflate(recommendationResource, parent, false);
			final TextView recommendationTextView = (TextView) v.findViewById(R.id.recommendationTextView);
			recommendationTextView.setText(recommendation.getRecommendationText());
			final TextView recommendationSignatureTextView = (TextView) v.findViewById(R.id.recommendationSignature);
			// The date part, with its leading comma, is added only when a registered date exists;
			// otherwise the signature ends after the department name.
			final String date = recommendation.getRegisteredDate() != null ? ", " + DateUtil.getDateShortLowerCase("d. MMM yyyy", recommendation.getRegisteredDate()) : "";
			recommendationSignatureTextView.setText("\u2013 " + recommendation.getEmployeeFirstName() + ", " + recommendation.getDepartmentName() + date);
			v.setOnClickListener(null);
			final PicassoImageView customerImagePicassoImageView = (PicassoImageView) v.findViewById(PicassoImageView.ID);
			customerImagePicassoImageView.loadImage(recommendation.getImageUrl(), picassoInstance);
			return v;
		}
		final Treatment t = (Treatment) object;

		int type = getChildType(groupPosition, childPosition);
		if (CHILD_TYPE_INFO == type) {
			// Info rows are also inflated fresh; the layout root itself is the TextView, and the
			// description is rendered as HTML.
			View v = inflater.inflate(R.layout.treatment_list_item_info, parent, false);
			TextView textView = (TextView) v; 
			if (textView != null) textView.setText(Html.fromHtml(t.getDescription()));
			return v;
		} 
		final ViewHolder holder;
		// Only views tagged with a ViewHolder are reused, since recommendation and info views
		// carry no holder.
		if (convertView != null && convertView.getTag() instanceof ViewHolder) {
			holder = (ViewHolder) convertView.getTag(); 
		} else {
			convertView = inflater.inflate(resource, parent, false);
			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.treatment_list_item_name);
			holder.category = (TextView) convertView.findViewById(R.id.treatment_list_item_category);
			holder.time = (TextView) convertView.findViewById(R.id.treatment_list_item_time_value);
			holder.infoButton = (ImageButton) convertView.findViewById(R.id.treatment_list_item_infobutton);
			holder.bought = (ImageView) convertView.findViewById(R.id.treatment_list_item_bought);
			holder.description = (TextView) convertView.findViewById(R.id.treatment_list_item_description);

			convertView.setTag(holder);
			convertView.setFocusableInTouchMode(false);
		}		
		if (holder != null) {
			// The checked state is looked up by the shifted child position, the same index the
			// listener passes to check.
			final boolean isChecked = category.isChecked(childPosition);
			final CheckableRelativeLayout container = (CheckableRelativeLayout) convertView.findViewById(R.id.treatment_list_item_content_container);
			InertCheckBox checkBox = (InertCheckBox) container.findViewById(R.id.treatment_list_item_checkbox);
			final int finalChildPosition = childPosition;
			final int finalGroupPosition = groupPosition;
			// The listener reads this tag rather than captured values; for group 2, child 3 the
			// tag is "2_3" and is split back into 2 and 3.
			checkBox.setTag(finalGroupPosition + "_" + finalChildPosition);
			checkBox.setOnCheckedChangeListener((buttonView, isThisItemChecked) -> {
				final String[] tokens = ((String) buttonView.getTag()).split("_");
				final int firstIndex = Integer.parseInt(tokens[0]);
				final int secondIndex = Integer.parseInt(tokens[1]);
				((Treatment.Category) getGroup(firstIndex)).check(secondIndex, isThisItemChecked);

				// Check or uncheck the same treatment in every category it appears in
				final Object thisObject = getChild(firstIndex, secondIndex);
				if (thisObject instanceof Treatment) {
					final Treatment thisTreatment = (Treatment) thisObject;
					final ArrayList<Treatment.Category> categories = TreatmentCategoryListAdapter.this.categories;
					for (Treatment.Category catObject : categories) {
						// Starts at 1 when the category has a recommendation so the index matches
						// the child position that check expects.
						int index = catObject.recommendation != null ? 1 : 0; 
						for (Object treatmentObject : catObject.treatments) {
							Treatment treatmentInOtherCategory = (Treatment) treatmentObject;
							// Treatments with a null ID are never matched, so info rows are not
							// checked by this loop.
							if (treatmentInOtherCategory.getTreatmentID() != null 
									&& treatmentInOtherCategory.getTreatmentID().equals(thisTreatment.getTreatmentID())) {
								catObject.check(index, isThisItemChecked);
							}
							index++;
						}
					}
				}
			});
			container.setChecked(isChecked);

			if (t.getTreatmentID() == null) {
				container.setVisibility(View.GONE);
				holder.description.setVisibility(View.VISIBLE);
				holder.description.setText(Html.fromHtml(t.getDescription()));
				holder.description.setGravity(Gravity.CENTER);
			} else {
				container.setVisibility(View.VISIBLE);
				holder.description.setGravity(Gravity.LEFT);
				// Visibility is set in both branches because a recycled view may still show the
				// previous row's state.
				holder.description.setText(t.getDescriptionWithPrice(showPrice));
				if(showDescriptionInline && showingDescription.contains(finalGroupPosition + "_" + finalChildPosition)){
					holder.description.setVisibility(View.VISIBLE);
				} else {
					holder.description.setVisibility(View.GONE);
				}
			}

			//Set text from treatment
			holder.name.setText(t.toString());                //Name of the treatment
			
			// The category label is shown only in favourite, popular and recommended groups.
			if (category.favouriteCategory || category.popularCategory || category.recommendedCategory) {
				holder.category.setVisibility(View.VISIBLE);
				holder.category.setText(t.getCategory());
			} else {
				holder.category.setVisibility(View.GONE);
			}
			holder.time.setText(t.getMinutes() +" min");    //Number of minutes

			holder.infoButton.setFocusable(false);
			holder.infoButton.setFocusableInTouchMode(false);
			// The button and bought icon are hidden when neither inline descriptions nor a click
			// listener are active, or when shouldShowInfoButtonForItem is false.
			if(!(showDescriptionInline || infoButtonClickListener != null) || !shouldShowInfoButtonForItem(t)){
				holder.infoButton.setVisibility(View.GONE);
				//Hide image of bought item if item is not displayed with information button
				holder.bought.setVisibility(View.GONE);
			} else {
				holder.infoButton.setClickable(true);
				// Same "group_child" key as the checkbox, used below to look up
				// showingDescription.
				holder.infoButton.setTag(finalGroupPosition + "_" + finalChildPosition);
				holder.infoButton.setVisibility(View.VISIBLE);
				holder.infoButton.setImageResource(getIcon(t));
				final View dropDown = holder.description;

				holder.infoButton.setOnClickListener(v -> {
					String tag = (String) v.getTag();
					if(showDescriptionInline) {
						if(showingDescription.contains(tag)){
							// The key is removed before collapsing so a rebind during or after the
							// animation keeps the description hidden.
							showingDescription.remove(tag);
							Animation a = new ExpandCollapseAnimation(dropDown, 200);
							dropDown.startAnimation(a);
						} else {
							String[] tokens = tag.split("_");
							String description = ((Treatment) getChild(Integer.parseInt(tokens[0]), Integer.parseInt(tokens[1])))
									.getDescriptionWithPrice(showPrice);
							// Only a non-empty description is expanded, so empty rows never enter
							// showingDescription.
							if(description != null && description.length() > 0){
								showingDescription.add(tag);
								// Measures the wrap-content height before expanding; the view's
								// context must be an Activity for this cast.
								ExpandCollapseAnimation.setHeightForWrapContent((Activity)dropDown.getContext(), dropDown);
								Animation a = new ExpandCollapseAnimation(dropDown, 200);
								dropDown.startAnimation(a);
							}
						}
					}
					// The external listener runs after the inline toggle and gets the button,
					// whose tag holds the row key.
					if (infoButtonClickListener != null) {
						infoButtonClickListener.onClick(v);
					}
				});

				if (!t.isHasBought()) {
					holder.bought.setVisibility(View.GONE);
				} else {
					holder.bought.setVisibility(View.VISIBLE);
				}
			}
		}		
		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return categories.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return categories.size();
	}


	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		// The last group, when flagged for extra text, becomes a plain TextView with no
		// GroupViewHolder tag, so the check below never reuses it as a header.
		if (groupPosition == getGroupCount()-1 && categories.get(groupPosition).extraTextTreatmentsCategory) {
			TextView tv = (TextView) inflater.inflate(R.layout.booking_treatment_categorized_extratexttreatments, parent, false);
			tv.setText(categories.get(groupPosition).extraTextTreatments);
			tv.setFocusable(false);
			tv.setClickable(true);
			return tv;
		}
		final GroupViewHolder holder;

		if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
			holder = (GroupViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.treatment_category_list_item, parent, false);
			holder = new GroupViewHolder();
			holder.arrow = convertView.findViewById(R.id.treatment_category_list_item_arrow);
			holder.name = (TextView) convertView.findViewById(R.id.treatment_category_list_item_name);
			holder.count = (TextView) convertView.findViewById(R.id.treatment_category_list_item_count);

			// The badge background is themed once per inflated header, not on each bind.
			ThemeUtil.themedBackground(FixITCoreApplication.getApp(),holder.count, "option_selected.png");

			convertView.setTag(holder);
			holder.arrow.setVisibility(View.VISIBLE);
		}
		if (holder  != null) {
			holder.arrow.setSelected(isExpanded);
			Treatment.Category cat = (Treatment.Category) getGroup(groupPosition);
			holder.name.setText(cat.name);
			// The badge shows how many entries the category has checked; INVISIBLE keeps its space
			// in the layout.
			int count = cat.checked.size();
			if (count > 0) {
				holder.count.setText(count+"");
				holder.count.setVisibility(View.VISIBLE); 
			} else {
				holder.count.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public View.OnClickListener getInfoButtonClickListener() {
		return infoButtonClickListener;
	}

	public void setInfoButtonClickListener(
			View.OnClickListener infoButtonClickListener) {
		this.infoButtonClickListener = infoButtonClickListener;
	}

	/**
	 * Returns the info icon only when the description with price is non-empty, otherwise 0.
	 */
	public int getIcon(Treatment t) {
		String description = t.getDescriptionWithPrice(showPrice);
		if(description != null && description.length() > 0){
			return R.drawable.ic_info_new;
		}
		return 0;
	}

	public boolean shouldShowInfoButtonForItem(Treatment t){
		// Returns false here, so getChildView takes the hiding branch for every treatment row of
		// this class.
		return false;
	}

	/**
	 * Merges checked treatments by ID, so a treatment checked in both a popular group and its own
	 * category appears once; order follows categories and then each category's checked entries.
	 */
	public ArrayList<Treatment> getSelectedTreatments() {
		ArrayList<Treatment> ritems = new ArrayList<Treatment>();
		for (Treatment.Category c : this.categories) {
			for (Integer index : c.checked) {
				Treatment t = (Treatment) c.treatments.get(index);
				boolean found = false;
				for (Treatment item : ritems) {
					if (item.getTreatmentID().equals(t.getTreatmentID())) {
						found = true;
					}
				}
				if (!found) {
					ritems.add(t);
				}
			}
		}
		return ritems;
	}

	/**
	 * IDs come in the same order as getSelectedTreatments.
	 */
	public ArrayList<String> getSelectedTreatmentIDs() {
		ArrayList<String> idList = new ArrayList<String>();
		for (Treatment t : this.getSelectedTreatments()) {
			idList.add(t.getTreatmentID());
		}
		return idList;
	}

	protected static class GroupViewHolder {
		public View arrow;
		public TextView name;
		public TextView count;
	}
	public static class ViewHolder{
		public ImageView bought;
		public TextView category;
		public TextView description;
		public ImageButton infoButton;
		public TextView name;
		public TextView time;
	}
}
