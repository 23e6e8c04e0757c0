/*
 * Shows one shop item in a collapsing app bar with an image pager, prices, stock text and
 * description, and lets the user add it to the booking carried in ProductDetailsViewModel. Input
 * arrives as intent extras, and back, toolbar navigation and pull-to-dismiss all return the
 * possibly changed booking with RESULT_OK under "extra booking". When the item is a Campaign, its
 * products are fetched with their best discounts and inflated as rows, and productListMap ties
 * each product to its row so updateCart can refresh them. Adding always runs through onAddClick,
 * then viewModel.addQuantity, then updateCart. A booking coming back from a child screen replaces
 * the current one and the cart is redrawn.
 */
package no.welralor.fixit.activity.bookingnew.products

import android.animation.Animator
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.github.fatihsokmen.pulltodismiss.PullDismissLayout
import com.github.vivchar.viewpagerindicator.ViewPagerIndicator
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.LoadingIndicatorActivity
import no.welralor.fixit.activity.bookingnew.cart.CartProductActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.bookingnew.products.adapter.ProductDetailsPageAdapter
import no.welralor.fixit.model.webservice.LogRestClient
import no.welralor.fixit.model.webservice.handler.RestResponseHandler
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.Campaign
import no.welralor.fixit.network.entity.DonationCampaign
import no.welralor.fixit.network.entity.GetProductDiscountsReq
import no.welralor.fixit.network.entity.Product
import no.welralor.fixit.network.entity.ProductDiscount
import no.welralor.fixit.network.entity.ShopItem
import no.welralor.fixit.network.usecases.GetProductBestIndividualDiscountsUseCase
import no.welralor.fixit.util.CircleAnimationUtil
import no.welralor.fixit.util.DialogUtil
import no.welralor.fixit.util.executeAndThen
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.widget.PicassoImageView

/**
 * Implements PullDismissLayout.Listener so a pull gesture can close the screen, while blockEvents
 * tells the layout whether it should intercept touches.
 */
class ProductDetailsActivity : LoadingIndicatorActivity(), PullDismissLayout.Listener {

    /**
     * Read from the intent in initializerViews; stays null if the extra is missing or is not a
     * ShopItem, and then most of the view set-up is skipped.
     */
    private var shopItem: ShopItem? = null
    /**
     * Copied from shopItem.isPurchasable; it gates the productsAdd button, the header stock text
     * in updateCart, and which button and quantity text each product row shows.
     */
    private var canPurchase: Boolean = false
    /**
     * Reads through to the view model on every access, so a booking replaced in onActivityResult
     * is seen everywhere at once.
     */
    private val vmBooking: Booking?
        get() { return viewModel.booking }
    private var discountColor: Int = 0
    private var donationCampaign: DonationCampaign? = null
    /**
     * When true, onAddClick also appends each added item to the booking's
     * usedProductRecommendations.
     */
    private var addToUsedProductRecommendations: Boolean = false

    /**
     * True whenever the app bar is not fully expanded (offset not 0), and reported to
     * PullDismissLayout from onShouldInterceptTouchEvent.
     */
    private var blockEvents = false
    private val viewModel: ProductDetailsViewModel by lazy {
        ProductDetailsViewModel(GetProductBestIndividualDiscountsUseCase())
    }

    /**
     * Maps each rendered product to its row view; lookups depend on Product equality, and a miss
     * hands updateProductData a null view, which it ignores.
     */
    private val productListMap: MutableMap<Product, View> = mutableMapOf()

    /**
     * The delegate is kept apart from picassoInstance so onDestroy can ask isInitialized and avoid
     * building a Picasso just to shut it down.
     */
    private val picassoDelegate = lazy {
        Picasso.Builder(baseContext).build()
    }
    private val picassoInstance: Picasso by picassoDelegate

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Portrait is locked only below Android 8.0 (API 26).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        window.statusBarColor = ContextCompat.getColor(this, android.R.color.transparent)
        ActivityCompat.postponeEnterTransition(this)
        setContentView(R.layout.activity_product_details)
        findViewById<PullDismissLayout>(R.id.pull_dismiss_layout).setListener(this)

