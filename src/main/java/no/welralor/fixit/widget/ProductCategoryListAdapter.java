/*
 * Feeds an ExpandableListView with product categories as groups and, under each one, an optional
 * recommendation followed by the category's shop items. Child positions are mapped in getChild,
 * which puts the recommendation first when there is one, so getChildrenCount, getChildType and
 * getChildView agree on that order. Shop-item rows take a campaign or a regular layout from the
 * category and show either an add-to-cart button or a not-available label; button taps go to a
 * delegate set with setDelegate. All row images load through one Picasso that is built lazily and
 * shared across adapters.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.ShopItem;
import no.welralor.fixit.util.DateUtil;

public class ProductCategoryListAdapter extends BaseExpandableListAdapter {

    /**
     * onAddToCart receives the tapped item together with its row's ImageView; canAddToCart decides
     * whether an orderable item's button is enabled.
     */
    public interface ProductCategoryListAdapterDelegate {
        int onAddToCart(ShopItem item, ImageView fromImageView);
        boolean canAddToCart(ShopItem item);
        int getInitialAmount(ShopItem item);
    }

    /**
     * Views of one shop-item row; campaign rows fill value1 and value2, regular rows fill
     * brandSeries and price, and the other pair stays null.
     */
    public static class ViewHolder {
        public TextView name;
        public TextView value1;
        public TextView value2;
        public TextView brandSeries;
        public TextView price;
        public TextView notAvailableLabel;
        public TextView readMore;
        public Button button;
        public PicassoImageView picassoImageView;
    }

    protected static class GroupViewHolder {
        public TextView name;
        public View arrow;
    }



    /**
     * Per instance. Each adapter inflates with the inflater of the context it was created with.
     */
    protected LayoutInflater layoutInflater;

    /**
     * Values returned by getChildType; they must stay between 0 and getChildTypeCount() minus 1
     * for the list's view recycling.
     */
    protected static final int CHILD_TYPE_PRODUCT = 0;
    protected static final int CHILD_TYPE_RECOMMENDATION = 1;

    private final ArrayList<Product.Category> categories;

    /**
     * Protected so a subclass can swap the row layouts; each layout must contain the view ids that
     * getChildView reads.
     */
    protected int productResource = R.layout.product_categorized_list_item;
    protected int productCampaignResource = R.layout.product_categorized_campaign_list_item;
    protected int recommendationResource = R.layout.recommendation_list_item;

    protected ProductCategoryListAdapterDelegate delegate;

    private final Picasso picassoInstance;

    private static Picasso sharedPicasso;

    /**
     * Synchronized so that concurrent first calls build only one Picasso; it is built from the
     * application context, so the shared instance keeps no activity context.
     */
    private static synchronized Picasso getSharedPicasso(final Context context) {
        if (sharedPicasso == null)
            sharedPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        return sharedPicasso;
    }


    public ProductCategoryListAdapter(final Context context, final ArrayList<Product.Category> categories) {
        super();
        this.categories = categories;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // One Picasso shared by all adapters, passed to every row's image view so the views do not
        // each build their own.
        picassoInstance = getSharedPicasso(context);
    }


    @Override
    public int getGroupCount() {
        return categories.size();
    }

    @Override
    public int getChildrenCount(final int groupPosition) {
        final Product.Category category = categories.get(groupPosition);

        // One extra child for the recommendation: a category with a recommendation and 3 items
        // reports 4 children.
        int count = category.items.size();

        if (category.recommendation != null)
            ++count;

        return count;
    }

    @Override
    public Object getGroup(final int groupPosition) {
        return categories.get(groupPosition);
    }

    @Override
    public Object getChild(final int groupPosition, int childPosition) {
        final Product.Category category = (Product.Category) getGroup(groupPosition);

        // With a recommendation, position 0 is the recommendation and the rest shift down by one,
        // so position 2 returns items.get(1). Without one, positions map straight to items.
        if (category.recommendation != null) {
            if (childPosition == 0)
                return category.recommendation;
            else
                --childPosition;
        }

        return category.items.get(childPosition);
    }

    @Override
    public long getGroupId(final int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(final int groupPosition, final int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, final ViewGroup parent) {
        GroupViewHolder viewHolder;

        // Only a view tagged with a GroupViewHolder is reused; any other view is replaced by a
        // fresh inflation, whose arrow is made visible once.
        if (convertView != null && convertView.getTag() instanceof GroupViewHolder) {
            viewHolder = (GroupViewHolder) convertView.getTag();

        } else {
            convertView = layoutInflater.inflate(R.layout.product_category_list_item, parent, false);

            viewHolder = new GroupViewHolder();
            viewHolder.arrow = convertView.findViewById(R.id.product_category_list_item_arrow);
            viewHolder.name = (TextView) convertView.findViewById(R.id.product_category_list_item_name);

            convertView.setTag(viewHolder);

            viewHolder.arrow.setVisibility(View.VISIBLE);
        }

        // The arrow's selected state follows whether the group is expanded.
        viewHolder.arrow.setSelected(isExpanded);
        viewHolder.name.setText(((Product.Category) getGroup(groupPosition)).name);

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, final ViewGroup parent) {
        final Object child = getChild(groupPosition, childPosition);

        if (child instanceof Recommendation) {
            // this is a Recommendation object

            final Recommendation recommendation = (Recommendation)child;

            // A new row is inflated on every call; convertView is not read in either branch.
            convertView = layoutInflater.inflate(recommendationResource, parent, false);

            ((TextView)convertView.findViewById(R.id.recommendationTextView)).setText(recommendation.getRecommendationText());

            final TextView recommendationSignature = (TextView)convertView.findViewById(R.id.recommendationSignature);
            String registeredDate = "";
            // The date part, with its leading comma, appears only when a registered date exists;
            // without one the signature ends at the department name.
            if (recommendation.getRegisteredDate() != null)
                registeredDate = ", " + DateUtil.getDateShortLowerCase("d. MMM yyyy", recommendation.getRegisteredDate());
            recommendationSignature.setText("\u2013 " + recommendation.getEmployeeFirstName() + ", " + recommendation.getDepartmentName() + registeredDate);

            convertView.setOnClickListener(null);

            final PicassoImageView picassoImageView = (PicassoImageView)convertView.findViewById(PicassoImageView.ID);
            // Hands the shared Picasso to the row's image view; a URL that is null or does not
            // start with http: or https: leaves the view's image unchanged.
            picassoImageView.loadImage(recommendation.getImageUrl(), picassoInstance);
        }
        else {
            // this is a shop item

            final ShopItem item = (ShopItem)child;
            final Product.Category category = (Product.Category) getGroup(groupPosition);

            final ViewHolder holder = new ViewHolder();

            // campaignCategory picks the layout and so decides which holder fields exist; the same
            // flag guards the writes further down, so a campaign row never touches brandSeries or
            // price.
            if (category.campaignCategory) {
                convertView = layoutInflater.inflate(productCampaignResource, parent, false);

                holder.value1 = (TextView)convertView.findViewById(R.id.product_list_item_value1);
                holder.value2 = (TextView)convertView.findViewById(R.id.product_list_item_value2);
            }
            else {
                convertView = layoutInflater.inflate(productResource, parent, false);

                holder.brandSeries = (TextView)convertView.findViewById(R.id.product_list_item_brand_series);
                holder.price = (TextView) convertView.findViewById(R.id.product_list_item_price);
            }

            holder.readMore = (TextView)convertView.findViewById(R.id.product_list_item_read_more);
            holder.name = (TextView)convertView.findViewById(R.id.product_list_item_name);

            final PicassoImageView picassoImageView = (PicassoImageView)convertView.findViewById(PicassoImageView.ID);
            picassoImageView.loadImage(item.getMediaThumbUrl(), picassoInstance);

            holder.picassoImageView = picassoImageView;

            holder.button = (Button)convertView.findViewById(R.id.product_list_item_button);

            // The button is kept non-focusable so the list row itself can still take focus and
            // clicks, while the button handles its own taps.
            holder.button.setFocusable(false);
            holder.button.setFocusableInTouchMode(false);
            holder.button.setClickable(true);
            holder.button.setOnClickListener(view -> {
                // Nothing happens without a delegate; otherwise the item is looked up again at tap
                // time from the positions captured when the row was built.
                if (ProductCategoryListAdapter.this.delegate != null) {
                    final ShopItem clickedItem = (ShopItem) getChild(groupPosition, childPosition);

                    ProductCategoryListAdapter.this.delegate.onAddToCart(clickedItem, picassoImageView.getImageView());
                }
            });

            holder.notAvailableLabel = (TextView)convertView.findViewById(R.id.product_list_item_not_available_label);

            convertView.setTag(holder);

            convertView.setFocusableInTouchMode(false);

            // Texts, button and label are filled only for items with an id; without one the row
            // keeps the inflated layout's defaults.
            if (item.getItemId() != null) {
                if (category.campaignCategory) {
                    holder.value2.setText(item.getValue2());
                    holder.value1.setText(item.getValue1());
                }
                else {
                    // readMore is optional in the regular layout and null-checked; it shows only
                    // when the item reports more to read.
                    if (holder.readMore != null)
                        holder.readMore.setVisibility(item.hasReadMore() ? View.VISIBLE : View.GONE);

                    // The view is reset to visible with no text so each case starts the same. Both
                    // brand and series give "brand / series", only one gives that one, and neither
                    // hides the view.
                    holder.brandSeries.setVisibility(View.VISIBLE);
                    holder.brandSeries.setText(null);
                    if (!TextUtils.isEmpty(item.getBrand()) && !TextUtils.isEmpty(item.getSeries())) {
                        holder.brandSeries.setText(item.getBrand() + " / " + item.getSeries());
                    }
                    else if (!TextUtils.isEmpty(item.getBrand())) {
                        holder.brandSeries.setText(item.getBrand());
                    }
                    else if (!TextUtils.isEmpty(item.getSeries())) {
                        holder.brandSeries.setText(item.getSeries());
                    }
                    else {
                        holder.brandSeries.setVisibility(View.GONE);
                    }

                    holder.price.setText(item.getFormattedPrice());
                }
                holder.name.setText(item.getName());

                // An orderable item with stock above zero shows the button, enabled by the
                // delegate's canAddToCart, so a delegate must be set here. Otherwise the label
                // shows the first text when the amount is exactly 0 and the second in any other
                // case, such as an item that cannot be ordered although stock is above zero.
                if (item.isCanOrder() && item.getAvailableAmount() > 0) {
                    holder.button.setVisibility(View.VISIBLE);
                    holder.button.setEnabled(this.delegate.canAddToCart(item));
                    holder.notAvailableLabel.setVisibility(View.GONE);
                } else {
                    holder.button.setVisibility(View.GONE);
                    holder.notAvailableLabel.setVisibility(View.VISIBLE);
                    holder.notAvailableLabel.setText(item.getAvailableAmount() == 0? "Ikke p\u00e5 lager" : "Ikke tilgjengelig");
                }
            }

            // Campaign items receive the finished row view as their promo container.
            if (item instanceof Campaign) {
                Campaign campaign = (Campaign)item;
                campaign.setPromoContainer(convertView);
            }
        }

        return convertView;
    }

    @Override public boolean isChildSelectable(final int groupPosition, final int childPosition) {
        return true;
    }

    @Override
    public int getChildType(final int groupPosition, final int childPosition) {
        // Uses the same position mapping as getChild, so the type matches the row that
        // getChildView builds.
        final Object child = getChild(groupPosition, childPosition);
        if (child instanceof Recommendation)
            return CHILD_TYPE_RECOMMENDATION;

        return CHILD_TYPE_PRODUCT;
    }

    @Override
    public int getChildTypeCount() {
        return 2;
    }


    public ProductCategoryListAdapterDelegate getDelegate() {
        return delegate;
    }

    /**
     * Set the delegate to handle user actions
     */
    public void setDelegate(final ProductCategoryListAdapterDelegate delegate) {
        this.delegate = delegate;
    }

}
