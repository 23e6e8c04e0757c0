/*
 * Shows the products sold at the booking's site as expandable categories and lets the user add
 * them to the booking's cart. Loading chains two requests: campaigns first, then recommended and
 * frequently bought products, whose results are merged into the categories list that the list
 * adapter renders. Loading runs when the base class reports the customer loaded or the screen
 * appearing again. If the booking has no site yet, the site picker opens first. Cart counts, the
 * add-to-cart action and the next step are delegated to AbstractProductBookingActivity through the
 * IProductBookingActivity methods at the end. A dismissable message at the top is stored under a
 * different preference key depending on whether the screen was opened from the main menu.
 */
package no.welralor.fixit.activity.product;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.booking.BookingMenuActivity;
import no.welralor.fixit.anim.ExpandCollapseAnimation;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Campaign;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.vo.Recommendation;
import no.welralor.fixit.model.vo.ShopItem;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.handler.GetProductCampaignsResponseHandler;
import no.welralor.fixit.model.webservice.handler.GetRecommendedProductsResponseHandler;
import no.welralor.fixit.util.ActionAnalyticType;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.analytics;
import no.welralor.fixit.widget.BottomNavigationView;
import no.welralor.fixit.widget.CheckableLinearLayout;
import no.welralor.fixit.widget.InertCheckBox;
import no.welralor.fixit.widget.ProductCategoryListAdapter;

public class ProductMainActivity extends BookingMenuActivity implements IProductBookingActivity {
    public static final String EXTRA_FROM_BOOKING = "no.welralor.fixit.activity.product.ProductMainActivity.EXTRA_FROM_BOOKING";
    /**
     * Defaults to true when read, so the back button is hidden only if a caller sets this extra to
     * false.
     */
    public static final String EXTRA_FROM_BACK_NAV = "extra back nav";
    public static final String EXTRA_SITE_ID = "no.welralor.fixit.activity.product.ProductMainActivity.EXTRA_SITE_ID";
    public static final String EXTRA_PRODUCT_ID = "no.welralor.fixit.activity.product.ProductMainActivity.EXTRA_PRODUCT_ID";
    public static final String EXTRA_CAMPAIGN_ID = "no.welralor.fixit.activity.product.ProductMainActivity.EXTRA_CAMPAIGN_ID";


    protected Button titleBarButtonCart;

    protected View buttonContainer;

    /**
     * Site whose products are loaded; loadProducts compares it with the booking's site to decide
     * whether to reload.
     */
    protected String siteID;
    protected String itemID;
    protected String campaignId;
    /**
     * ID of a campaign product whose details should open once loading finds it; cleared in
     * onPause.
     */
    protected String productID;
    /**
     * Selects the main-menu message text and its preference key instead of the booking ones.
     */
    protected boolean fromMainMenu;

