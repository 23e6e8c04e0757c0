/*
 * Starts the booking screens from several entry points: a product edit, a fresh booking, another
 * salon and the recently bought feed. Each path first checks the current customer's booking flow
 * version. The legacy path starts BookingMenuActivity or ProductCartActivity with intent extras.
 * The newer path builds a network Booking entity from getBookingDefault, fills in data from the
 * old booking or the feed, and starts the treatment, recommended, product or cart screen. Some
 * paths wait on a use case callback before starting an activity, so the screen opens only when
 * that request finishes. The loader bound through bindLoaderView is shown and hidden only around
 * the recommendation request.
 */
package no.welralor.fixit.activity.bookingnew.delegation

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import java.math.BigDecimal
import java.util.Date
import kotlin.collections.ArrayList
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.activity.booking.BookingMenuActivity
import no.welralor.fixit.activity.bookingnew.cart.CartProductActivity
import no.welralor.fixit.activity.bookingnew.products.ProductsActivity
import no.welralor.fixit.activity.bookingnew.recomended.RecommendedTreatmentActivity
import no.welralor.fixit.activity.bookingnew.treatments.TreatmentActivity
import no.welralor.fixit.activity.bookingnew.widgets.ILoaderUI
import no.welralor.fixit.activity.product.ProductCartActivity
import no.welralor.fixit.model.vo.Booking
import no.welralor.fixit.model.vo.Product
import no.welralor.fixit.model.vo.ShopItem
import no.welralor.fixit.model.vo.Site
import no.welralor.fixit.modelnew.RecentlyBought
import no.welralor.fixit.network.entity.GetEmployeeTreatmentsReq
import no.welralor.fixit.network.entity.MediaProduct
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.GetEmployeeTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetRecommendedTreatmentsUseCase
import no.welralor.fixit.util.executeAndThen
import org.joda.time.DateTime

/**
 * Being an object, it has one loader reference that every caller in the process shares.
 */
object BookingFlowNavigator {

    /**
     * Only isRecommended uses this. If no view was bound, the recommendation request still runs
     * but no progress indicator is shown. The last bound view stays referenced until another one
     * replaces it.
     */
    private var loader: ILoaderUI? = null

    fun bindLoaderView(view: ILoaderUI) {
        loader = view
    }

    const val REQUEST_CODE_BOOKING = 2389
    const val EXTRA_BOOKING = "extra booking"

    fun openProductsActivity(ctx: AppCompatActivity?) {
        // Opens the products screen in its empty-message variant with a booking built from the
        // current site and customer.
        ProductsActivity.startShowEmptyMsg(ctx, getBookingDefault())
    }

    /**
     * Nothing is built until the employee treatments request finishes. On success, on a null
     * result and on error, the old booking is copied into a new entity and ProductsActivity is
     * started. If the request fails, the treatment entities are just empty.
     */
    fun startProductEditFlow(activity: AppCompatActivity, bookingOld: Booking) {
        getTreatmentsWithEmpl(bookingOld, onSuccess = {
            val customer = no.welralor.fixit.network.entity.Customer(
                    firstName = bookingOld.customer?.firstName,
                    lastName = bookingOld.customer?.lastName,
                    mobile = bookingOld.customer?.mobile,
                    customerID = bookingOld.customer?.customerID,
                    favouriteTreatments = bookingOld.customer?.favouriteTreatmentIDs,
                    favouriteEmployee = bookingOld.customer?.favouriteEmployeeID
            )
            val site = no.welralor.fixit.network.entity.Site(
                    siteID = bookingOld.siteID,
                    name = bookingOld.site?.name,
                    phone = bookingOld.site?.phone,
                    cancelationHoursConfig = bookingOld.site?.cancellationConfig,
                    showPrice = bookingOld.site?.isShowPrice

            )
            val booking = getBookingDefault()
            booking.customerID = FixITCoreApplication.getCustomerID()
            booking.bookingStarted = DateTime()
            booking.siteID = site.siteID
            booking.site = site
            booking.employeesIds = bookingOld.employeeIDs
            booking.treatmentsIds = bookingOld.treatmentIDs
            booking.treatmentsEntities = it?.toMutableSet()
            booking.customer = customer
            booking.onlyProductsEdit = bookingOld.onlyProductsEdit
            booking.appointmentID = bookingOld.appointmentID
            booking.date = DateTime(bookingOld.date?.time ?: 0L)
            booking.donationCampaignItems = bookingOld.donationCampaignItems
            val listProducts = ArrayList<ShopItem>().apply {
                // Each product line expands into amount copies of its item, so amount 3 gives
                // three entries and incrementProduct below runs three times, rebuilding the
                // quantity. Null lines are skipped, and an amount of zero or less adds nothing,
                // because repeat runs no iterations.
                bookingOld.products?.forEach { product ->
                    product?.let {
                        repeat(it.amount) {
                            add(product.item)
                        }
                    }
                }
            }
            getProducts(listProducts = listProducts).forEach { product ->
                booking.incrementProduct(product)
            }
            ProductsActivity.start(activity, booking)
        })
    }

