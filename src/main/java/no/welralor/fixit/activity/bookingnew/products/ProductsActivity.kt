/*
 * Shows the products step of a booking flow: products grouped by category, an employee
 * recommendation strip and related treatments that can be added to the booking. onCreate binds the
 * view model, then initializerViews reads the booking from the intent, registers observers and
 * fires the donation, product and related-treatment requests. Product responses trigger a
 * best-discount lookup before initProductLists builds one horizontal feed per category.
 * Related-treatment choices live in viewModel.relatedList and are written into the booking only by
 * syncRelatedTreatments, which runs before the back, toolbar, product and cart-button exits.
 * updateCart keeps the cart button in step with the booking.
 */
package no.welralor.fixit.activity.bookingnew.products

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import java.io.Serializable

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.bookingnew.cart.CartProductActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.bookingnew.donations.DonationActivity
import no.welralor.fixit.activity.bookingnew.products.adapter.ProductsFeedAdapter
import no.welralor.fixit.activity.bookingnew.products.adapter.TreatmentItemView
import no.welralor.fixit.activity.bookingnew.products.adapter.TreatmentRelatedAdapter
import no.welralor.fixit.activity.bookingnew.summary.BookingSummaryActivity
import no.welralor.fixit.activity.bookingnew.widgets.BadgeFabCartLayout
import no.welralor.fixit.activity.bookingnew.widgets.SquareImageView
import no.welralor.fixit.databinding.ActivityProductsBinding
import no.welralor.fixit.model.webservice.LogRestClient
import no.welralor.fixit.model.webservice.handler.RestResponseHandler
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.Campaign
import no.welralor.fixit.network.entity.GetProductDiscountsReq
import no.welralor.fixit.network.entity.Product
import no.welralor.fixit.network.entity.ProductDiscount
import no.welralor.fixit.network.entity.ShopItem
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.GetCampaignsUseCase
import no.welralor.fixit.network.usecases.GetDonationCampaignsUseCase
import no.welralor.fixit.network.usecases.GetProductBestIndividualDiscountsUseCase
import no.welralor.fixit.network.usecases.GetRecommendedProductsUseCase
import no.welralor.fixit.network.usecases.GetRelatedTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetValidateAppointmentUseCase
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.executeAndThen
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.isShow
import no.welralor.fixit.util.observeExt
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.util.startCircularReveal

/**
 * Serves as the click listener for every ProductsFeedAdapter it creates and for the related
 * treatments adapter.
 */
class ProductsActivity : BaseActivity(), ProductsFeedAdapter.ItemProductClickListener, TreatmentRelatedAdapter.ItemRelatedClickListener {

    /**
     * Built lazily on first access with its six use cases; onCreate touches it first when
     * assigning it to the binding.
     */
    internal val viewModel by lazy {
        ProductsViewModel(
            GetCampaignsUseCase(),
            GetRecommendedProductsUseCase(),
            GetRelatedTreatmentsUseCase(),
            GetValidateAppointmentUseCase(),
            GetDonationCampaignsUseCase(),
            GetProductBestIndividualDiscountsUseCase(),
        )
    }
    /**
     * Holds the most recently built related-treatment dialog so its close, card and selection
     * buttons can dismiss it; each new dialog replaces it.
     */
    var alertDialog: AlertDialog? = null
    /**
     * Stays null until a related-treatments response with at least one treatment arrives, so
     * refreshRelatedAdapter cannot update the list before then.
     */
    private var relatedAdapter: TreatmentRelatedAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Below Android 8.0 (API 26) the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        // Views are looked up after this binding call, so initializerViews below must come after
        // it.
        val binding = bind<ActivityProductsBinding>(R.layout.activity_products)
        binding.viewModel = viewModel
        initToolbar(findViewById<View>(R.id.toolbar) as? Toolbar, this, true, false, false, false, getString(R.string.products_title), null)?.apply {
            setNavigationOnClickListener {
                // Related choices are synced first so the booking returned in the result includes
                // them; the same steps run in onBackPressed.
                syncRelatedTreatments()
                val intent = Intent()
                intent.putExtra("extra booking", viewModel.booking)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }
        initializerViews()
        findViewById<FrameLayout>(R.id.mainContentHolder)?.startCircularReveal(false)
    }