        // The offset is 0 when the bar is fully expanded and grows more negative as it collapses;
        // the page indicator is hidden when the pager has at most one page or the bar has
        // collapsed by 200 px or more.
        findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener { appBarLayout: AppBarLayout?, verticalOffset: Int ->
            blockEvents = verticalOffset != 0

            (findViewById<ViewPager>(R.id.pager).adapter as? ProductDetailsPageAdapter)?.let { adapter ->
                findViewById<ViewPagerIndicator>(R.id.indicator).visibility = if (adapter.count <= 1 || verticalOffset <= -200) View.INVISIBLE else View.VISIBLE
            }

            // Posted to run after the current layout pass; the close icon is set again each time
            // the offset changes.
            appBarLayout?.post {
                val drawable: Drawable = resources.getDrawable(R.drawable.close_in_circle)
                supportActionBar?.setHomeAsUpIndicator(drawable)

                // Example: at -500 the cart shows cart_in_circle and productsAdd may appear; at
                // -900 the plain cart background is used, and productsAdd is hidden only if the
                // booking already has products or is product-only, otherwise its visibility is
                // left unchanged.
                val over = verticalOffset > -800
                if (over) {
                    findViewById<ImageView>(R.id.cartBtnView).setImageResource(R.drawable.cart_in_circle)
                    setProductsAddButtonVisibility(true)
                } else {
                    findViewById<ImageView>(R.id.cartBtnView).setImageResource(R.drawable.cart_icon_background)

                    // Parsed as (totalProductAmount ?: 0) > 0; the same three-part test decides
                    // cart visibility in updateCart.
                    if(vmBooking?.onlyProductsEdit == true || vmBooking?.totalProductAmount ?: 0 > 0 || vmBooking?.isProductOrder == true)
                        setProductsAddButtonVisibility(false)
                }
            }
        }

        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        // Hands back the booking and finishes, matching onBackPressed, so the caller gets the same
        // result either way.
        initToolbar(toolbar, this, drawBack = true, transparent = false, drawClose = false, center = false, title = "Behandlinger", icon = null)?.setNavigationOnClickListener {
            val returnIntent = Intent()
            returnIntent.putExtra("extra booking", vmBooking)
            setResult(Activity.RESULT_OK, returnIntent)
            finish()
        }
        val drawable: Drawable = resources.getDrawable(R.drawable.close_in_circle)
        supportActionBar?.setHomeAsUpIndicator(drawable)
        initializerViews()
    }

    /**
     * The button is shown only when hidden is false and canPurchase is true; otherwise it is GONE.
     */
    private fun setProductsAddButtonVisibility(hidden: Boolean) {
        findViewById<Button>(R.id.productsAdd)?.visibility = if(!hidden && canPurchase) View.VISIBLE else View.GONE
    }

    private fun setCartButtonVisibility(hidden: Boolean) {
        findViewById<FrameLayout>(R.id.cartBtn)?.visibility = if(hidden) View.GONE else View.VISIBLE
    }

    /**
     * Goes through onBackPressed so the booking result is set before the screen closes.
     */
    override fun onDismissed() {
        onBackPressed()
    }

    override fun onShouldInterceptTouchEvent() = blockEvents

    /**
     * The result has to be set before super finishes the activity, or the caller would not receive
     * the booking.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        returnIntent.putExtra("extra booking", vmBooking)
        setResult(Activity.RESULT_OK, returnIntent)
        super.onBackPressed()
    }

    /**
     * The name "title" matches the shared-element pair built in start(), so the title text can
     * animate in from the calling screen.
     */
    private fun setUpTransition() {
        findViewById<TextView>(R.id.titleTv)?.let {
            it.transitionName = "title"
        }
    }

    private fun initializerViews() {
        if(intent.hasExtra(EXTRA_SHOP_ITEM))
            shopItem = intent.getSerializableExtra(EXTRA_SHOP_ITEM) as? ShopItem
        discountColor = ContextCompat.getColor(baseContext, R.color.DiscountBackground)

        val appBar: AppBarLayout = findViewById(R.id.app_bar)
        // A purchasable item gets a square header, otherwise 16:9; on a 1080 px wide screen that
        // is 1080 or 607 px (607.5 truncated).
        var width = resources.displayMetrics.widthPixels.toFloat()
        var height = width
        if(shopItem?.isPurchasable != true)
            height = width * (9.0f / 16.0f)
        val params = appBar.layoutParams as CoordinatorLayout.LayoutParams
        params.height = height.toInt()
        setUpTransition()

        // A missing extra leaves the view model without a booking, which hides the add FAB and
        // makes canAddProduct fail.
        viewModel.booking = if (intent.hasExtra("extra booking")) {
            intent.getSerializableExtra("extra booking") as? Booking
        } else {
            null
        }

        donationCampaign = if (intent.hasExtra("donation campaign")) {
            intent.getSerializableExtra("donation campaign") as? DonationCampaign
        } else {
            null
        }
        addToUsedProductRecommendations = intent.getBooleanExtra(EXTRA_ADD_TO_USED_PRODUCT_RECOMMENDATIONS, false)

        // Makes the shop item the view model's current product, which updateCart later reads as
        // viewModel.product.
        viewModel.bindProduct(shopItem)

        // Only an availableAmount of exactly 0 gives the disabled colour; a null amount still gets
        // the primary colour.
        val color = ContextCompat.getColor(baseContext, if (shopItem?.availableAmount == 0) R.color.FDisabled else R.color.FPrimaryMain)

        findViewById<FloatingActionButton>(R.id.addBtn).backgroundTintList = ColorStateList.valueOf(color)
        findViewById<Button>(R.id.productsAdd).setBackgroundColor(color)

        findViewById<FloatingActionButton>(R.id.addBtn).setSafeClickListener {
            onAddClick(shopItem)
        }

        findViewById<Button>(R.id.productsAdd).setSafeClickListener {
            onAddClick(shopItem)
        }

        findViewById<FrameLayout>(R.id.cartBtn).setSafeClickListener {
            CartProductActivity.start(this, vmBooking, donationCampaign)
        }

        // Everything that depends on the item, including the campaign rows and the visit log, runs
        // only when shopItem is non-null.
        shopItem?.let {
            canPurchase = it.isPurchasable
            findViewById<TextView>(R.id.titleTv).text = it.name
            findViewById<TextView>(R.id.descTv).text = it.brand
            findViewById<TextView>(R.id.availableTv).text = getProductAvailability(it).first
            it.setPromoContainer(this)
            it.setPriceTexts(findViewById(R.id.oldPriceTv), findViewById(R.id.priceTv))
            findViewById<TextView>(R.id.descriptionBodyTv).text = Html.fromHtml(it.text)

            val adapter = ProductDetailsPageAdapter(this, supportFragmentManager, it)
            findViewById<ViewPager>(R.id.pager).adapter = adapter

            findViewById<ViewPagerIndicator>(R.id.indicator).setupWithViewPager(findViewById<ViewPager>(R.id.pager))
            findViewById<ViewPagerIndicator>(R.id.indicator).visibility = if (adapter.count <= 1) View.INVISIBLE else View.VISIBLE

            renderProducts()
            logProductVisit(it)
        }

        // The FAB needs both a booking to add to and a purchasable item.
        if (vmBooking == null || !canPurchase) {
            findViewById<FloatingActionButton>(R.id.addBtn).visibility = View.GONE
        }
    }

    /**
     * Flies the row toward the cart icon; only when the animation ends is the product bound and
     * added, so a cancelled animation adds nothing.
     */
    private fun animateAddProductToCart(product: Product, productItem: View) {
        CircleAnimationUtil().apply {
            attachActivity(this@ProductDetailsActivity)
            setDestView(this@ProductDetailsActivity.findViewById<ImageView>(R.id.cartBtnView))
            setTargetView(productItem)
            setAnimationListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}

                override fun onAnimationEnd(animator: Animator) {
                    // Binding first matters, because addQuantity and updateCart(true) act on the
                    // view model's current product.
                    viewModel.bindProduct(product)
                    onAddClick(product)
                }

                override fun onAnimationCancel(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
            })
            startAnimation()
        }
    }

    /**
     * Remaining stock is total stock minus the count of this itemId already in the booking.
     * Example: 5 in stock with 2 booked gives "På lager (3)" and true. A null or zero stock falls
     * back to availableAmountText (or empty), and canOrder is false because the remainder is at
     * most 0.
     */
    private fun getProductAvailability(shopItem: ShopItem): Pair<String, Boolean> {
        val itemAvailable = shopItem.availableAmount ?: 0
        val itemAvailableInBooking = vmBooking?.shopItems?.firstOrNull { it?.shopItem?.itemId == shopItem.itemId }?.value ?: 0
        val availableLeft = itemAvailable - itemAvailableInBooking
        val labelText = if (itemAvailable > 0) {
            "På lager ($availableLeft)"
        } else {
            shopItem.availableAmountText ?: ""
        }
        val canOrder = availableLeft > 0
        return labelText to canOrder
    }

    /**
     * Refreshes a product row; isFresh is true only when the row is first built, so the click
     * listener is attached once.
     */
    private fun updateProductData(p: Product, v: View?, isFresh: Boolean) {
        v ?: return

        val itemAvailable: Int = p.availableAmount
        val itemCanOrder: Boolean = p.canOrder == true

        var canOrder = true
        val availableTv = v.findViewById<TextView>(R.id.campaign_product_item_quantity)
        // When the parent item is itself purchasable, rows hide their quantity and show a
        // non-interactive info button instead of a purchase button.
        if (canPurchase) {
            availableTv.visibility = View.INVISIBLE
        } else {
            availableTv.visibility = View.VISIBLE
            // A product neither flagged orderable nor in stock gets the "no availability" text in
            // the discount colour.
            if (itemCanOrder || itemAvailable != 0) {
                val (text, avail) = getProductAvailability(p)
                canOrder = avail
                availableTv.text = text
                availableTv.setTextColor(Color.BLACK)
            } else {
                availableTv.setText(R.string.product_details_no_avail)
                availableTv.setTextColor(discountColor)
            }
        }

        val normalPriceView: TextView = v.findViewById(R.id.campaign_product_item_normal_price)
        val priceView: TextView = v.findViewById(R.id.campaign_product_item_price)
        p.setPriceTexts(normalPriceView, priceView, false)

        // Only the chosen button is made visible here; the other keeps its layout state.
        val button: Button = v.findViewById(if (canPurchase) R.id.campaign_product_item_button_info else R.id.campaign_product_item_button_purchase)
        button.visibility = View.VISIBLE

        if(isFresh) {
            button.setOnClickListener {
                animateAddProductToCart(p, v)
            }
        }
        // The info button stays fully opaque but ignores input.
        if (canPurchase) {
            button.alpha = 1f
            button.isEnabled = false
            button.isClickable = false
            button.isFocusable = false
        }
        else {
            // Both flags are needed. Example: canOrder is true but all 3 in stock are already
            // booked, so the button is disabled at half alpha.
            val canProductBuy = itemCanOrder && canOrder
            button.alpha = if (!canProductBuy) 0.5f else 1f
            button.isEnabled = canProductBuy
        }
    }

    /**
     * Runs only for a Campaign. Products are ordered by canOrder descending (true, then false,
     * then null, stable), and products without an id are dropped. An empty list just hides the
     * loader; otherwise one request fetches discounts for all ids at the booking's site, or the
     * favourite site when there is none.
     */
    private fun renderProducts() {
        (shopItem as? Campaign)?.let { campaign ->
            // Orderable products first
            val productList: List<Product> = campaign.products
                .sortedWith(compareByDescending { it.canOrder })
                .filter { it.id != null }

            if (productList.isEmpty()) {
                hideLoading()
                return
            }

            showLoading()

            // Both callbacks hide the loader; a failure shows an error dialog and no rows are
            // added.
            executeAndThen(
                viewModel.getProductBestIndividualDiscountsUseCase,
                GetProductDiscountsReq(productList.map { it.id!! }, (viewModel.booking?.site?.siteIdInt ?: FixITCoreApplication.favouriteSiteIDInt)),
                onSuccess =  { resp ->
                    hideLoading()
                    val discountMap = (resp?.discounts ?: emptyList()).map { it.productId to it }.toMap()
                    findViewById<TextView>(R.id.titleProductsTv).visibility = if (discountMap.size > 1) View.VISIBLE else View.GONE

                    productList.forEach { product: Product ->
                        val discount: ProductDiscount? = discountMap[product.id] ?: return@forEach
                        // Only products with a discount entry get a row, because the others leave
                        // forEach early; if productIds repeat, toMap keeps the last entry.
                        product.discountInstance = discount

                        // Each row gets a generated id so rows inflated from the same layout do
                        // not share one.
                        val view = layoutInflater.inflate(R.layout.list_item_campaign_product, null).apply {
                            id = View.generateViewId()

                            val imageView: PicassoImageView = findViewById(PicassoImageView.ID)
                            imageView.loadImage(product.mediaThumbUrl, picassoInstance)

                            val title =  findViewById<TextView>(R.id.campaign_product_item_name).apply {
                                text = product.name
                            }

                            setOnClickListener {
                                // Opens another instance of this screen for the product, with the
                                // same booking and donation campaign and a shared-element
                                // transition from the title and image.
                                start(this@ProductDetailsActivity, product, vmBooking, title, imageView.imageView, false, donationCampaign)
                            }

                            updateProductData(product, this, true)
                            this@ProductDetailsActivity.findViewById<LinearLayout>(R.id.verticalContentLayout).addView(this)
                        }
                        // Registered so later updateCart calls can refresh this row's stock and
                        // button.
                        productListMap[product] = view
                    }
                },
                onFailure = {
                    hideLoading()
                    DialogUtil.showError(this, it)
                }
            )
        }
    }

    /**
     * Zero or null stock shows a toast and adds nothing; a missing booking or a refused
     * canAddProduct shows the item's own cannot-buy toast.
     */
    private fun onAddClick(item: ShopItem?) {
        val itemAvailable = item?.availableAmount ?: 0
        if (itemAvailable == 0) {
            Toast.makeText(this, getString(R.string.product_details_no_avail), Toast.LENGTH_SHORT).show()
            return
        }
        if (vmBooking?.canAddProduct(item) == true) {
            if (addToUsedProductRecommendations) {
                vmBooking?.usedProductRecommendations?.add(item)
            }
            viewModel.addQuantity()
            updateCart(true)
        } else {
            item?.showCannotBuyToast(this)
        }
    }

    /**
     * Only results from this flow's request code are handled, and a result without a booking keeps
     * the current one.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BookingFlowNavigator.REQUEST_CODE_BOOKING) {
            viewModel.booking = (if (data?.hasExtra("extra booking") == true) {
                data.getSerializableExtra("extra booking") as? Booking
            } else {
                null
            }) ?: viewModel.booking
            updateCart()
        }
    }

    /**
     * Redraws the cart each time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        updateCart()
    }

    override fun onDestroy() {
        // Touching picassoInstance would create a Picasso if none existed, so the check comes
        // first.
        if (picassoDelegate.isInitialized()) {
            picassoInstance.shutdown()
        }
        super.onDestroy()
    }

    /**
     * Only logs the detailed view; success writes a log line and failure goes to the handler's
     * default.
     */
    private fun logProductVisit(shopItem: ShopItem) {
        LogRestClient.logCampaignDetailedView(shopItem.itemId, object : RestResponseHandler<RestResponseHandler.DefaultResponse>() {
            override fun onSuccess(response: RestResponseHandler.DefaultResponse?) {
               Log.i("fixit", "log campaign detail")
            }

            override fun onFailure(error: Throwable) {
                super.onFailure(error)
            }
        })
    }

    private fun getProductCountLabel(): TextView? = findViewById(R.id.cartTv)

    /**
     * Shows the booking's total product count. The cart is visible when the booking is
     * product-only, has products or is a product order; then either only the current product's row
     * (updateSingle) or every row is refreshed. Otherwise the cart and count are hidden and
     * productsAdd may show. The add buttons are coloured by whether the current product can be
     * added.
     */
    private fun updateCart(updateSingle: Boolean = false) {
        val p = viewModel.product
        val amount = vmBooking?.totalProductAmount ?: 0
        getProductCountLabel()?.text = "$amount"

        if (vmBooking?.onlyProductsEdit == true || amount > 0 || vmBooking?.isProductOrder == true) {
            setCartButtonVisibility(false)
            getProductCountLabel()?.visibility = View.VISIBLE

            if (updateSingle) {
                val product = p as? Product
                if (product != null) {
                    updateProductData(product, productListMap[product], false)
                }
            }
            else {
                productListMap.keys.forEach { updateProductData(it, productListMap[it], false) }
            }
        } else {
            setCartButtonVisibility(true)
            setProductsAddButtonVisibility(true)
            getProductCountLabel()?.visibility = View.GONE
        }

        val color = resources.getColor(if (vmBooking?.canAddProduct(p) == true) R.color.FPrimaryMain else R.color.FDisabled)

        findViewById<FloatingActionButton>(R.id.addBtn).backgroundTintList = ColorStateList.valueOf(color)
        findViewById<Button>(R.id.productsAdd).setBackgroundColor(color)

        // viewModel.product is used here, so after a row is added the header shows that row
        // product's availability.
        if (canPurchase && p != null) {
            findViewById<TextView>(R.id.availableTv).text = getProductAvailability(p).first
        }
    }

    companion object {
        const val EXTRA_SHOP_ITEM = "extra shop item"
        const val EXTRA_ADD_TO_USED_PRODUCT_RECOMMENDATIONS = "addToUsedProductRecommendations"

        /**
         * Bundles the item, the booking (put even when null), the recommendation flag and, if
         * given, the donation campaign. A shared-element transition is built only when
         * imageContainer is given, which then also requires a title and an Activity context.
         */
        fun start(
            context: BaseActivity?,
            item: ShopItem,
            booking: Booking? = null,
            title: TextView? = null,
            imageContainer: View? = null,
            addToUsedProductRecommendations: Boolean = false,
            donationCampaign: DonationCampaign? = null
        ) {
            context.apply {
                val intent = Intent(this, ProductDetailsActivity::class.java).apply {
                    if (donationCampaign != null) {
                        putExtra("donation campaign", donationCampaign)
                    }
                    putExtra(EXTRA_SHOP_ITEM, item)
                    putExtra("extra booking", booking)
                    putExtra(EXTRA_ADD_TO_USED_PRODUCT_RECOMMENDATIONS, addToUsedProductRecommendations)
                }

                val options = if (imageContainer != null) {
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        this as Activity,
                        androidx.core.util.Pair<View, String>(imageContainer, "image"),
                        androidx.core.util.Pair<View, String>(title as View, "title")
                    ).toBundle()
                } else
                    null

                // The result comes back to the caller's onActivityResult under
                // REQUEST_CODE_BOOKING, which this class handles when it opens itself from a row.
                this?.startActivityForResult(intent, BookingFlowNavigator.REQUEST_CODE_BOOKING, options)
            }
        }
    }

}
