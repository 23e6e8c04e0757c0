/*
 * Binds each Product to a row with its name, brand/series, price, optional read-more marker,
 * thumbnail, and either an add-to-cart button or an unavailable label. The delegate decides
 * whether the button is enabled and which amount shows at bind time, and it performs the add,
 * returning the new amount. Without a delegate the button shows the add label, stays enabled, and
 * does nothing when tapped.
 */
package no.welralor.fixit.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import no.welralor.fixit.R;
import no.welralor.fixit.model.vo.Product;

/**
 * A flat list of products, in the rows ProductCategoryListAdapter uses. The button adds the
 * product to the cart through the delegate and then shows the amount in the cart.
 */
public class ProductListAdapter extends ArrayAdapter<Product> {

    public interface ProductListAdapterDelegate {
        int onAddToCart(Product product, ImageView fromImageView);

        int getInitialAmount(Product product);

        boolean canAddToCart(Product product);
    }

    private final LayoutInflater inflater;
    /**
     * One Picasso instance from Picasso.get(), passed to every row's image view.
     */
    private final Picasso picassoInstance;
    /**
     * Protected so that subclasses can use it; it may be null.
     */
    protected ProductListAdapterDelegate delegate;

    public ProductListAdapter(Context context, ArrayList<Product> products) {
        super(context, R.layout.product_categorized_list_item, products);
        inflater = LayoutInflater.from(context);
        picassoInstance = Picasso.get();
    }

    public void setDelegate(ProductListAdapterDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.product_categorized_list_item, parent, false);
        }
        final Product product = getItem(position);

        ((TextView) convertView.findViewById(R.id.product_list_item_name)).setText(product.getName());
        TextView brandSeries = convertView.findViewById(R.id.product_list_item_brand_series);
        String brand = product.getBrand(), series = product.getSeries();
        // With both present the text is "brand / series", with only a brand it is the brand,
        // otherwise it is the series, which may be empty and then hides the line.
        String brandSeriesText = !TextUtils.isEmpty(brand) && !TextUtils.isEmpty(series) ? brand + " / " + series
                : !TextUtils.isEmpty(brand) ? brand : series;
        brandSeries.setText(brandSeriesText);
        brandSeries.setVisibility(TextUtils.isEmpty(brandSeriesText) ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.product_list_item_price)).setText(product.getFormattedPrice());
        View readMore = convertView.findViewById(R.id.product_list_item_read_more);
        // The read-more view is optional in the layout, so it is null-checked.
        if (readMore != null) {
            readMore.setVisibility(product.hasReadMore() ? View.VISIBLE : View.GONE);
        }

        final PicassoImageView picassoImageView = convertView.findViewById(PicassoImageView.ID);
        picassoImageView.loadImage(product.getMediaThumbUrl(), picassoInstance);

        final Button button = convertView.findViewById(R.id.product_list_item_button);
        TextView notAvailable = convertView.findViewById(R.id.product_list_item_not_available_label);
        // Kept non-focusable so the button does not keep the list row from getting clicks.
        button.setFocusable(false);
        // When the product is not orderable or not in stock, the button hides. An amount of 0
        // shows the out-of-stock text; any other case shows the not-available text.
        if (product.isCanOrder() && product.getAvailableAmount() > 0) {
            button.setVisibility(View.VISIBLE);
            notAvailable.setVisibility(View.GONE);
            button.setEnabled(delegate == null || delegate.canAddToCart(product));
            showAmount(button, delegate == null ? 0 : delegate.getInitialAmount(product));
            // A new listener is set on each bind and replaces the one left on a recycled row from
            // its previous product.
            button.setOnClickListener(view -> {
                if (delegate != null) {
                    // The image view goes to the delegate with the product. The returned amount is
                    // shown, and canAddToCart is asked again to update the enabled state.
                    showAmount(button, delegate.onAddToCart(product, picassoImageView.getImageView()));
                    button.setEnabled(delegate.canAddToCart(product));
                }
            });
        } else {
            button.setVisibility(View.GONE);
            notAvailable.setVisibility(View.VISIBLE);
            notAvailable.setText(product.getAvailableAmount() == 0 ? "Ikke p\u00e5 lager" : "Ikke tilgjengelig");
        }
        return convertView;
    }

    private void showAmount(Button button, int amount) {
        // An amount above zero shows the in-cart string with the count; zero or less shows the add
        // label.
        button.setText(amount > 0
                ? getContext().getString(R.string.product_list_in_cart, amount)
                : getContext().getString(R.string.product_list_add_to_cart));
    }
}
