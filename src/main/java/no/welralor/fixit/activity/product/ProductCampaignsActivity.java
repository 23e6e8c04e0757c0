/*
 * Lists the products of the booking's site so items can be opened, added to the cart or passed on
 * to checkout, and reports which list items are on screen as the user scrolls. onCreate wires the
 * buttons, list and adapter; loadProducts runs when the customer has loaded or the screen shows
 * again, sending the user to pick a site when the booking has none and otherwise fetching that
 * site's products. A product id from the intent opens that product's details once after loading
 * and suppresses scroll logging until the first pause. Cart work goes through
 * AbstractProductBookingActivity's static helpers, which this class reaches through
 * IProductBookingActivity.
 */
package no.welralor.fixit.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.booking.BookingMenuActivity;
import no.welralor.fixit.model.vo.Booking;
import no.welralor.fixit.model.vo.Product;
import no.welralor.fixit.model.webservice.LogRestClient;
import no.welralor.fixit.model.webservice.ProductRestClient;
import no.welralor.fixit.model.webservice.handler.GetProductsResponseHandler;
import no.welralor.fixit.model.webservice.handler.RestResponseHandler;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ListViewUtil;
import no.welralor.fixit.widget.ProductListAdapter;

public class ProductCampaignsActivity extends BookingMenuActivity implements IProductBookingActivity {
    public static final String EXTRA_SITE_ID = "no.welralor.fixit.activity.product.ProductCampaignsActivity.EXTRA_SITE_ID";
    public static final String EXTRA_PRODUCT_ID = "no.welralor.fixit.activity.product.ProductCampaignsActivity.EXTRA_PRODUCT_ID";


    protected TextView siteName;

    protected View buttonContainer;

    protected Button titleBarButtonCart;

    /**
     * siteID is the site whose products are currently loaded; productID names a product to open
     * once loading finishes.
     */
    protected String siteID;
    protected String productID;


    protected ArrayList<no.welralor.fixit.model.vo.Product> products = new ArrayList<no.welralor.fixit.model.vo.Product>();