    /**
     * On error the flow still continues, with an empty treatment list. A successful call with a
     * null result also continues with an empty treatment list.
     */
    private fun getTreatmentsWithEmpl(bookingOld: Booking?, onSuccess: (List<Treatment>?) -> Unit) {
        // The request uses the old booking's site ID when there is an old booking, otherwise the
        // current site's ID, together with the current customer ID.
        GetEmployeeTreatmentsUseCase().executeAndThen(GetEmployeeTreatmentsReq(if (bookingOld != null) bookingOld.siteID else FixITCoreApplication.currSite?.siteID, FixITCoreApplication.getCustomerID()),
                onSuccess = {
                    it?.let {
                        // The old booking's treatment IDs are null when no old booking was given,
                        // and are passed on that way together with the fetched treatments.
                        onSuccess.invoke(Treatment.treatmentsWithTreatmentIDs(
                                bookingOld?.treatmentIDs, it.treatments))

                    } ?: onSuccess.invoke(ArrayList())
                },
                onError = { e ->
                    println(e)
                    onSuccess.invoke(ArrayList())
                }
        )
    }

    /**
     * The siteId default is evaluated at call time and is used only by the legacy branch. With a
     * null bookingOld, the customer and site built below carry only null fields.
     */
    fun startFlowWithBooking(activity: Activity,
                             bookingOld: Booking?,
                             listTreatments: Array<String>? = null,
                             employeeId: String? = null,
                             siteId: String? = FixITCoreApplication.currSite?.siteID ?: "") {
        // This customer replaces the default one from getBookingDefault even when bookingOld is
        // null, so in that case the booking's customer has all-null fields.
        val customer = no.welralor.fixit.network.entity.Customer(
                firstName = bookingOld?.customer?.firstName,
                lastName = bookingOld?.customer?.lastName,
                mobile = bookingOld?.customer?.mobile,
                customerID = bookingOld?.customer?.customerID,
                favouriteTreatments = bookingOld?.customer?.favouriteTreatmentIDs,
                favouriteEmployee = bookingOld?.customer?.favouriteEmployeeID
        )
        val site = no.welralor.fixit.network.entity.Site(
                siteID = bookingOld?.siteID,
                cancelationHoursConfig = bookingOld?.site?.cancellationConfig,
                showPrice = bookingOld?.site?.isShowPrice

        )
        val booking = getBookingDefault()
        booking.customerID = FixITCoreApplication.getCustomerID()
        booking.bookingStarted = DateTime()
        // The site is overwritten only for an old booking. Otherwise the current site set by
        // getBookingDefault stays.
        if (bookingOld != null) {
            booking.siteID = site.siteID
            booking.site = site
        }
        booking.customer = customer
        booking.onlyProductsEdit = bookingOld?.onlyProductsEdit ?: false
        booking.appointmentID = bookingOld?.appointmentID
        // The date stays null when there is no old booking or it has no date. startProductEditFlow
        // falls back to epoch 0 in that case.
        booking.date = bookingOld?.date?.let { date -> DateTime(date.time) }

        // Only booking flow version 1 uses the legacy booking menu
        val isBh2 = FixITCoreApplication.currCustomer?.bookingFlowVersion != 1

        // The legacy menu gets the old booking, employee and site through string-keyed extras.
        // listTreatments is not passed on this path.
        if (!isBh2) {
            val intent = Intent(activity, BookingMenuActivity::class.java)
            intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true)
            intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", bookingOld)
            intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_EMPLOYEE_ID", employeeId)
            intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_SITE_ID", siteId)
            intent.putExtra("no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_SKIP_SITE_SELECT", true)
            activity.startActivity(intent)
        } else {
            // Fresh lists replace whatever the default booking held. The employee list always gets
            // exactly one entry, which is an empty string when no employee ID was given.
            booking.treatmentsIds = ArrayList()
            booking.employeesIds = ArrayList()
            booking.treatmentsIds?.addAll(listTreatments ?: emptyArray())
            booking.employeesIds?.add(employeeId ?: "")
            booking.donationCampaignItems = bookingOld?.donationCampaignItems
            // TreatmentActivity starts only inside this callback, after the treatment request
            // finishes, whether it succeeds or fails.
            getTreatmentsWithEmpl(bookingOld, onSuccess = {
                booking.treatmentsEntities = it?.toMutableSet()
                val listProducts = ArrayList<ShopItem>().apply {
                    bookingOld?.products?.forEach { product ->
                        product?.let {
                            repeat(it.amount) {
                                add(product.item)
                            }
                        }
                    }
                }
                getProducts(listProducts).forEach { product ->
                    booking.incrementProduct(product)
                }
                TreatmentActivity.start(activity, booking)
            })
        }
    }

    /**
     * The legacy branch passes the treatment IDs and the employee but never uses siteId. The new
     * branch lets isRecommended choose between the recommended screen and the plain treatment
     * screen.
     */
    fun startBookingWithExtra(context: Activity,
                              listTreatments: Array<String>?,
                              employeeId: String?,
                              siteId: String? = FixITCoreApplication.currSite?.siteID ?: "") {
        val isBh2 = FixITCoreApplication.currCustomer?.bookingFlowVersion != 1
        if (!isBh2) {
            val intent = Intent(context, BookingMenuActivity::class.java)
            intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true)
            intent.putExtra("no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_SKIP_SITE_SELECT", true)
            intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_TREATMENT_IDS", listTreatments)
            intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_EMPLOYEE_ID", employeeId)
            context.startActivity(intent)
        } else {
            val booking = getBookingDefault()
            // Because of the safe calls, the IDs are dropped without error if the default
            // booking's lists are null.
            booking.treatmentsIds?.addAll(listTreatments ?: emptyArray())
            booking.employeesIds?.add(employeeId ?: "")
            // Passing the employee makes recommendations count only when they were made by that
            // same employee.
            isRecommended(employeeId) {
                if (it) {
                    booking.let { RecommendedTreatmentActivity.start(context, it) }
                } else {
                    booking.let { TreatmentActivity.start(context, it) }
                }
            }
        }
    }

    /**
     * The legacy branch builds a value-object Booking for the chosen site, stores the site name in
     * the shared currSalonName, and passes the booking as an extra. The new branch keeps the
     * default customer and swaps in the chosen site.
     */
    fun openOtherSalon(context: AppCompatActivity, site: Site) {
        val isBh1 = FixITCoreApplication.currCustomer?.bookingFlowVersion == 1
        if (isBh1) {
            val booking = Booking()
            booking.customerID = FixITCoreApplication.getCustomerID()
            booking.siteID = site.siteID
            booking.bookingStarted = Date()
            booking.site = site
            booking.customer = FixITCoreApplication.currCustomer
            val intent = Intent(context, BookingMenuActivity::class.java)
            intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true)
            intent.putExtra("no.welralor.fixit.model.vo.Booking.EXTRA_BOOKING", booking)
            intent.putExtra("no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_SKIP_SITE_SELECT", true)
            FixITCoreApplication.currSalonName = site.name
            context.startActivity(intent)
        } else {
            val booking = getBookingDefault()
            // This local shadows the parameter. Its fields are read from the parameter, and from
            // the next line on, site means the new entity, which has no name or phone.
            val site = no.welralor.fixit.network.entity.Site(
                    siteID = site.siteID,
                    cancelationHoursConfig = site.cancellationConfig,
                    showPrice = site.isShowPrice

            )
            booking.site = site
            booking.siteID = site.siteID
            TreatmentActivity.start(context, booking = booking)
        }
    }

    /**
     * Most fields are read from currSite and currCustomer without null checks, so both must be set
     * before any caller reaches here. Each call returns a new booking stamped with the current
     * time as bookingStarted.
     */
    private fun getBookingDefault(): no.welralor.fixit.network.entity.Booking {
        val site = no.welralor.fixit.network.entity.Site(
                siteID = FixITCoreApplication.currSite.siteID,
                showPrice = FixITCoreApplication.currSite.isShowPrice,
                name = FixITCoreApplication.currSite?.name,
                phone = FixITCoreApplication.currSite?.phone,
                cancelationHoursConfig = FixITCoreApplication.currSite.cancellationConfig,
                productReservationPickUpText = FixITCoreApplication.currSite.productReservationPickUpText,
                productReservationPickUpMinutes = FixITCoreApplication.currSite.productReservationPickUpMinutes,
                productReservationGraceDays = FixITCoreApplication.currSite.productReservationGraceDays
        )
        val customer = no.welralor.fixit.network.entity.Customer(
                firstName = FixITCoreApplication.currCustomer.firstName,
                lastName = FixITCoreApplication.currCustomer.lastName,
                mobile = FixITCoreApplication.currCustomer.mobile,
                customerID = FixITCoreApplication.getCustomerID(),
                favouriteTreatments = FixITCoreApplication.currCustomer.favouriteTreatmentIDs,
                favouriteEmployee = FixITCoreApplication.currCustomer.favouriteEmployeeID
        )
        return no.welralor.fixit.network.entity.Booking(customerID = FixITCoreApplication.getCustomerID(),
                siteID = site.siteID,
                site = site,
                customer = customer,
                bookingStarted = DateTime())
    }

    /**
     * Splits the feed into treatment IDs and products and picks a branch by which of the two is
     * non-empty. An empty feed, or one with neither type, starts nothing.
     */
    fun navigateFromtRecentlyBoughtFeed(activity: AppCompatActivity,
                                        items: List<RecentlyBought>) {
        if (items.isNotEmpty()) {
            val listTreatmentsID = items.filter {
                it.type == RecentlyBought.RecentlyBoughtType.TREATMENT.type
            }.map { it.itemId }.distinct().toTypedArray()
            val listProducts = items.filter {
                it.type == RecentlyBought.RecentlyBoughtType.PRODUCT.type
            }.map {
                Product().apply {
                    name = it.text
                    productID = it.itemId
                    // The price goes through its string form. For a floating value such as 199.9,
                    // this keeps the printed digits instead of the binary expansion.
                    price = BigDecimal(it.price.toString())
                    availableAmount = it.availableAmount
                    imageUrl = it.imageUrl
                    isCanOrder = it.isCanReserve
                }
            }.toMutableSet().distinctBy { it.productID }
            // When the feed has both treatments and products, the legacy menu receives the
            // products as a parcelable list. The new flow puts both into one booking.
            if (listProducts.isNotEmpty() && listTreatmentsID.isNotEmpty()) {
                val isBh2 = FixITCoreApplication.currCustomer?.bookingFlowVersion != 1
                if (!isBh2) {
                    val intent = Intent(activity, BookingMenuActivity::class.java)
                    intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true)
                    intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_TREATMENT_IDS", listTreatmentsID)
                    intent.putExtra("no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_SKIP_SITE_SELECT", true)
                    intent.putParcelableArrayListExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_PRODUCT_IDS", ArrayList(listProducts))
                    activity.startActivity(intent)
                } else {
                    val products = getProducts(listProducts)
                    val booking = getBookingDefault()
                    booking.treatmentsIds?.addAll(listTreatmentsID)
                    // The converted products are stored as productsEntities and are also counted
                    // once each through incrementProduct below.
                    booking.productsEntities = products.toCollection(ArrayList())

                    // The customer's favourite employee is used here, or an empty string when the
                    // customer has none.
                    booking.employeesIds?.add(FixITCoreApplication.currCustomer?.favouriteEmployeeID
                            ?: "")
                    products.forEach {
                        booking.incrementProduct(it)
                    }
                    isRecommended {
                        if (it) {
                            booking.let { RecommendedTreatmentActivity.start(activity, it) }
                        } else {
                            booking.let { TreatmentActivity.start(activity, it) }
                        }
                    }
                }
            } else if (listTreatmentsID.isNotEmpty() && listProducts.isEmpty()) {
                val isBh2 = FixITCoreApplication.currCustomer?.bookingFlowVersion != 1
                if (!isBh2) {
                    val intent = Intent(activity, BookingMenuActivity::class.java)
                    intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true)
                    intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_TREATMENT_IDS", listTreatmentsID)
                    intent.putExtra("no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_SKIP_SITE_SELECT", true)
                    activity.startActivity(intent)
                } else {
                    val booking = getBookingDefault()
                    booking.treatmentsIds?.addAll(listTreatmentsID)
                    booking.employeesIds?.add(FixITCoreApplication.currCustomer?.favouriteEmployeeID
                            ?: "")
                    isRecommended {
                        if (it) {
                            booking.let { RecommendedTreatmentActivity.start(activity, it) }
                        } else {
                            booking.let { TreatmentActivity.start(activity, it) }
                        }
                    }
                }
            } else if (listTreatmentsID.isEmpty() && listProducts.isNotEmpty()) {
                val isBh2 = FixITCoreApplication.currCustomer?.bookingFlowVersion != 1
                if (!isBh2) {
                    val intent = Intent(activity, ProductCartActivity::class.java)
                    intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", true)
                    intent.putExtra("no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_SKIP_SITE_SELECT", true)
                    intent.putParcelableArrayListExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_PRODUCT_IDS", ArrayList(listProducts))
                    activity.startActivity(intent)
                } else {
                    val products = getProducts(listProducts)
                    val booking = getBookingDefault()
                    booking.treatmentsIds?.addAll(listTreatmentsID)
                    products.forEach {
                        booking.incrementProduct(it)
                    }
                    // The cart screen gets no third argument.
                    booking.let { CartProductActivity.start(activity, it, null) }
                }
            }
        }
    }

    /**
     * Only items that are value-object Products are converted, and any other ShopItem is dropped.
     * For example, a list of two Products and one other item yields two entities.
     */
    private fun getProducts(listProducts: List<ShopItem>) = listProducts.mapNotNull {

        (it as? Product)?.let {
            no.welralor.fixit.network.entity.Product(id = it.productID,
                    type = it.typeID,
                    name = it.name,
                    text = it.text,
                    brand = it.brand,
                    serie = it.series,
                    price = it.price,
                    normalPrice = it.normalPrice,
                    canOrder = it.isCanOrder,
                    pictureId = it.pictureID,
                    categories = mutableListOf(),
                    availableAmountText = it.availableAmountText,
                    availableAmount = it.availableAmount,
                    imageUrl = it.imageUrl,
                    value1 = it.value1,
                    value2 = it.value2,
                    campaignBubbleId = it.campaignBubbleID,
                    maximumAmount = it.maximumAmount,
                    lastBoughtString = it.lastBought,
                    media = arrayListOf(MediaProduct(
                            type = "image",
                            url = it.imageUrl?.replace("http://", ""),
                            thumb = it.imageUrl?.replace("http://", ""))
                    ))
        }
    }

    /**
     * Unlike the other entry points, this method uses the new flow only when the version is
     * exactly 2. Any other value, including a null customer, goes to the legacy menu. isNewFlow is
     * used only by the legacy branch.
     */
    fun openTreatmentActivity(ctx: AppCompatActivity?, isNewFlow: Boolean) {
        val isBh2 = FixITCoreApplication.currCustomer?.bookingFlowVersion == 2
        if (isBh2) {
            isRecommended { isRecomended ->
                val booking = getBookingDefault()
                // The favourite employee, when set, replaces the whole employee list with that
                // single ID.
                val empl = FixITCoreApplication.currCustomer.favouriteEmployeeID
                if (empl != null) {
                    booking.employeesIds?.clear()
                    booking.employeesIds?.add(empl)
                }
                if (isRecomended) {
                    booking.let { RecommendedTreatmentActivity.start(ctx, it) }
                } else {
                    booking.let { TreatmentActivity.start(ctx, it) }
                }
            }
        } else {
            val intent = Intent(ctx, BookingMenuActivity::class.java)
            intent.putExtra("no.welralor.fixit.activity.booking.AbstractBookingActivity.EXTRA_NEW", isNewFlow)
            // The shared current booking is cleared before the legacy menu opens.
            FixITCoreApplication.currentBooking = null
            intent.putExtra("no.welralor.fixit.activity.booking.BookingMenuActivity.EXTRA_SKIP_SITE_SELECT", true)
            ctx?.startActivity(intent)
        }
    }

    /**
     * Reports whether recommendations should be shown. When the current site has no ID, nothing is
     * requested and the callback gets false.
     */
    private fun isRecommended(employeeId: String? = null, isRecommended: (Boolean) -> Unit) {
        // Without a site ID, the callback gets false right away and the loader is never shown.
        if (FixITCoreApplication.currSite?.siteID == null) {
            isRecommended.invoke(false)
            return
        }
        // The loader is shown before the request and hidden in both the success callback and the
        // error callback.
        loader?.showLoader()
        FixITCoreApplication.currSite?.siteID?.let {
            GetRecommendedTreatmentsUseCase().executeAndThen(FixITCoreApplication.currSite.siteID, onSuccess = {
                loader?.hideLoader()
                it?.let {
                    // For example, if employeeId is "e1" and the recommendations come from "e2",
                    // isShow becomes false even when the list has entries. If employeeId is null,
                    // only a non-empty list matters.
                    var isShow = !it.recommendedTreatments.isNullOrEmpty()
                    // With a given employee, recommendations count only if they come from that employee
                    if (employeeId != null) {
                        isShow = employeeId == it.recommendationData?.employeeId && isShow
                    }
                    isRecommended.invoke(isShow)
                }
                        ?: run {
                            // A successful call with a null result is treated the same as no
                            // recommendations.
                            isRecommended.invoke(false)
                        }
            }, onError = {
                loader?.hideLoader()
                isRecommended.invoke(false)
            })
        }
    }

}