    protected ExpandableListView expandableListView;
    protected ProductCategoryListAdapter expandableListAdapter;
    protected ArrayList<Product.Category> categories = new ArrayList<>();
    protected int firstVisibleItemOnLastScroll = -1;
    protected int topOfFirstVisibleItemOnLastScroll = -1;
    protected int visibleItemCountOnLastScroll = 0;
    protected boolean isVisible;
    protected int expandedGroup = -1;
    protected TextView siteName;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.product_categorized);

        BottomNavigationView bottomNavigation = (BottomNavigationView)findViewById(R.id.bottom_navigation);
        bottomNavigation.setAppCompatActivity(this);


        // On restore only siteID comes back, so productID stays null and fromMainMenu stays false,
        // which selects the booking message branch.
        if (savedInstanceState != null) {
            siteID = savedInstanceState.getString(EXTRA_SITE_ID);
        } else {
            siteID = getIntent().getStringExtra(EXTRA_SITE_ID);
            productID = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
            fromMainMenu = getIntent().getBooleanExtra("no.welralor.fixit.model.vo.Booking.EXTRA_FROM_MAIN_MENU", false);

            // Removing these extras from the intent keeps later reads of it from seeing the
            // requested product or campaign again.
            getIntent().removeExtra(EXTRA_PRODUCT_ID);
            getIntent().removeExtra(EXTRA_CAMPAIGN_ID);
        }

        buttonContainer = findViewById(R.id.product_categorized_footer);
        siteName = findViewById(R.id.product_campaigns_site_name_text);
        buttonContainer.setVisibility(View.GONE);

        View btnChangeSite = findViewById(R.id.button);
        // Opens the site picker with the current booking; its result is handled under request code
        // 1.
        btnChangeSite.setOnClickListener(view -> {
            Intent siteActivityIntent = new Intent(ProductMainActivity.this, ProductSiteActivity.class);
            siteActivityIntent.putExtra(ProductSiteActivity.EXTRA_RETURN_ON_SAVE, true);
            siteActivityIntent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);

            startActivityForResult(siteActivityIntent, 1);

        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getBoolean defaults to true here: an intent with extras but without
            // EXTRA_FROM_BACK_NAV shows the back button, and only an explicit false makes it
            // invisible.
            int extra = bundle.getBoolean(EXTRA_FROM_BACK_NAV, true) ? View.VISIBLE : View.INVISIBLE;
            findViewById(R.id.btnBack).setVisibility(extra);
        } else {
            findViewById(R.id.btnBack).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.btnBack).setOnClickListener(view -> finish());
        titleBarButtonCart = (Button) findViewById(R.id.title_bar_button_cart);
        titleBarButtonCart.setOnClickListener(v -> loadNextStep());

        titleBarButtonRight = (Button) findViewById(R.id.title_bar_button_right);
        titleBarButtonRight.setOnClickListener(v -> loadNextStep());

        if (fromMainMenu) {
            // The message shows until the user closes it with the box ticked; buttonCloseClicked
            // writes this key.
            boolean doNotShowProductMainMessage = FixITCoreApplication.getSettings().getBoolean("doNotShowProductMainMessage", false);
            if (!doNotShowProductMainMessage) {
                TextView productMessage = findViewById(R.id.product_main_message_text);
                productMessage.setText(R.string.product_intro_text_1);
                CheckableLinearLayout ll = findViewById(R.id.product_main_checkable_container);
                InertCheckBox checkBox = ll.findViewById(R.id.product_main_message_checkbox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d("TAG", "Checked == " + isChecked);
                    }
                });
                // Tapping anywhere in the row toggles the checkbox; the tick is only stored when
                // the message is closed.
                ll.setOnClickListener(view -> checkBox.toggle());

            } else {
                findViewById(R.id.product_main_message_container).setVisibility(View.GONE);
            }
        } else {

            // Same panel as the main-menu branch, with its own text and its own preference key.
            boolean doNotShowProductMainMessageBooking = FixITCoreApplication.getSettings().getBoolean("doNotShowProductMainMessageBooking", false);
            if (!doNotShowProductMainMessageBooking) {
                TextView productMessage = findViewById(R.id.product_main_message_text);
                productMessage.setText(R.string.product_main_message_text_1);
                CheckableLinearLayout ll = findViewById(R.id.product_main_checkable_container);
                InertCheckBox checkBox = ll.findViewById(R.id.product_main_message_checkbox);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        Log.d("TAG", "Checked == " + isChecked);
                    }
                });
                ll.setOnClickListener(view -> checkBox.toggle());
            } else {
                findViewById(R.id.product_main_message_container).setVisibility(View.GONE);
            }
        }

        expandableListView = findViewById(R.id.list_view);
        expandableListView.setItemsCanFocus(false);
        expandableListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        expandableListAdapter = new ProductCategoryListAdapter(this, categories);
        // The adapter calls back here for cart actions, so row amounts and limits always come from
        // the booking.
        expandableListAdapter.setDelegate(new ProductCategoryListAdapter.ProductCategoryListAdapterDelegate() {
            @Override
            public int onAddToCart(ShopItem shopItem, final ImageView imageView) {
                Log.i("fixit", shopItem.getName());
                analytics.INSTANCE.send(
                        ActionAnalyticType.booking_products_item_add,
                        "",
                        shopItem.getItemId());
                // The analytics event is sent before the add is attempted, whatever addToCart then
                // returns.
                return AbstractProductBookingActivity.addToCart(ProductMainActivity.this, shopItem, imageView);
            }

            @Override
            public int getInitialAmount(ShopItem shopItem) {
                return booking.getProductAmount(shopItem);
            }

            @Override
            public boolean canAddToCart(ShopItem shopItem) {
                return ProductMainActivity.this.getBooking().canAddProduct(shopItem);
            }
        });
        expandableListView.setAdapter(expandableListAdapter);

        // Opens the details of the tapped product, with the category passed along as context.
        expandableListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            Product.Category category = categories.get(groupPosition);
            ShopItem shopItem;
            // A category with a recommendation has one extra first row, so child positions shift
            // by one: child 3 maps to items index 2.
            if (category.recommendation != null) {
                shopItem = category.items.get(childPosition - 1);
            } else {
                shopItem = category.items.get(childPosition);
            }

            // Rows whose item has no ID do not open details.
            if (shopItem.getItemId() != null) {
                startProductDetailsActivity(shopItem, category);
            }

            return false;
        });


        // Stored with commit, so the flag is written synchronously as soon as the screen is
        // created.
        FixITCoreApplication.getSettings().edit().putBoolean("HasShownProducts", true).commit();
        BottomNavigationView bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        Bundle bundle2 = getIntent().getExtras();
        if (bundle2 != null) {
            // Defaults to true: an intent with extras but without EXTRA_FROM_BOOKING hides the
            // bottom navigation, for example the intent passed on from ProductIntroActivity; only
            // an explicit false, or no extras at all, selects the products tab instead.
            if (bundle2.getBoolean(EXTRA_FROM_BOOKING, true)) {
                bottomNavigationView.setVisibility(View.GONE);
            } else {
                bottomNavigationView.selectProcucts();
            }
        } else {
            bottomNavigationView.selectProcucts();
        }
        TextView titleText = findViewById(R.id.title_bar_title);
        TextView titleDesc = findViewById(R.id.title_bar_desc);
        titleText.setText(R.string.product_main_title);
        titleDesc.setText(FixITCoreApplication.currSalonName);

    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Only the site ID is saved, matching what onCreate restores.
        savedInstanceState.putString(EXTRA_SITE_ID, siteID);
    }

    @Override
    public void initWindowFeature() {

    }

    @Override
    public void setValuesInBookingObject() {

    }

    @Override
    protected void onResume() {

        super.onResume();

        isVisible = true;
        // Refreshes cart counts and redraws rows, whose amounts come from the booking and may have
        // changed while the screen was hidden.
        updateCart();
        expandableListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {

        super.onPause();

        isVisible = false;
        // Clearing the requested product means loads after the first pause do not open its details
        // again.
        productID = null;
    }

    @Override
    protected void onDidAppearAgain() {

        // Both hooks go through loadProducts, which skips the requests when the loaded site is
        // still current.
        loadProducts();
    }

    @Override
    protected void onFinishedLoadingCustomer() {

        loadProducts();
    }


    protected void loadProducts() {

        // With no site on the booking, the site picker opens instead of loading, and siteID is
        // cleared so the next load after a site is picked reloads.
        if (booking.getSiteID() == null) {
            siteID = null;
            Intent siteActivityIntent = new Intent(this, ProductSiteActivity.class);
            siteActivityIntent.putExtra(ProductSiteActivity.EXTRA_RETURN_ON_SAVE, true);
            siteActivityIntent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking);

            startActivityForResult(siteActivityIntent, 1);
        } else if (!booking.getSiteID().equals(siteID) || categories.isEmpty()) {

            // Reaches here only when the site changed or nothing is loaded yet; booking "B" with
            // siteID "A" reloads, while "A" with categories present does nothing.
            siteID = booking.getSiteID();
            siteName.setText("Salong: " + booking.site.getName());
            ProductRestClient.getCampaigns(booking.getSiteID(), new GetProductCampaignsResponseHandler() {

                @Override
                public void onStart() {

                    // Cancelling the progress dialog closes the screen.
                    showProgressDialog(ProductMainActivity.this, "Henter kampanjeprodukter...").setOnCancelListener((dialog1 -> ProductMainActivity.this.finish()));
                }

                @Override
                public void onSuccess(ArrayList<Campaign> campaigns) {

                    // The next request is skipped if the activity is finishing, so nothing is
                    // loaded into a closing screen.
                    if (!isFinishing()) {
                        ProductMainActivity.this.loadRecommendedProducts(campaigns);
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {

                    // A failed campaign load shows the error, and dismissing it closes the screen.
                    DialogUtil.showError(ProductMainActivity.this, throwable, (dialog1, which) -> {

                        dialog1.cancel();
                        ProductMainActivity.this.finish();
                    });
                }

            });
        }

    }

    protected void loadRecommendedProducts(final ArrayList<Campaign> campaigns) {

        // Second stage: recommendations need both the site and the booking customer's ID.
        ProductRestClient.getRecommendedProducts(booking.getSiteID(), booking.customer.getCustomerID(), new GetRecommendedProductsResponseHandler() {

            @Override
            public void onStart() {

                showProgressDialog(ProductMainActivity.this, "Henter anbefalinger...").setOnCancelListener((DialogInterface dialog) -> ProductMainActivity.this.finish());
            }

            @Override
            public void onSuccess(ArrayList<Product> recommendedProducts, Recommendation recommendation, ArrayList<Product> frequentlyBoughtProducts) {

                if (!isFinishing()) {
                    ProductMainActivity.this.updateProducts(campaigns, frequentlyBoughtProducts, recommendedProducts, recommendation);
                }
            }

            // On failure the list is still built with only the campaigns passed in.
            @Override
            public void onFailure(Throwable throwable) {
                // just show campaign items unless we are successful fetching recommendations
                ProductMainActivity.this.updateProducts(campaigns, null, null, null);
            }
        });
    }

    /**
     * Rebuilds the whole list from one set of results, then opens any requested product, expands
     * the groups and switches between the list and the empty view.
     */
    protected void updateProducts(ArrayList<Campaign> campaigns, ArrayList<Product> frequentlyBoughtProducts, ArrayList<Product> recommendedProducts, Recommendation recommendation) {
        analytics.INSTANCE.send(
                ActionAnalyticType.booking_products_view_load,
                "",
                null);

        // Clearing first means each call replaces the categories rather than adding to them.
        categories.clear();
        if (recommendedProducts != null && recommendedProducts.size() > 0) {
            for (Product product : recommendedProducts) {
                FixITCoreApplication.setRecommendedProductViewed(product);
            }
        }
        // Grouping into categories, and their order, comes from Campaign.categorizeShopItems.
        categories.addAll(Campaign.categorizeShopItems(campaigns, frequentlyBoughtProducts, recommendedProducts, recommendation));
        expandableListAdapter.notifyDataSetChanged();

        ShopItem requestedProduct = null;
        // Each campaign is also a ShopItem; every one is marked viewed, and a campaign whose item
        // ID equals productID becomes the requested product.
        for (ShopItem shopItem : campaigns) {
            FixITCoreApplication.setShopItemViewed(shopItem);
            if (productID != null && productID.equals(shopItem.getItemId())) {
                requestedProduct = shopItem;
            }
        }
        if (requestedProduct != null) {
            Product.Category campaignCategory = null;
            // Keeps the last category flagged as a campaign category; if none is flagged, details
            // open with a null category.
            for (Product.Category category : categories) {
                if (category.campaignCategory) {
                    campaignCategory = category;
                }
            }
            startProductDetailsActivity(requestedProduct, campaignCategory);
        }

        boolean hasRecent = false;
        boolean hasRecommended = false;
        boolean hasCampaigns = false;
        for (int idx = 0; idx < categories.size(); idx++) {
            Product.Category category = categories.get(idx);
            // All groups are expanded after every rebuild, skipping those already open.
            if (!expandableListView.isGroupExpanded(idx)) {
                Log.d("fixit", "expanding group #" + idx);
                expandableListView.expandGroup(idx);
            }
            if (category.recommendedCategory) {
                hasRecommended = true;
            } else if (category.recentlyBoughtCategory) {
                hasRecent = true;
            } else if (category.campaignCategory) {
                hasCampaigns = true;
            }
        }
        // Only when all three kinds of category are present is the second group collapsed.
        if (hasRecent && hasRecommended && hasCampaigns) {
            expandableListView.collapseGroup(1);
        }


        // Asks the adapter for emptiness, so the empty view shows when no category was built.
        boolean noData = expandableListView.getAdapter().isEmpty();

        if (noData) {
            findViewById(R.id.empty_products_layout).setVisibility(View.VISIBLE);
            findViewById(R.id.listHolder).setVisibility(View.GONE);
        } else {
            findViewById(R.id.empty_products_layout).setVisibility(View.GONE);
            findViewById(R.id.listHolder).setVisibility(View.VISIBLE);

        }
    }

    @Override
    public void loadNextStep() {
        analytics.INSTANCE.send(
                ActionAnalyticType.booking_productCart_header_next,
                "",
                null);

        // With at least one product in the cart the cart screen comes next; with none the flow
        // skips straight to confirmation.
        if (getBooking().getTotalProductAmount() > 0) {
            AbstractProductBookingActivity.startCartActivity(this);
        } else {
            AbstractProductBookingActivity.startConfirmationActivity(this);
        }
    }

    //
    // IProductBookingActivity Interface methods
    //

    @Override
    public TextView getProductCountLabel() {

        // Looked up on every call rather than cached.
        return findViewById(R.id.cart_title_text);
    }

    @Override
    public Button getProductCartButton() {

        return findViewById(R.id.title_bar_button_cart);
    }


    @Override
    public Button getNextButton() {

        // The title bar's right button, which onCreate wires to loadNextStep.
        return titleBarButtonRight;
    }

    @Override
    public Booking getBooking() {

        return booking;
    }

    @Override
    public void updateCart() {

        // The shared static helper updates the cart label and buttons through these interface
        // getters.
        AbstractProductBookingActivity.updateCart(this);
    }

    /**
     * Saves the message opt-out for whichever entry point opened the screen, then animates the
     * message panel.
     */
    public void buttonCloseClicked(View view) {
        CheckableLinearLayout ll = findViewById(R.id.product_main_checkable_container);
        InertCheckBox checkBox = ll.findViewById(R.id.product_main_message_checkbox);

        // Each close writes the current tick, so closing with the box unticked sets the key back
        // to false; apply writes in the background.
        if(checkBox.isChecked()) {
            if (fromMainMenu) {
                FixITCoreApplication.getSettings().edit().putBoolean("doNotShowProductMainMessage", true).apply();
            } else {
                FixITCoreApplication.getSettings().edit().putBoolean("doNotShowProductMainMessageBooking", true).apply();
            }
        } else {
            if (fromMainMenu) {
                FixITCoreApplication.getSettings().edit().putBoolean("doNotShowProductMainMessage", false).apply();
            } else {
                FixITCoreApplication.getSettings().edit().putBoolean("doNotShowProductMainMessageBooking", false).apply();
            }
        }
        LinearLayout productMainMessageContainer = findViewById(R.id.product_main_message_container);
        // The panel's wrap-content height is set before the animation starts.
        ExpandCollapseAnimation.setHeightForWrapContent(this, productMainMessageContainer);
        Animation a = new ExpandCollapseAnimation(productMainMessageContainer, 200);
        productMainMessageContainer.startAnimation(a);
    }
}