    protected ListView listView;
    protected ProductListAdapter listAdapter;
    /**
     * True between onResume and onPause; scroll logging is skipped while false.
     */
    protected boolean isVisible;
    /**
     * Scroll tracking used to tell a real scroll from a repeated callback; -1 means nothing is
     * recorded yet.
     */
    protected int firstVisibleItemOnLastScroll = -1;
    protected int topOfFirstVisibleItemOnLastScroll = -1;
    protected int visibleItemCountOnLastScroll = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.product_campaigns);


        this.setCustomTitle(R.layout.title_bar_green_next_and_cart_button);

        // After recreation only the site id is restored; productID is read only from the intent
        // and then removed from it, so a product link opens its details once.
        if (savedInstanceState != null) {
            siteID = savedInstanceState.getString(EXTRA_SITE_ID);
        } else {
            siteID = getIntent().getStringExtra(EXTRA_SITE_ID);
            productID = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
            getIntent().removeExtra(EXTRA_PRODUCT_ID);
        }

        buttonContainer = findViewById(R.id.footer);
        siteName = (TextView) findViewById(R.id.product_campaigns_site_name_text);

        buttonContainer.setVisibility(View.GONE); // Hide button container


        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Lets the user change site; the site screen is asked to return as soon as the
                // choice is saved.
                Intent i = new Intent(ProductCampaignsActivity.this, ProductSiteActivity.class);
                i.putExtra(ProductSiteActivity.EXTRA_RETURN_ON_SAVE, true);
                i.putExtra(Booking.EXTRA_BOOKING, booking);
                startActivityForResult(i, 1);
            }
        });

        titleBarButtonCart = (Button) findViewById(R.id.title_bar_button_cart);
        titleBarButtonCart.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNextStep();
            }
        });

        titleBarButtonRight = (Button) findViewById(R.id.title_bar_button_right);
        titleBarButtonRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadNextStep();
            }
        });

        listView = (ListView) findViewById(R.id.list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startProductDetailsActivity((Product) parent.getItemAtPosition(position));
            }
        });


        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Logging is skipped while the screen is paused or a product link is still
                // pending.
                if (!isVisible) {
                    Log.i("fixit", "SKIP LOG CAMPAIGNS not visible");
                    return;
                } else if (productID != null) {
                    Log.i("fixit", "SKIP LOG CAMPAIGNS has product id");
                    return;
                } else if (firstVisibleItemOnLastScroll == firstVisibleItem && visibleItemCountOnLastScroll == visibleItemCount) {
                    // scrolling
                    View topChild = listView.getChildAt(0);
                    if (topChild == null) return;
                    // With the same first item and item count as last time, logging waits until
                    // the top item has moved 50 px or more from the last logged offset; after a
                    // reset to -1, a top of -30 is skipped and -60 is logged.
                    int top = topChild.getTop();

                    // don't allow small scrolls
                    if (Math.abs(topOfFirstVisibleItemOnLastScroll - top) < 50)
                        return;

                    topOfFirstVisibleItemOnLastScroll = top;
                } else {
                    // A new first item or item count resets the offset to -1 and logs right away.
                    firstVisibleItemOnLastScroll = firstVisibleItem;
                    visibleItemCountOnLastScroll = visibleItemCount;
                    topOfFirstVisibleItemOnLastScroll = -1;
                }
                // Logs the ids of the items whose centre ListViewUtil finds visible; the response
                // is ignored apart from the base failure handling.
                ArrayList<Product> products = (ArrayList<Product>) (ArrayList<?>) ListViewUtil.itemsWithVisibleCenter(listView);
                ArrayList<String> productIds = new ArrayList<String>();
                for (Product p : products) productIds.add(p.getProductID());
                LogRestClient.logCampaignsListView(productIds, new RestResponseHandler<RestResponseHandler.DefaultResponse>() {
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }

                    @Override
                    public void onSuccess(RestResponseHandler.DefaultResponse response) {
                    }
                });

            }

        });
        // The adapter shares the products list, which loadProducts refills in place; its delegate
        // adds through the shared helper and reads amounts and limits from the booking.
        listAdapter = new ProductListAdapter(this, products);
        listAdapter.setDelegate(new ProductListAdapter.ProductListAdapterDelegate() {
            @Override
            public int onAddToCart(Product product, ImageView image) {
                Log.i("fixit", product.getName());
                return AbstractProductBookingActivity.addToCart(ProductCampaignsActivity.this, product, image);
            }

            @Override
            public int getInitialAmount(Product product) {
                return booking.getProductAmount(product);
            }

            @Override
            public boolean canAddToCart(Product product) {
                return getBooking().canAddProduct(product);
            }
        });


        listView.setAdapter(listAdapter);
        // Records that the product list has been shown, written with a synchronous commit.
        FixITCoreApplication.getSettings().edit().putBoolean("HasShownProducts", true).commit();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only siteID is saved, not productID, so a pending product does not reopen after
        // recreation.
        outState.putString(EXTRA_SITE_ID, siteID);
    }

    /**
     * Opens the product's details with the booking attached, using request code 1.
     */
    protected void startProductDetailsActivity(Product product) {
        Intent i = new Intent(this, ProductDetailActivity.class);
        i.putExtra(Booking.EXTRA_BOOKING, booking);
        i.putExtra(ProductDetailActivity.EXTRA_PRODUCT, product);
        startActivityForResult(i, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisible = true;
        // Refreshes the cart buttons and the amounts shown in the list from the booking each time
        // the screen comes to the front.
        updateCart();
        listAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisible = false;
        // Clearing productID means a later reload never reopens that product, and scroll logging
        // resumes.
        productID = null;
    }

    @Override
    protected void onDidAppearAgain() {
        loadProducts();
    }

    @Override
    protected void onFinishedLoadingCustomer() {
        loadProducts();
    }


    protected void loadProducts() {
        // With no site on the booking, siteID is cleared so a later call fetches again once a site
        // has been chosen.
        if (booking.getSiteID() == null) {
            siteID = null;
            Intent i = new Intent(this, ProductSiteActivity.class);
            i.putExtra(ProductSiteActivity.EXTRA_RETURN_ON_SAVE, true);
            i.putExtra(Booking.EXTRA_BOOKING, booking);
            startActivityForResult(i, 1);
        } else if (!booking.getSiteID().equals(siteID) || products.isEmpty()) {
            siteID = booking.getSiteID();
            siteName.setText("Salong: " + booking.site.getName());
            ProductRestClient.getProducts(booking.getSiteID(), new GetProductsResponseHandler() {
                @Override
                public void onStart() {
                    showProgressDialog(ProductCampaignsActivity.this, "Henter produkter...");
                }

                @Override
                public void onSuccess(ArrayList<no.welralor.fixit.model.vo.Product> products) {
                    ProductCampaignsActivity.this.products.clear();
                    ProductCampaignsActivity.this.products.addAll(products);
                    listAdapter.notifyDataSetChanged();
                    no.welralor.fixit.model.vo.Product openProduct = null;
                    // If several products match, the last one is opened; with no productID nothing
                    // opens.
                    for (no.welralor.fixit.model.vo.Product product : products) {
                        if (productID != null && productID.equals(product.getProductID()))
                            openProduct = product;
                    }
                    if (openProduct != null) startProductDetailsActivity(openProduct);
                }

                @Override
                public void onFailure(Throwable error) {
                    DialogUtil.showError(ProductCampaignsActivity.this, error);
                }
            });
        }
    }

    @Override
    public void loadNextStep() {
        // With items in the cart the next step is the cart screen; otherwise it goes straight to
        // confirmation.
        if (getBooking().getTotalProductAmount() > 0)
            AbstractProductBookingActivity.startCartActivity(ProductCampaignsActivity.this);
        else
            AbstractProductBookingActivity.startConfirmationActivity(ProductCampaignsActivity.this);
    }


    @Override
    public void setValuesInBookingObject() {

    }

    @Override
    public TextView getProductCountLabel() {
        // Looked up on each call; the shared updateCart checks it for null to choose between cart
        // mode and next-button mode.
        return (TextView) findViewById(R.id.cart_title_text);
    }

    @Override
    public Button getProductCartButton() {
        // Same view as titleBarButtonCart.
        return (Button) findViewById(R.id.title_bar_button_cart);
    }


    @Override
    public Button getNextButton() {
        return titleBarButtonRight;
    }

    @Override
    public Booking getBooking() {
        return booking;
    }


    @Override
    public void updateCart() {
        AbstractProductBookingActivity.updateCart(this);
    }

}
