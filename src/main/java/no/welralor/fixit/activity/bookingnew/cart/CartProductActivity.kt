/*
 * Shows the checkout screen for a booking passed in through the intent: its treatments with total
 * time and price, a header with the appointment date and employee, and a list of shop products
 * whose quantities can be changed or removed. Every quantity change or removal goes through
 * updateCart, which builds one item id per unit, asks GetProductDiscountsUseCase for discounts
 * and, on a 200 response, applies them to the booking before updateCartContent redraws the empty
 * or filled state, the confirm button, the totals and the treatments. The Booking held by
 * CartViewModel is the shared state that the list adapter, the dialogs and the navigation all read
 * and change. The floating button stores the booking as JSON in the default shared preferences and
 * opens the next screen according to the booking's flags. Going back returns the changed booking
 * to the caller as the result.
 */
package no.welralor.fixit.activity.bookingnew.cart

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.LoadingIndicatorActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.bookingnew.donations.DonationActivity
import no.welralor.fixit.activity.bookingnew.products.ProductConfirmationActivity
import no.welralor.fixit.activity.bookingnew.summary.BookingSummaryActivity
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItemData
import no.welralor.fixit.activity.bookingnew.widgets.topbar.CartAdapter
import no.welralor.fixit.model.GsonSingleton
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.DonationCampaign
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.GetProductDiscountsReq
import no.welralor.fixit.network.entity.ProductBooking
import no.welralor.fixit.network.entity.ShopItem
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.GetProductDiscountsUseCase
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.DialogUtil
import no.welralor.fixit.util.NumberUtil
import no.welralor.fixit.util.executeAndThen
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener
import org.joda.time.DateTime
import org.joda.time.Days

/**
 * The suppression covers the deprecated platform calls used here, such as getSerializableExtra,
 * PreferenceManager and Resources.getColor.
 */
@Suppress("DEPRECATION")
class CartProductActivity : LoadingIndicatorActivity() {
    /**
     * Holds the treatments last passed to updateTreatments. When no employee is chosen,
     * setTreatmentHeader uses its emptiness to pick the header text and icon.
     */
    private var list: List<Treatment> = ArrayList()
    var titleBarButtonRight: Button? = null
    var listView: ListView? = null
    var listAdapter: ArrayAdapter<ProductBooking>? = null
    var totalTextView: TextView? = null

