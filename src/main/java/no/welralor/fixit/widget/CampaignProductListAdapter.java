/*
 * Builds the rows for a campaign detail list: position 0 is a details row for the given shop item,
 * and each later position is one of its products when that item is a Campaign. getView inflates or
 * reuses the layout for the row's type. It then fills in header, badge, prices, availability and
 * an HTML body on the details row, or image, name, stock, prices and a button on product rows. The
 * details row's add-to-cart button and price container are kept in fields, so updateCart can
 * change the button after binding and a later bind reapplies the last state it stored. Button and
 * image taps go to the two listener interfaces passed in.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.vo.ImageOwner;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.ShopItem;

public class CampaignProductListAdapter implements ListAdapter {

    final int DETAILS_ITEM = 0;
    final int PRODUCT_ITEM = 1;

    public interface IShopItemButtonClicked {
        void ShopItemButtonClicked(ImageView imageView);
    }

    public interface ICampaignProductClicked {
        void CampaignProductClicked(Product product, ImageView imageView, boolean ignoreAvailableAmount);
    }

    private final IShopItemButtonClicked buttonListener;
    private final ICampaignProductClicked productListener;
    private final LayoutInflater layoutInflater;
    private final ArrayList<ShopItem> shopItems;
    private final Picasso picassoInstance;
    /**
     * Built once from the application context and then reused by every adapter instance, so it is
     * not tied to any one activity context.
     */
    private static Picasso sharedPicasso;

    private final boolean isCampaignCategory;
    private final int campaignType;
    private final boolean orderingDisabled;

    /**
     * Button of the most recently bound details row; it stays null until getView binds one, which
     * is why updateCart checks it before use.
     */
    private Button addToCartButton;
    private View priceContainer;
    /**
     * The button starts hidden and enabled; updateCart overwrites both values and getView copies
     * them onto each details row it binds.
     */
    private int addToCartVisibility = View.GONE;
    private boolean addToCartEnabled = true;

    /**
     * The list holds the given item first and, for a Campaign, its products after it, so position
     * 0 is always the details row; any other ShopItem gives a one-row list.
     */
    public CampaignProductListAdapter(Context context, ShopItem campaign, boolean orderingDisabled, boolean isCampaignCategory, IShopItemButtonClicked buttonListener, ICampaignProductClicked productListener) {
        ArrayList<ShopItem> shopItems = new ArrayList<>();
        shopItems.add(campaign);

        if(campaign instanceof Campaign) {
            shopItems.addAll(((Campaign)campaign).getProducts());
        }

        this.campaignType = campaign.getTypeID();
        this.shopItems = shopItems;
        this.orderingDisabled = orderingDisabled;
        this.isCampaignCategory = isCampaignCategory;
        this.buttonListener = buttonListener;
        this.productListener = productListener;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(sharedPicasso == null)
            sharedPicasso = new Picasso.Builder(context.getApplicationContext()).build();
        picassoInstance = sharedPicasso;
    }

    /**
     * Null or empty text hides the view with GONE so it takes no space; any text makes it visible
     * again, which matters when a row is reused.
     */
    private void hideIfEmptyText(TextView v) {
        v.setVisibility(TextUtils.isEmpty(v.getText()) ? View.GONE : View.VISIBLE);
    }

    /**
     * Kept for the details row, so a row bound later (after onResume) still gets it.
     */
    public void updateCart(int visibility, boolean hasAvailable) {
        addToCartVisibility = visibility;
        addToCartEnabled = hasAvailable;
        if(addToCartButton == null)
            return;

        addToCartButton.setVisibility(visibility);
        addToCartButton.setEnabled(hasAvailable);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the details layout; with getViewTypeCount at 2 the list recycles
        // each kind separately, so a convertView handed to getView already has the matching
        // layout.
        return position == 0 ? DETAILS_ITEM : PRODUCT_ITEM;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows don't react to taps themselves; clicks come only through the image and button
        // listeners set in getView, and areAllItemsEnabled agrees.
        return false;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {

    }

    @Override
    public int getCount() {
        return shopItems.size();
    }

    @Override
    public Object getItem(int position) {
        return shopItems.get(position);
    }

    @Override
    public boolean isEmpty() {
        return shopItems.isEmpty();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean isDetailsItem = getItemViewType(position) == DETAILS_ITEM;
        boolean ignoreAvailableAmount = campaignType == 1;

        // A null convertView gets the layout for this row type; a reused one is rebound below, so
        // anything set on one item must be reset where the next item differs.
        if(convertView == null) {
            convertView = layoutInflater.inflate(isDetailsItem ? R.layout.list_item_product_details : R.layout.list_item_campaign_product, parent, false);
        }

        if(isDetailsItem) {
            ShopItem campaign = (ShopItem) getItem(position);

            TextView headerTextView = (TextView) convertView.findViewById(R.id.product_detail_header);
            StoredImageView badgeImageView = (StoredImageView) convertView.findViewById(R.id.product_detail_badge);
            TextView mainPriceTextView = (TextView) convertView.findViewById(R.id.product_detail_main_price);
            TextView subPriceTextView = (TextView) convertView.findViewById(R.id.product_detail_sub_price);
            TextView availableAmountTextView = (TextView) convertView.findViewById(R.id.product_detail_available_amount_label);
            TextView bodyTextView = (TextView) convertView.findViewById(R.id.product_detail_body);
            StoredImageView imageView = (StoredImageView) convertView.findViewById(R.id.product_detail_image_button);

            // Kept in a field so the resize callback below can reach the price container of the
            // last bound details row.
            priceContainer = convertView.findViewById(R.id.product_detail_price_container);

            imageView.setStoredImageViewListener(new StoredImageView.StoredImageViewListener() {
                @Override
                public void onImageDynamicallyResized(int width, int height) {
                    super.onImageDynamicallyResized(width, height);

                    // post defers the check until after the current layout, so getHeight gives the
                    // measured size. If the image was resized to 600 px high and the container is
                    // 400 px, the container gets FrameLayout params of its current width by 600
                    // px; a container that is already taller is left as it is.
                    if(priceContainer != null)
                        priceContainer.post(() -> {
                            if(priceContainer.getHeight() < height) {
                                priceContainer.setLayoutParams(new FrameLayout.LayoutParams(priceContainer.getWidth(), height));
                                priceContainer.invalidate();
                                priceContainer.requestLayout();
                            }
                        });
                }
            });

            imageView.setResizeType(StoredImageView.ResizeType.DYNAMIC_HIGH_CROP_LOW);
            imageView.setImageOwner(campaign);
            imageView.setOnClickListener(view -> imageView.zoomImageFromThumb());

            addToCartButton = (Button) convertView.findViewById(R.id.product_detail_add_to_cart_button);
            // As the last updateCart left it (hidden until then).
            addToCartButton.setVisibility(addToCartVisibility);
            addToCartButton.setEnabled(addToCartEnabled);
            // The listener receives the inner image view of this row's stored image.
            addToCartButton.setOnClickListener(view -> buttonListener.ShopItemButtonClicked(imageView.getImageView()));

            availableAmountTextView.setVisibility(View.VISIBLE);
            // The availability label shows only when ordering is enabled and the type ID is 1. It
            // shows a red no-availability string when the item can't be ordered and has zero
            // available, and otherwise the item's own availability text. In every other case the
            // label and the add-to-cart button are both hidden, overriding the button state
            // applied just above.
            if(!orderingDisabled && ignoreAvailableAmount) {
                if(!campaign.isCanOrder() && campaign.getAvailableAmount() == 0) {
                    availableAmountTextView.setText(R.string.product_details_no_avail);
                    availableAmountTextView.setTextColor(Color.RED);
                } else {
                    availableAmountTextView.setText(campaign.getAvailableAmountText());
                }
            } else {
                addToCartButton.setVisibility(View.GONE);
                availableAmountTextView.setVisibility(View.GONE);
            }

            // Cleared first so a reused row shows no prices or body from its previous item;
            // hideIfEmptyText later hides the price views that stay empty.
            mainPriceTextView.setText(null);
            subPriceTextView.setText(null);
            bodyTextView.setText(null);

            headerTextView.setText(campaign.getName());

            ImageOwner bubbleOwner = campaign.getCampaignBubbleImageOwner();
            // With a bubble image the badge is shown and its owner is set on a later pass of the
            // view's queue; without one the badge is hidden and its owner cleared, so no old badge
            // remains.
            if(bubbleOwner != null) {
                badgeImageView.setVisibility(View.VISIBLE);
                badgeImageView.post(() -> badgeImageView.setImageOwner(bubbleOwner));
            } else {
                badgeImageView.setVisibility(View.GONE);
                badgeImageView.setImageOwner(null);
            }

            // The body is assembled as HTML in this order: a last-bought paragraph, a value1
            // paragraph for type ID 1, a heading for campaign categories when text exists, then
            // the item text.
            String bodyHtml = "";
            if(!TextUtils.isEmpty(campaign.getLastBought()))
                bodyHtml += "<p>" + campaign.getLastBought() + "</p>";

            if(campaign.getTypeID() == 1) {
                bodyHtml += "<p>" + campaign.getValue1() + "</p>";
            } else {
                mainPriceTextView.setText(campaign.getValue2());
                subPriceTextView.setText(campaign.getValue1());

                if(campaign instanceof Campaign) {
                    Campaign campaignItem = (Campaign) campaign;
                    campaignItem.setPromoContainer(convertView);
                }
            }

            if(isCampaignCategory && !TextUtils.isEmpty(campaign.getText()))
                bodyHtml += "<h4>Vilkår og annen info</h4>";

            if(!TextUtils.isEmpty(campaign.getText())) {
                // Text with no '<' is wrapped in a paragraph, so "Free delivery" becomes "<p>Free
                // delivery</p>"; text with any '<' is appended unchanged as HTML.
                if(!campaign.getText().contains("<"))
                    bodyHtml += "<p>" + campaign.getText() + "</p>";
                else
                    bodyHtml += campaign.getText();
            }

            bodyTextView.setText(Html.fromHtml(bodyHtml));

            // Type ID 1 never sets the two price texts, so both are hidden; other types hide any
            // price whose value is empty.
            hideIfEmptyText(mainPriceTextView);
            hideIfEmptyText(subPriceTextView);
            hideIfEmptyText(availableAmountTextView);
        } else {
            Product product = (Product) getItem(position);
            boolean canOrder = product.isCanOrder();

            PicassoImageView productImageView = (PicassoImageView) convertView.findViewById(PicassoImageView.ID);
            productImageView.loadImage(product.getMediaThumbUrl(), picassoInstance);

            TextView nameTextView = (TextView) convertView.findViewById(R.id.campaign_product_item_name);
            nameTextView.setText(product.getName());

            TextView availableAmountTextView = (TextView) convertView.findViewById(R.id.campaign_product_item_quantity);
            int availableAmount = product.getAvailableAmount();
            // Type ID 1 hides the stock label with INVISIBLE, which keeps its space in the row.
            // Otherwise a product that can't be ordered and has 0 available shows the red
            // no-availability string. Any other product shows "På lager (n)" when n is positive,
            // so 3 gives "På lager (3)", or else the product's own text. That text is drawn in
            // black to undo red left on a reused row.
            if(ignoreAvailableAmount) {
                availableAmountTextView.setVisibility(View.INVISIBLE);
            } else {
                availableAmountTextView.setVisibility(View.VISIBLE);
                if(!canOrder && availableAmount == 0) {
                    availableAmountTextView.setText(R.string.product_details_no_avail);
                    availableAmountTextView.setTextColor(Color.RED);
                } else {
                    availableAmountTextView.setText(availableAmount > 0 ? "På lager (" + availableAmount + ")" : product.getAvailableAmountText());
                    availableAmountTextView.setTextColor(Color.BLACK);
                }
            }

            String normalPriceString = product.getFormattedNormalPrice();
            TextView normalPriceTextView = (TextView) convertView.findViewById(R.id.campaign_product_item_normal_price);
            normalPriceTextView.setText(normalPriceString);

            String priceString = product.getFormattedPrice();
            TextView priceTextView = (TextView) convertView.findViewById(R.id.campaign_product_item_price);
            priceTextView.setText(priceString);

            // Type ID 1 uses the info button and other types use the purchase button; only the
            // chosen button is touched here. Its click passes the product, its image view and the
            // type-1 flag to productListener.
            Button productButton = (Button) convertView.findViewById(ignoreAvailableAmount ? R.id.campaign_product_item_button_info : R.id.campaign_product_item_button_purchase);
            productButton.setVisibility(View.VISIBLE);
            productButton.setOnClickListener(view -> productListener.CampaignProductClicked(product, productImageView.getImageView(), ignoreAvailableAmount));

            // Outside type ID 1, a product that can't be ordered gets a half-transparent, disabled
            // button. Type 1 buttons are set opaque and enabled, which also clears a dimmed state
            // left on a reused row.
            if(!ignoreAvailableAmount) {
                productButton.setAlpha(canOrder ? 1.0f : 0.5f);
                productButton.setEnabled(canOrder);
            } else {
                productButton.setAlpha(1.0f);
                productButton.setEnabled(true);
            }

            // Differing formatted strings mark a reduced price. With normal "199,-" and price
            // "149,-", the price shows in red and the normal price is struck through. Otherwise,
            // or for type ID 1, the price view is hidden and the strike flag is cleared, since a
            // reused row may still carry it.
            if(!normalPriceString.equals(priceString) && !ignoreAvailableAmount) {
                priceTextView.setVisibility(View.VISIBLE);
                priceTextView.setTextColor(Color.RED);
                normalPriceTextView.setPaintFlags(normalPriceTextView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                priceTextView.setVisibility(View.GONE);
                normalPriceTextView.setPaintFlags(normalPriceTextView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }
        }

        return convertView;
    }
}