    /**
     * The result is set before super.onBackPressed so it is in place when the activity finishes.
     */
    override fun onBackPressed() {
        syncRelatedTreatments()
        val intent = Intent()
        intent.putExtra("extra booking", viewModel.booking)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    /**
     * With isOpen a detail dialog is shown whose button adds or removes the treatment; otherwise
     * the selection toggles at once. When disabled is true, selecting is refused with a toast in
     * both modes.
     */
    override fun onRelatedTreatmentClick(current: Treatment, position: Int, titleTv: TextView, image: ImageView, isOpen: Boolean, disabled: Boolean) {
        if (isOpen) {
            val mBuilder = AlertDialog.Builder(this)
            val mView = LayoutInflater.from(this).inflate(R.layout.dialog_related_treatment, null)
            mBuilder.setView(mView)

            val nameTv = mView.findViewById<TextView>(R.id.title)
            val descriptionTv = mView.findViewById<TextView>(R.id.descriptionTv)
            val durationTv = mView.findViewById<TextView>(R.id.duration)
            val priceTv = mView.findViewById<TextView>(R.id.price)
            val closeBtn = mView.findViewById<ImageView>(R.id.closeBtn)
            val selectionBtn = mView.findViewById<Button>(R.id.selectionBtn)

            val cardView = mView.findViewById<CardView>(R.id.cardView)
            val pictureIv = mView.findViewById<SquareImageView>(R.id.image)
            // The picture's height is set to the screen width in pixels, so on a 1080-pixel-wide
            // screen it is 1080 px tall.
            val widthSize = this.resources.displayMetrics.widthPixels.toFloat()
            val layoutParams = pictureIv.layoutParams as FrameLayout.LayoutParams
            layoutParams.height = widthSize.toInt()

            cardView.setSafeClickListener {
                alertDialog?.dismiss()
            }

            // The button label follows the selection state of the matching relatedList entry; if
            // no entry matches, the layout's own label stays.
            for (item in viewModel.relatedList) {
                if (current.treatmentID == item.data.treatmentID) {
                    if (item.isSelected) {
                        selectionBtn.text = getString(R.string.products_releated_remove)
                    } else {
                        selectionBtn.text = getString(R.string.products_releated_add)
                    }
                }
            }


            nameTv.text = current.name
            descriptionTv.text = Html.fromHtml(current.description)
            durationTv.text = DateUtil.formatMinutesAsHours(current.minutes)
            priceTv.text = current.getFormattedPriceByEmployeeId(viewModel.booking?.selectedEmployeeID)


            // Loads the image URL with Picasso; when there is no image media or no URL, the elvis
            // lambda is invoked immediately and shows the empty placeholder instead.
            val mediaProduct = current.findImageMedia()
            mediaProduct?.url?.let {
                Picasso.get().load(it).into(pictureIv)
            } ?: {
                pictureIv.setImageResource(R.drawable.produkter_empty)
            }()

            alertDialog = mBuilder.create()
            alertDialog?.setOnCancelListener {
                null
            }
            // Back presses and taps outside the dialog close it as well as the close button.
            alertDialog?.setCancelable(true)
            alertDialog?.setCanceledOnTouchOutside(true)
            closeBtn.setSafeClickListener {
                alertDialog?.dismiss()
            }



            // Flips the matching entry's selection and updates the label. A deselected treatment
            // is removed from the booking at once, while a selected one reaches the booking only
            // in syncRelatedTreatments. The dialog closes after the toggle, and the disabled flags
            // are recomputed.
            selectionBtn.setSafeClickListener {
                if (disabled) {
                    Toast.makeText(this, getString(R.string.products_related_exceeds_timelimit), Toast.LENGTH_SHORT).show()
                } else {

                    for (item in viewModel.relatedList) {
                        if (current.treatmentID == item.data.treatmentID) {
                            item.isSelected = !item.isSelected
                            for (item2 in viewModel.relatedList) {
                                if (current.treatmentID == item2.data.treatmentID) {
                                    if (item2.isSelected) {
                                        selectionBtn.text = getString(R.string.products_releated_remove)
                                    } else {
                                        selectionBtn.text = getString(R.string.products_releated_add)
                                        viewModel.booking?.removeRelatedTreatment(item2.data.treatmentID)
                                    }
                                }
                            }

                            alertDialog?.dismiss()

                        }
                    }
                    refreshRelatedAdapter()
                }

            }

            // The dialog is shown only when isShow reports true for this activity. The transparent
            // window background is applied after show, and any exception from that is printed and
            // ignored.
            if (isShow(this)) {
                alertDialog?.show()

                try {
                    alertDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                } catch (ex: Exception) {
                    println(ex)
                }
            }


        } else {

            // Inline toggle without a dialog. Deselecting removes the treatment from the booking,
            // and the time limits are recomputed afterwards.
            if (disabled) {
                Toast.makeText(this, getString(R.string.products_related_exceeds_timelimit), Toast.LENGTH_SHORT).show()
            } else {
                for (item in viewModel.relatedList) {
                    if (current.treatmentID == item.data.treatmentID) {
                        item.isSelected = !item.isSelected
                        if (!item.isSelected) {
                            viewModel.booking?.removeRelatedTreatment(item.data.treatmentID)
                        }
                    }
                }
                refreshRelatedAdapter()
            }
        }

    }

    /**
     * Sums the minutes of selected treatments, subtracts them from viewModel.relatedTime and
     * disables each unselected treatment longer than what remains. For example, with relatedTime
     * 60 and selections of 20 and 15, 25 minutes remain, so an unselected 30-minute item is
     * disabled and a 20-minute one is enabled. Selected items keep their current flag. The adapter
     * is notified before the flags are recomputed.
     */
    private fun refreshRelatedAdapter() {
        relatedAdapter?.items = viewModel.relatedList
        relatedAdapter?.notifyDataSetChanged()

        var selectedCount = 0
        for (item in viewModel.relatedList) {
            if (item.isSelected) selectedCount += item.data.minutes
        }

        val treatmentTime = viewModel.relatedTime
        val availableTime = treatmentTime - selectedCount

        for (item in viewModel.relatedList) {
            if (item.isSelected.not()) {
                item.isDisabled = item.data.minutes > availableTime
            }
        }
    }

    /**
     * Related choices are synced first so the booking handed to the details screen includes them.
     * The donation campaign passed along is the first one from the last donation response, or
     * null.
     */
    override fun onItemsClick(list: ArrayList<ShopItem>, current: ShopItem, position: Int, titleTv: TextView, imageContainer: View, addToUsedProductRecommendations: Boolean) {
        syncRelatedTreatments()
        val booking = viewModel.booking

        val donationCampaign = viewModel.getDonationCampaignsLive.value?.data?.donationCampaign?.firstOrNull()

        ProductDetailsActivity.start(this, current, booking, titleTv, imageContainer, addToUsedProductRecommendations, donationCampaign)
    }

    /**
     * Points booking shop items at the freshly loaded objects with the same item id. Products
     * inside a Campaign are matched by their product id. Returns early when the booking has no
     * shop items; with duplicate ids, the last booking entry wins.
     */
    private fun syncEditShopItems(list: List<ShopItem>) {
        val shopItemBookings = viewModel.booking?.shopItems?.filterNotNull()?.filter { it.shopItem != null }?.associate { Pair(it.shopItem!!.itemId, it) } ?: emptyMap()
        if (shopItemBookings.isEmpty()) return
        list.forEach { shopItem ->
            shopItemBookings[shopItem.itemId]?.shopItem = shopItem
            if (shopItem is Campaign) {
                shopItem.products?.forEach { product ->
                    shopItemBookings[product.id]?.shopItem = product
                }
            }
        }
    }

    private fun initializerViews() {
        // The booking is null when the extra is missing or is not a Booking.
        viewModel.booking = if (intent.hasExtra("extra booking")) (intent.getSerializableExtra("extra booking") as? Booking) else (null)

        viewModel.relatedTreatmentsHeaderLive.observeExt(this) { title ->
            findViewById<TextView>(R.id.relatedTreatmentTitleTv).text = title
        }

        // Each treatment in the response is appended to relatedList unselected, with the booking's
        // selected employee. The container is shown and the horizontal adapter is created only
        // when the list is non-empty.
        viewModel.getRelatedTreatmentsLive.observeExt(this) {
            val treatments = it?.data?.treatments ?: return@observeExt
            if (treatments.isNotEmpty()) {
                findViewById<LinearLayout>(R.id.relatedContainer).visibility = View.VISIBLE
                for (item in treatments) {
                    viewModel.relatedList.add(TreatmentItemView(item, viewModel.booking?.selectedEmployeeID, false))
                }

                val relatedRecycler = findViewById<LinearLayout>(R.id.relatedContainer).findViewById<RecyclerView>(R.id.relatedRecycler)
                relatedRecycler.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
                relatedAdapter = TreatmentRelatedAdapter(viewModel.relatedList, viewModel.booking?.selectedEmployeeID, this)

                relatedRecycler.adapter = relatedAdapter
                relatedRecycler.adapter?.notifyDataSetChanged()
            }
        }


        // Only the success case is handled. There is nothing to offer when categories are null, or
        // when categories, recommended products and related treatments are all empty. Launched via
        // startShowEmptyMsg, the screen then shows the empty message. Otherwise it skips ahead to
        // donation (when a campaign exists) or to the summary and finishes.
        viewModel.getProductsAndRelatedLive.observeExt(this) {
            when (it) {
                is ProductsViewModel.ProductsAndRelatedDataSuccess -> {
                    val donationCampaign = it.donationCampaigns?.donationCampaign?.firstOrNull()
                    val products = it.products
                    // Nothing to offer here: either show the empty message or move on in the booking flow
                    if (products?.categories == null ||
                        ((products?.categories?.isEmpty() == true) &&
                            products?.recommendation?.recommendedProducts.isNullOrEmpty() &&
                            it.relatedTreatmentsResp?.treatments.isNullOrEmpty())
                    ) {
                        val showEmptyProducts = intent.getBooleanExtra(EXTRA_SHOW_EMPTY_PRODUCTS_MSG, false)
                        if (showEmptyProducts) {
                            findViewById<LinearLayout>(R.id.productsEmptyLl).visibility = View.VISIBLE
                            findViewById<FrameLayout>(R.id.productsContentFl).visibility = View.GONE
                            findViewById<Button>(R.id.productsEmptyBtn).setSafeClickListener {
                                finish()
                            }
                        } else {
                            if (donationCampaign != null) {
                                DonationActivity.start(this, viewModel.booking, donationCampaign)
                            } else {
                                BookingSummaryActivity.start(this, viewModel.booking)
                            }
                            finish()
                        }
                    }
                }
            }
        }


        // Collects the ids of every Product in the categories and every recommended product, and
        // requests their best individual discounts. On success the lists are built with discounts
        // keyed by product id, and on failure without any. With no ids, the lists are built
        // directly.
        viewModel.getProductsLive.observeExt(this) { productsResp ->
            if (productsResp == null) return@observeExt

            val products = productsResp.data

            println("${productsResp.status},\n $products, it.error")
            val shopItemsBestDiscountIds = mutableListOf<String>()

            products?.categories?.flatMap {
                it.items ?: emptyList()
            }?.mapNotNull {
                val product = it as? Product ?: return@mapNotNull
                shopItemsBestDiscountIds.add(product.id ?: return@mapNotNull)
                return@mapNotNull
            }

            products?.recommendation?.recommendedProducts?.mapNotNull {
                it.id?.let { it1 -> shopItemsBestDiscountIds.add(it1) }
                return@mapNotNull
            }


            if (shopItemsBestDiscountIds.isNotEmpty()) {
                // The site is the booking's site id, falling back to
                // FixITCoreApplication.favouriteSiteIDInt when the booking or its site is missing.
                viewModel.getProductBestIndividualDiscountsUseCase.executeAndThen(
                    GetProductDiscountsReq(shopItemsBestDiscountIds, viewModel.booking?.site?.siteIdInt ?: FixITCoreApplication.favouriteSiteIDInt),
                    { res ->
                        val discountMap = res?.discounts?.associateBy { p ->
                            p.productId
                        }
                        initProductLists(products, discountMap)
                    },
                    {
                        initProductLists(products)
                    },
                )
            } else initProductLists(products)
        }

        // Requests are started only after every observer above is registered.
        viewModel.performGetDonationCampaignsUseCase()

        viewModel.performGetProducts()
        viewModel.performRelated()

        // Syncs related choices, then goes to the cart when the booking has products. Otherwise it
        // goes to donation when a campaign is loaded, or to the summary. This screen stays open
        // underneath.
        findViewById<BadgeFabCartLayout>(R.id.fab).fabBtn?.setSafeClickListener {
            syncRelatedTreatments()
            val donationCampaign = viewModel.getDonationCampaignsLive.value?.data?.donationCampaign?.firstOrNull()
            if ((viewModel.booking?.totalProductAmount ?: 0) > 0) {
                CartProductActivity.start(this, viewModel.booking, donationCampaign)
            } else {
                if (donationCampaign != null) {
                    DonationActivity.start(this, viewModel.booking, donationCampaign)
                } else {
                    BookingSummaryActivity.start(this, viewModel.booking)
                }
            }
        }
        // Sets the cart button's initial badge, icon and enabled state from the intent's booking.
        updateCart()
    }

    /**
     * Products with no entry in the map, or when the map is null, get a null discountInstance, so
     * any earlier discount is cleared. Items that are not Product are left untouched.
     */
    private fun attachDiscountInstanceToProductsInList(items: List<ShopItem>, discountMap: Map<String?, ProductDiscount>?) {
        items.forEach {
            (it as? Product)?.apply {
                val discount = discountMap?.get(key = id)
                this.discountInstance = discount
            }
        }
    }

    /**
     * Ids already sent to the campaign view log. It is shared by all campaign categories for this
     * activity's lifetime, so each id is reported at most once per instance.
     */
    var loggedShopItems = mutableMapOf<String, Boolean>()

    /**
     * Fills the recommendation strip when present, then inflates one header with its own
     * horizontal feed per category and appends it to productsContainer. Discounts are attached
     * before the adapters are created, so the feeds see them.
     */
    private fun initProductLists(products: ProductsViewModel.ProductsWithRecommendations?, discountMap: Map<String?, ProductDiscount>? = null) {
        products?.recommendation?.let { recommendation ->

            findViewById<TextView>(R.id.recommendationOrganizationTv).text = recommendation.employeeFirstName + ", \n " + recommendation.departmentName
            findViewById<TextView>(R.id.recommendationMessageTv).text = recommendation.recomendationText

            recommendation.imageUrl?.also {
                // The image URL is built by prefixing "http:" to the stored value; without an
                // image URL, the employee stub drawable is used.
                Picasso.get().load("http:$it").into(findViewById<CircleImageView>(R.id.recommendationEmployeeIv))
            } ?: findViewById<CircleImageView>(R.id.recommendationEmployeeIv).setImageResource(R.drawable.employee_stub)

            findViewById<RecyclerView>(R.id.productRecommendedFeed).layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)

            val recommendedProducts = recommendation.recommendedProducts ?: ArrayList()

            // The recommended strip is hidden when it has no products.
            findViewById<LinearLayout>(R.id.recommendedContainer).visibility = if (recommendedProducts.isNotEmpty()) View.VISIBLE
            else View.GONE

            attachDiscountInstanceToProductsInList(recommendedProducts, discountMap)

            findViewById<RecyclerView>(R.id.productRecommendedFeed).adapter = ProductsFeedAdapter(recommendedProducts, this, true)
        }


        products?.categories?.forEach { category ->
            val items = category.items?.toList() ?: ArrayList()
            attachDiscountInstanceToProductsInList(items, discountMap)
            // Booking shop items for this category are re-pointed at the newly loaded objects
            // before the feed is shown.
            syncEditShopItems(items)
            val inflater = baseContext.getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val header = inflater.inflate(R.layout.list_item_header_product, null)
            val title = header.findViewById<TextView>(R.id.productTitleTv)
            val productFeed = header.findViewById<RecyclerView>(R.id.productFeed)

            productFeed.layoutManager = LinearLayoutManager(this@ProductsActivity, RecyclerView.HORIZONTAL, false)
            productFeed.adapter = ProductsFeedAdapter(items, this@ProductsActivity)
            productFeed.adapter?.notifyDataSetChanged()

            // The title carries the item count, so a category with 4 items reads "<name> (4)".
            title.text = "${category.name} (${items.size})"
            findViewById<LinearLayout>(R.id.productsContainer).addView(header)

            if (category.isCampaignCategory) {
                // Reports campaign items once, the first time they are fully visible
                productFeed.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        (recyclerView.layoutManager as? LinearLayoutManager)?.also {
                            // Only completely visible positions count. With first 2 and last 4,
                            // items 2, 3 and 4 are checked. When nothing is fully visible both are
                            // -1, the range holds just -1, getOrNull returns null and nothing is
                            // logged.
                            val firstItemVisible = it.findFirstCompletelyVisibleItemPosition()
                            val lastItemVisible = it.findLastCompletelyVisibleItemPosition()
                            val notLoggedShopItemIdsSet = mutableListOf<String>()
                            if (firstItemVisible <= lastItemVisible) {
                                (firstItemVisible..lastItemVisible).forEach { indexed ->
                                    items.getOrNull(indexed)?.itemId?.also {
                                        if (!loggedShopItems.contains(it)) {
                                            notLoggedShopItemIdsSet.add(it)
                                            // Ids are marked before the request finishes, so a
                                            // failed log call is not retried for them.
                                            loggedShopItems[it] = true
                                        }
                                    }
                                }
                            }
                            if (notLoggedShopItemIdsSet.isEmpty()) return
                            LogRestClient.logCampaignsListView(notLoggedShopItemIdsSet, object : RestResponseHandler<RestResponseHandler.DefaultResponse>() {
                                override fun onSuccess(response: RestResponseHandler.DefaultResponse?) {
                                    Log.i("fixit", "logged shop items ($notLoggedShopItemIdsSet)")
                                }

                                override fun onFailure(error: Throwable) {
                                    super.onFailure(error)
                                }
                            })
                        }
                    }
                })
            }
        }
    }


    /**
     * Rebuilds treatmentsRelatedIds from scratch and adds each selected treatment to
     * treatmentsIds, treatmentsRelatedIds and treatmentsEntities, then removes duplicates. Because
     * of that, repeated calls are harmless: treatmentsIds [A] with B selected becomes [A, B], and
     * a second call gives [A, B, B], which is reduced back to [A, B].
     */
    private fun syncRelatedTreatments() {
        viewModel.booking?.treatmentsRelatedIds = ArrayList()
        for (item in viewModel.relatedList) {
            if (item.isSelected) {
                item.data.treatmentID?.let {
                    viewModel.booking?.treatmentsIds?.add(it)
                    viewModel.booking?.treatmentsRelatedIds?.add(it)
                }
                viewModel.booking?.treatmentsEntities?.add(item.data)
            }
        }

        viewModel.booking?.treatmentsIds = viewModel.booking?.treatmentsIds?.toMutableSet()?.toMutableList()
        viewModel.booking?.treatmentsRelatedIds = viewModel.booking?.treatmentsRelatedIds?.toSet()?.toMutableList()
        // The set keeps first-occurrence order, and distinctBy keeps the first entity for each
        // treatment id.
        viewModel.booking?.treatmentsEntities = viewModel.booking?.treatmentsEntities?.toMutableSet()?.distinctBy { it?.treatmentID }?.toMutableSet()
    }

    /**
     * Child screens return the updated booking under the same extra key. It replaces the current
     * one only when present and of type Booking, and the cart button is refreshed either way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == BookingFlowNavigator.REQUEST_CODE_BOOKING) {
            val booking = if (data != null && data.hasExtra("extra booking")) (data.getSerializableExtra("extra booking") as? Booking) else (null)
            if (booking != null) {
                viewModel.booking = booking
            }
            updateCart()

        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the cart button each time the screen comes back into view.
        updateCart()
    }

    /**
     * The badge shows the booking's total product amount, and the icon is the cart when it is
     * above zero and an arrow otherwise. The button is disabled only when the booking is not a
     * products-only edit, has no products, no treatments and no appointment id. A null booking
     * meets all four conditions, so the button is disabled.
     */
    private fun updateCart() {
        val booking = viewModel.booking

        val total = booking?.totalProductAmount ?: 0
        findViewById<BadgeFabCartLayout>(R.id.fab).setQuantity(total)
        findViewById<BadgeFabCartLayout>(R.id.fab).fabBtn?.setImageResource(if (total > 0) R.drawable.button_small_green_cart else R.drawable.baseline_keyboard_arrow_right_white_18dp)

        // Nothing to continue with: no product edit, empty cart, no treatments and no appointment
        if (booking?.onlyProductsEdit != true && total <= 0 && booking?.hasTreatments() != true && booking?.appointmentID == null) {
            findViewById<BadgeFabCartLayout>(R.id.fab).fabBtn?.isEnabled = false
            findViewById<BadgeFabCartLayout>(R.id.fab).fabBtn?.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.Disabled))
        } else {
            findViewById<BadgeFabCartLayout>(R.id.fab).fabBtn?.isEnabled = true
            findViewById<BadgeFabCartLayout>(R.id.fab).fabBtn?.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.FPrimaryMain))
        }

    }


    /**
     * Both starters use startActivityForResult with REQUEST_CODE_BOOKING, so the caller gets the
     * booking back under "extra booking". startShowEmptyMsg also sets the flag that shows the
     * empty message instead of skipping ahead.
     */
    companion object {

        const val EXTRA_SHOW_EMPTY_PRODUCTS_MSG = "extra.show_empty_products_msg"

        fun startShowEmptyMsg(context: AppCompatActivity?, booking: Booking?) {
            val intent = Intent(context, ProductsActivity::class.java)
            intent.putExtra("extra booking", booking as Serializable?)
            intent.putExtra(EXTRA_SHOW_EMPTY_PRODUCTS_MSG, true)
            context?.startActivityForResult(intent, BookingFlowNavigator.REQUEST_CODE_BOOKING)
        }

        fun start(context: AppCompatActivity?, booking: Booking?) {
            val intent = Intent(context, ProductsActivity::class.java)
            intent.putExtra("extra booking", booking as Serializable?)
            context?.startActivityForResult(intent, BookingFlowNavigator.REQUEST_CODE_BOOKING)
        }
    }
}