    /**
     * CartAdapter keeps this same list instance, so updateTreatments clears and refills it in
     * place and then calls notifyDataSetChanged instead of replacing it.
     */
    private val items: MutableList<TreatmentSubItemData> = ArrayList()
    private val adapter: CartAdapter = CartAdapter(items, null, this)
    /**
     * totalMinutes and sum are reset and recomputed only when there is at least one treatment.
     */
    private var totalMinutes = 0
    private var sum = BigDecimal(0)
    /**
     * Created on first access, which is the booking assignment in onCreate.
     */
    private val viewModel by lazy {
        CartViewModel(
            getProductDiscountsUseCase = GetProductDiscountsUseCase()
        )
    }
    /**
     * A non-null campaign makes saveButtonClicked route through DonationActivity, unless a
     * product-only flag on the booking takes precedence.
     */
    private var donationCampaign: DonationCampaign? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product_cart)

        val toolbar = initToolbar(
            findViewById<View>(R.id.toolbar) as? Toolbar,
            this,
            true,
            false,
            false,
            false,
            "Kasse",
            null,
        )

        toolbar?.setNavigationOnClickListener { onBackPressed() }

        // The keys "extra booking" and "donation campaign" must match the ones written by start.
        // The safe cast gives null when the extra holds another type.
        val booking: Booking? = when {
            intent.hasExtra("extra booking") -> intent?.getSerializableExtra("extra booking") as? Booking
            else -> null
        }

        val campaign: DonationCampaign? = when {
            intent.hasExtra("donation campaign") -> intent?.getSerializableExtra(
                "donation campaign"
            ) as? DonationCampaign
            else -> null
        }

        this.donationCampaign = campaign

        viewModel.booking = booking

        findViewById<FloatingActionButton>(R.id.fab)?.setSafeClickListener {
            saveButtonClicked()
        }
        listView = findViewById<View>(R.id.list_view) as ListView

        val textView = findViewById<View>(R.id.list_item_main_text) as TextView
        textView.text = getString(R.string.product_cart_footer)

        totalTextView = findViewById<View>(R.id.total_text_view) as TextView

        // Draws the treatments once here. updateCartContent draws them again after each cart
        // refresh.
        updateTreatments(booking?.treatmentsEntities?.filterNotNull())
    }

    fun setValuesInBookingObject() {

    }

    /**
     * Fills the treatment list and the time and price summary, then updates the header for the
     * booking's selected employee.
     */
    private fun updateTreatments(value: List<Treatment>?) {
        val booking: Booking? = viewModel.booking

        findViewById<LinearLayout>(R.id.linearLayoutTreatment).visibility =
            if (value.isNullOrEmpty()) View.GONE else View.VISIBLE

        findViewById<RecyclerView>(R.id.recyclertreatmentsCart).layoutManager =
            SmoothScrollLinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclertreatmentsCart).adapter = adapter

        // A null argument is stored as an empty list, so list is never null.
        list = value ?: ArrayList()

        items.clear()

        var employee: Employee? = null

        // The product total is added to the treatment prices so that priceTv shows the whole
        // booking. For example, treatments of 400 and 300 with products worth 150 give 850.
        val shopItemsTotalPrice: BigDecimal? = booking?.totalProductPrice

        if (value != null && value.isNotEmpty()) {
            sum = BigDecimal(0)
            totalMinutes = 0
            for (treatment in value) {
                val empId = booking?.selectedEmployeeID
                items.add(TreatmentSubItemData(treatment, empId, null))
                // The price depends on the employee selected in the booking, and that same id is
                // passed to each adapter row.
                val treatmentPrice = treatment.getPriceByEmployeeId(empId)
                sum = sum.add(treatmentPrice)
                totalMinutes += treatment.minutes

            }
            shopItemsTotalPrice?.let { nonNullTotalPrice ->
                sum = sum.add(nonNullTotalPrice)
            }
            findViewById<TextView>(R.id.timeTv)?.text = DateUtil.formatMinutesAsHours(
                totalMinutes
            )
            findViewById<TextView>(R.id.priceTv)?.text = NumberUtil.getFormattedCurrency(
                sum,
                true, false
            )
        } else {
            // With no treatments the time is cleared and only the product total is written, into
            // totalTextView. priceTv keeps whatever it showed before.
            findViewById<TextView>(R.id.timeTv)?.text = ""
            totalTextView?.text = NumberUtil.getFormattedCurrency(shopItemsTotalPrice)

        }
        adapter.notifyDataSetChanged()

        // The lookup gives null when the booking or its site is missing, and the header then shows
        // the generic employee text.
        employee = booking?.site?.getEmployeeWithID(booking.selectedEmployeeID)
        setTreatmentHeader(employee)

    }

    /**
     * Writes the date and time lines when the booking has a date, then the employee name and image
     * or a generic entry.
     */
    fun setTreatmentHeader(employee: Employee?) {
        val booking: Booking? = viewModel.booking

        if (booking != null) {
            val date = booking.date

            if (date != null) {
                val actualDate = Date(date.millis)
                val dayOfYearNow = DateTime.now().dayOfYear()
                val dayOfYearAppointment = date.dayOfYear()

                val dateHeader =
                    if (dayOfYearAppointment == dayOfYearNow) "I dag," else {
                        // The number of calendar days from today to the appointment is counted.
                        // With the appointment on day 40 and today on day 35, that leaves 5,
                        // shown as "Om 5 dager,".
                        val diff: Int =
                            Days.daysBetween(DateTime.now().toLocalDate(), date.toLocalDate())
                                .days
                        "Om $diff dager,"
                    }
                // dateTv gets the day prefix plus the time in "HH:mm", and salonTv gets the date
                // in the "EEE d. MMM" pattern followed by a space.
                findViewById<TextView>(R.id.dateTv).text =
                    "$dateHeader ${
                        DateUtil.getDateShortLowerCase(
                            "HH:mm",
                            actualDate
                        )
                    }"
                findViewById<TextView>(R.id.salonTv).text =
                    "${DateUtil.getDateShortLowerCase("EEE d. MMM", actualDate)} "
            }
        }

        // Without an employee, the text is "Alle ansatte" when there are no treatments and "Første
        // ledige" when there are some, each with its own icon.
        if (employee == null) {
            if (list.isEmpty()) {
                findViewById<TextView>(R.id.nameTv)?.text = "Alle ansatte"
                findViewById<CircleImageView>(R.id.image)?.setImageResource(R.drawable.icon_all_without_treatments)
            } else {
                findViewById<TextView>(R.id.nameTv)?.text = "Første ledige"
                findViewById<CircleImageView>(R.id.image)?.setImageResource(R.drawable.icon_all_with_treatments)
            }
        } else {
            val employeeFirstName = employee.firstName.toString()
            if (employee.isFavorite) {
                // Star icon in front of the name of a favourite employee
                val d: Drawable? = ContextCompat.getDrawable(this, R.drawable.icon_star)
                // Halves the drawn size of the star. For example, a 48×48 drawable is drawn at
                // 24×24.
                d?.setBounds(0, 0, d.intrinsicWidth / 2, d.intrinsicHeight / 2)

                // The leading space is the one character (span 0 to 1) that the ImageSpan
                // replaces, so the name follows the star.
                val spString = " $employeeFirstName"
                val ss = SpannableString(spString)
                ss.setSpan(ImageSpan(d!!, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                findViewById<TextView>(R.id.nameTv)?.text = ss
            } else {
                findViewById<TextView>(R.id.nameTv)?.text = employeeFirstName
            }

            val imageUrl = employee.imageUrlRounded
            if (imageUrl != null) {
                // The image address is built by putting "http:" in front of imageUrlRounded, and
                // it is loaded only when that field is non-null.
                Picasso.get().load("http:$imageUrl")
                    .into(findViewById<CircleImageView>(R.id.image))
            }

        }
    }



    /**
     * The current booking is written back into the launching intent and returned as RESULT_OK, so
     * the caller gets any quantity changes. The error dialog and the empty state's buy button also
     * leave through here.
     */
    override fun onBackPressed() {
        intent.putExtra("extra booking", viewModel.booking)
        setResult(Activity.RESULT_OK, intent)
        super.onBackPressed()
    }

    /**
     * The checks run in order: product order, then products-only edit, then donation campaign, and
     * otherwise the summary. For example, a product order that also has a campaign opens
     * ProductConfirmationActivity and skips the donation step.
     */
    fun saveButtonClicked() {
        val gson = GsonSingleton.instance
        // The booking is serialised with GsonSingleton and written through the deviceToken setter
        // on every press, before any navigation.
        PreferencesHelper(this).deviceToken = gson.toJson(viewModel.booking)

        if (viewModel.booking?.isProductOrder == true) {
            ProductConfirmationActivity.start(this, viewModel.booking)
            return
        }

        if (viewModel.booking?.onlyProductsEdit == true) {
            BookingSummaryActivity.start(this, viewModel.booking)
            return
        }

        donationCampaign?.let {
            DonationActivity.start(this, viewModel.booking, it)
            return
        }

        BookingSummaryActivity.start(this, viewModel.booking)
    }

    fun getProductCountLabel(): TextView? = null

    fun getProductCartButton(): Button? = null

    /**
     * A new adapter over the booking's shopItems list (or an empty list when there is none) is
     * built each time the screen resumes. updateCart then fetches fresh discounts.
     */
    override fun onResume() {
        super.onResume()
        listAdapter = object : ArrayAdapter<ProductBooking>(
            this,
            R.layout.list_item_product_cart_new,
            viewModel.booking?.shopItems ?: ArrayList()
        ) {

            // Inflates a new row on each call and wires its buttons to the ProductBooking at this
            // position.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_product_cart_new, parent, false)
                val productBooking = getItem(position)
                val product = productBooking?.shopItem
                val discountGreen = ContextCompat.getColor(context, R.color.DiscountBackground)
                val removeButton = view?.findViewById<View>(R.id.list_item_remove_button)
                val decrementButton =
                    view?.findViewById<ImageButton>(R.id.list_item_decrement_button)
                val incrementButton =
                    view?.findViewById<View>(R.id.list_item_increment_button)
                val mainText = view?.findViewById<View>(R.id.list_item_main_text) as? TextView
                val subText =
                    view?.findViewById<View>(R.id.list_item_sub_text) as? TextView
                val discountPriceTV = view?.findViewById<TextView>(R.id.discountTv)
                val totalTV =
                    view?.findViewById<TextView>(R.id.product_cart_list_item_amount)
                val imageView = view?.findViewById<ImageView>(R.id.list_item_image)
                val priceTV =
                    view?.findViewById<TextView>(R.id.list_item_price_text)


                // When the formatted normal and discounted totals are equal, only the normal price
                // is shown, in black, with the strike-through removed. Otherwise the normal price
                // is struck through in discountTv and the discounted price is shown in green.
                val updatePrices = {
                    val standardPrice = product?.getFormattedOriginalPrice(productBooking.totalNormalPrice)
                    val discountPrice = product?.getFormattedDiscountPrice(productBooking.totalPrice)

                    if (standardPrice == discountPrice) {
                        discountPriceTV?.text = ""
                        discountPriceTV?.paintFlags = discountPriceTV?.paintFlags?.and(Paint.STRIKE_THRU_TEXT_FLAG.inv())!!
                        priceTV?.text = standardPrice
                        priceTV?.setTextColor(Color.BLACK)
                    } else {
                        discountPriceTV?.paintFlags = discountPriceTV?.paintFlags?.or(Paint.STRIKE_THRU_TEXT_FLAG)!!
                        discountPriceTV?.text = standardPrice
                        priceTV?.text = discountPrice
                        priceTV?.setTextColor(discountGreen)
                    }
                }

                // Dims the increment button to 0.3 alpha when the booking says the item cannot be
                // added. The button stays clickable so that the click can show the toast.
                val updateIncrementButton = {
                    incrementButton?.alpha =
                        if (viewModel.booking?.canAddProduct(productBooking?.shopItem) == true) 1f else 0.3f
                }

                // Runs after every quantity change. A value of 1 switches to the delete icon
                // because the next decrement removes the item. updateCart then fetches discounts
                // for the new quantities.
                val onButtonClicked = { value: Int? ->
                    decrementButton?.setImageResource(if (value == 1) R.drawable.ic_delete else R.drawable.btn_subtract)
                    updatePrices()
                    updateCart()
                    updateIncrementButton()
                }

                // Each media entry of type "image" is loaded into the same ImageView, so the last
                // matching request is the one that stays.
                product?.media?.let {
                    for (m in it) {
                        if (m.type.equals("image")) {
                            Picasso.get().load("http:" + m.thumb).into(imageView)
                        }
                    }

                }

                totalTV?.text = "" + productBooking?.value
                decrementButton?.setImageResource(if (productBooking?.value == 1) R.drawable.ic_delete else R.drawable.btn_subtract)
                mainText?.text = product?.name
                subText?.text = product?.brand
                updatePrices()
                removeButton?.setSafeClickListener { removeProduct(product) }
                decrementButton?.setSafeClickListener {
                    // At quantity 1 the decrement goes through removeProduct's confirmation
                    // instead of lowering the count to 0.
                    if (productBooking?.value == 1) {
                        removeProduct(product)
                    } else {
                        val value =
                            viewModel.booking?.decrementProduct(product)
                        totalTV?.text = "" + value
                        onButtonClicked(value)
                    }
                }
                // A null quantity counts as 0, which disables the button.
                decrementButton?.isEnabled = (productBooking?.value ?: 0) > 0
                // The current amount is read first, so when adding is refused, onButtonClicked
                // still receives the unchanged count after the toast.
                incrementButton?.setSafeClickListener {
                    var value =
                        viewModel.booking?.getProductAmount(productBooking?.shopItem)
                    val success =
                        viewModel.booking?.canAddProduct(productBooking?.shopItem) == true
                    if (success) {
                        value = viewModel.booking?.incrementProduct(productBooking?.shopItem)
                        totalTV?.text = "" + value
                    } else {
                        productBooking?.shopItem?.showCannotBuyToast(this@CartProductActivity)
                    }
                    onButtonClicked(value)
                }
                updateIncrementButton()

                return view
            }
        }
        // updateCart runs after the adapter is attached, so the rows it refreshes are the ones on
        // screen.
        listView?.adapter = listAdapter
        updateCart()
    }

    /**
     * Asks for confirmation. Only "Fjern" removes the item from the booking and refreshes the list
     * and prices. Cancelling leaves the booking unchanged.
     */
    fun removeProduct(product: ShopItem?) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Vil du fjerne denne varen?")
            .setCancelable(true)
            .setNegativeButton("Avbryt") { dialog, _ -> dialog.dismiss() }
            .setPositiveButton("Fjern") {
                    dialog, _ ->
                dialog.dismiss()
                viewModel.booking?.removeProduct(product)
                listAdapter?.notifyDataSetChanged()
                updateCart()
            }
        builder.create().show()
    }

    /**
     * Refreshes product discounts for the current quantities before the cart is redrawn.
     */
    fun updateCart() {
        val booking = viewModel.booking
        // One item id per unit in the cart
        val gtins = booking?.shopItems?.filterNotNull()?.flatMap { productBooking ->
            Array(productBooking.value, { 0 }).map { productBooking.shopItem?.itemId ?: "" }
        }?.filter { it.isNotEmpty() } ?: emptyList()

        // An empty cart skips the network call and redraws straight away.
        if (gtins.isEmpty()) {
            updateCartContent()
            return
        }

        showLoading()
        val ucase = viewModel.getProductDiscountsUseCase
        executeAndThen(
            ucase,
            GetProductDiscountsReq(gtins, booking?.site?.siteIdInt ?: FixITCoreApplication.favouriteSiteIDInt),
            { response ->
                hideLoading()

                // Discounts are applied only on a non-null response with code 200. Any other
                // response, or an error, closes the screen through the error dialog.
                if (response != null && response.code == 200) {
                    booking?.setProductDiscounts(response.discounts)
                    updateCartContent()
                } else {
                    showToastAndExit(response?.message)
                }
            },
            { error ->
                hideLoading()
                showToastAndExit(error?.message)
            }
        )
    }

    /**
     * Shows an error dialog with the given message, or the general webservice error string when it
     * is null. Closing the dialog goes back through onBackPressed, so the booking is still
     * returned as RESULT_OK.
     */
    private fun showToastAndExit(message: String?) = DialogUtil.showError(
        this, message ?: getString(R.string.webservice_general_error)
    ) { dialog, _ ->
        dialog.cancel()
        onBackPressed()
    }

    /**
     * Switches between the empty and the filled layout, sets the confirm button's state, and
     * redraws the totals, the treatments and the product rows.
     */
    private fun updateCartContent() {
        val booking = viewModel.booking
        val productTotalCount = booking?.totalProductAmount ?: 0

        // The empty layout needs zero products and a treatment list that is present but empty. A
        // null treatment list keeps the cart layout.
        if (productTotalCount == 0 && booking?.treatmentsEntities?.isEmpty() == true) {
            findViewById<ConstraintLayout>(R.id.contentEmpty).visibility = View.VISIBLE
            findViewById<NestedScrollView>(R.id.contentCart).visibility = View.GONE


            val buyProductBtn = findViewById<ImageButton>(R.id.buyProductBtn)
            // In the empty layout, the buy button goes back to the caller and the book button
            // opens the treatment flow.
            buyProductBtn.setSafeClickListener {
                onBackPressed()
            }
            val bookBtn = findViewById<ImageButton>(R.id.bookBtn)
            bookBtn.setSafeClickListener {
                BookingFlowNavigator.openTreatmentActivity(
                    this,
                    false
                )

            }
        } else {
            findViewById<ConstraintLayout>(R.id.contentEmpty).visibility = View.GONE
            findViewById<NestedScrollView>(R.id.contentCart).visibility = View.VISIBLE

        }

        // Any one of the four conditions enables the button and gives it the primary tint.
        // Otherwise it is disabled and tinted grey.
        if (booking?.onlyProductsEdit == true ||
            productTotalCount > 0 ||
            booking?.hasTreatments() == true ||
            booking?.appointmentID != null
        ) {
            findViewById<FloatingActionButton>(R.id.fab).isEnabled = true
            findViewById<FloatingActionButton>(R.id.fab).backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.FPrimaryMain))
        } else {
            findViewById<FloatingActionButton>(R.id.fab).isEnabled = false
            findViewById<FloatingActionButton>(R.id.fab).backgroundTintList =
                ColorStateList.valueOf(resources.getColor(R.color.Disabled))
        }
        totalTextView?.text = NumberUtil.getFormattedCurrency(booking?.totalProductPrice)
        updateTreatments(booking?.treatmentsEntities?.filterNotNull())
        // Redraws the rows so that they show the discount prices just applied.
        listAdapter?.notifyDataSetChanged()
    }

    companion object {
        /**
         * The campaign extra is added only when non-null. The activity is started for result with
         * REQUEST_CODE_BOOKING so the caller receives the booking from onBackPressed. A null
         * context starts nothing.
         */
        fun start(context: Activity?, booking: Booking?, donationCampaign: DonationCampaign?) {
            val starter = Intent(context, CartProductActivity::class.java)
            if (donationCampaign != null) {
                starter.putExtra("donation campaign", donationCampaign)
            }
            starter.putExtra(
                "extra booking",
                booking
            )
            context?.startActivityForResult(starter, BookingFlowNavigator.REQUEST_CODE_BOOKING)
        }
    }

    /**
     * Wraps the default shared preferences of the given context around a single string entry.
     */
    class PreferencesHelper(context: Context) {

        private val preferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

        // Read once on creation; writes go straight to the preferences
        var deviceToken: String? = preferences.getString(DEVICE_TOKEN, "")
            set(deviceToken) = preferences.edit().putString(DEVICE_TOKEN, deviceToken).apply()

        companion object {

            private const val DEVICE_TOKEN = "data.source.prefs.DEVICE_TOKEN"

            const val DEVELOP_MODE = false

        }

    }
}
