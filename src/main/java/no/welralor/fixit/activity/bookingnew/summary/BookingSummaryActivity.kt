/*
 * Shows the booking summary screen, then sends the booking to the server and switches the same
 * screen into a confirmation view once the server accepts it. The Booking arrives as a
 * Serializable extra and is stored on the lazily built SummaryViewModel, which every later step
 * reads and mutates. Control runs from onCreate to loadConfirmationItems and createHeader, and
 * then through createAppointment. createAppointment picks one of five network calls from
 * onlyProductsEdit, the shop items and appointmentID, and each call has its own success and error
 * callbacks. Successful create or edit paths call updateUiWithCreatedAppointment, which sets
 * hasCreatedAppointment and so changes what back navigation does. Calendar access goes through
 * PermissionsDispatcher-generated checks.
 */
package no.welralor.fixit.activity.bookingnew.summary

import android.Manifest
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Rect
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.view.MotionEventCompat
import androidx.core.widget.NestedScrollView
import com.belvoto.ui.views.expandablelayout.ExpandableRelativeLayout
import com.belvoto.utils.ViewUtils
import com.google.android.gms.analytics.HitBuilders
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView
import java.io.Serializable
import java.math.BigDecimal
import java.util.Date
import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.MainActivity
import no.welralor.fixit.activity.appointment.AppointmentListActivity
import no.welralor.fixit.activity.appointment.AppointmentPhotoActivity
import no.welralor.fixit.activity.bookingnew.products.ProductDetailsActivity
import no.welralor.fixit.databinding.BookingConfirmationNewBinding
import no.welralor.fixit.gcm.FirebaseMessagingService
import no.welralor.fixit.model.CalendarAccessor
import no.welralor.fixit.model.vo.DonationCampaignItem
import no.welralor.fixit.model.webservice.CustomerRestClient
import no.welralor.fixit.model.webservice.handler.UpdateCustomerResponseHandler
import no.welralor.fixit.network.entity.Appointment
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.CreateAppointmentReq
import no.welralor.fixit.network.entity.CreateAppointmentResp
import no.welralor.fixit.network.entity.EditAppointmentReq
import no.welralor.fixit.network.entity.EditProductsOnBookingReq
import no.welralor.fixit.network.entity.EditProductsOnBookingResp
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.GetCampaignsOrProductsReq
import no.welralor.fixit.network.entity.LogRelatedTreatmentsBookedReq
import no.welralor.fixit.network.entity.ShopItem
import no.welralor.fixit.network.entity.SimpleProductBooking
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.CreateAppointmentUseCase
import no.welralor.fixit.network.usecases.EditAppointmentUseCase
import no.welralor.fixit.network.usecases.EditProductsOnBookingUseCase
import no.welralor.fixit.network.usecases.GetCampaignsUseCase
import no.welralor.fixit.network.usecases.GetRecommendedProductsUseCase
import no.welralor.fixit.network.usecases.GetSalonStatusUseCase
import no.welralor.fixit.network.usecases.LogRelatedTreatmentsBookedUseCase
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.DialogUtil
import no.welralor.fixit.util.NumberUtil
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.executeAndThen
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.util.startCircularReveal
import no.welralor.fixit.widget.CustomListView
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.format.DateTimeFormat
import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.OnNeverAskAgain
import permissions.dispatcher.OnPermissionDenied
import permissions.dispatcher.OnShowRationale
import permissions.dispatcher.PermissionRequest
import permissions.dispatcher.RuntimePermissions

/**
 * Marks the class for PermissionsDispatcher, which generates the updateCalendarWithPermissionCheck
 * and addToCalendarWithPermissionCheck calls used below and the two-argument
 * onRequestPermissionsResult that this activity forwards to.
 */
@RuntimePermissions
class BookingSummaryActivity : BaseActivity() {
    /**
     * Built on first access, which is the binding assignment in onCreate. The same instance then
     * holds the booking and the loading flag for the whole screen, and it receives this activity
     * along with the two use cases.
     */
    internal val viewModel by lazy {
        SummaryViewModel(
            GetSalonStatusUseCase(),
            LogRelatedTreatmentsBookedUseCase(),
            this
        )
    }
    /**
     * Backing list handed to the adapter at construction. loadConfirmationItems clears and refills
     * this same instance rather than replacing it, so the adapter keeps pointing at current rows.
     */
    private val listItems: ArrayList<Appointment.Item> = ArrayList()
    /**
     * Server-returned appointment after a create or edit. The photo button, the calendar actions
     * and the back navigation read it, and the calendar methods dereference it with !!.
     */
    private var createdAppointment: Appointment? = null
    /**
     * Created in onCreate over listItems and notified after every reload in loadConfirmationItems.
     */
    var listAdapter: AppointmentItemListNewAdapter? = null
    var actionButton: Button? = null
    var textDiscl: TextView? = null
    var textConfirmTv: TextView? = null
    var commentEditText: EditText? = null
    var listView: CustomListView? = null
    var calendarButton: ImageButton? = null
    /**
     * Holds the result of the last updateToCalendar call. While it is true the calendar button is
     * kept disabled.
     */
    var hasAlreadyAddedCalendar = false

    /**
     * Turns true only in updateUiWithCreatedAppointment. From then on the action button and the
     * back press stop leaving the screen normally and route to the created appointment instead.
     */
    private var hasCreatedAppointment: Boolean = false
    /**
     * Reused on every touch event to hold the comment field's on-screen bounds.
     */
    var mRect = Rect()

    /**
     * Recomputes the comment field's bounds on each event because the field can scroll. A press
     * landing outside those bounds closes the soft keyboard.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val action = MotionEventCompat.getActionMasked(ev)
        var location = IntArray(2)

        // getLocationOnScreen writes the x and y of the field's top-left corner into slots 0 and 1
        // of this array.
        commentEditText?.getLocationOnScreen(location)

        // Width and height fall back to 0 when the field is not bound yet, which leaves the rect
        // empty.
        mRect.left = location[0]
        mRect.top = location[1]
        mRect.right = location[0] + (commentEditText?.width ?: 0)
        mRect.bottom = location[1] + (commentEditText?.height ?: 0)

        // Missing coordinates become 0, so a null event is treated as a touch at the top-left
        // corner.
        val x = ev?.x?.toInt() ?: 0
        val y = ev?.y?.toInt() ?: 0

        // Hide the keyboard when touching outside the comment field
        if (action == MotionEvent.ACTION_DOWN && !mRect.contains(x, y)) {
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            manager?.hideSoftInputFromWindow(commentEditText?.windowToken, 0)
        }

        // The event is always passed on, so hiding the keyboard never swallows the touch.
        return super.dispatchTouchEvent(ev)
    }

    private fun hideKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
        imm?.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Binds the layout and reads the booking from the intent. It then fills the summary texts,
     * wires the list, action and info buttons, and builds the item list and the header, in that
     * order.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Orientation is locked to portrait only below API 26; newer devices keep the manifest or
        // default setting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        // Setting viewModel on the binding is the first access that triggers the lazy construction
        // above.
        val activityPageBookingConfirmation = bind(R.layout.booking_confirmation_new) as BookingConfirmationNewBinding
        activityPageBookingConfirmation.viewModel = viewModel
        val toolbar = initToolbar(
            this.findViewById<View>(R.id.toolbar) as? Toolbar,
            this,
            true,
            false,
            false,
            false,
            "Klar til å bestille?",
            null
        )
        toolbar?.setNavigationOnClickListener {
            onBackPressed()
        }

        // A missing extra or a value that is not a Booking both leave the booking null, and every
        // later read uses safe calls to cope with that.
        val bookingMain =
            if (intent.hasExtra(EXTRA_BOOKING)) intent.getSerializableExtra(
                EXTRA_BOOKING
            ) as? Booking else null
        viewModel.booking = bookingMain

        this.findViewById<NestedScrollView>(R.id.confirmAllContainer).visibility = View.VISIBLE
        this.findViewById<LinearLayout>(R.id.congratContainer).visibility = View.GONE
        this.findViewById<View>(R.id.btnBack).visibility = View.VISIBLE
        val btnBack = this.findViewById<View>(R.id.btnBack)
        btnBack.setSafeClickListener {
            onBackPressed()
        }

        val topNav = this.findViewById<View>(R.id.top_nav)
        val topNavNew = this.findViewById<View>(R.id.top_nav_congrats)
        val viewMainTitle =
            topNav.findViewById<View>(R.id.title_bar_title) as TextView
        val viewSecTitle =
            topNavNew.findViewById<View>(R.id.title_bar_title) as TextView
        val viewSecDesc =
            topNavNew.findViewById<View>(R.id.title_bar_desc) as TextView
        val viewMainDesc =
            topNav.findViewById<View>(R.id.title_bar_desc) as TextView

        viewMainTitle.setText(R.string.booking_confirmation_ready_title)
        viewSecTitle.text = getString(R.string.summary_s_ok)
        viewMainDesc.text = FixITCoreApplication.currSalonName
        viewSecDesc.text = FixITCoreApplication.currSalonName

        textDiscl = this.findViewById<View>(R.id.textDiscl) as? TextView
        textConfirmTv = this.findViewById<View>(R.id.booking_confirmation_text) as TextView
        actionButton = this.findViewById<View>(R.id.booking_confirmation_button) as Button
        commentEditText = this.findViewById<View>(R.id.booking_confirmation_comment) as EditText
        listView = this.findViewById<View>(R.id.booking_confirmation_items_list) as CustomListView
        calendarButton =
            this.findViewById<View>(R.id.booking_confirmation_calendar_button) as ImageButton

        // Closing the keyboard when the comment field loses focus pairs with the clearFocus calls
        // made before submit and back navigation.
        commentEditText?.setOnFocusChangeListener { view1: View, hasFocus: Boolean ->
            if (!hasFocus) {
                hideKeyboard(view1)
            }
        }
        // Moving focus to the confirmation text keeps the comment field from taking focus, and
        // with it the keyboard, when the screen opens.
        textConfirmTv?.requestFocus()

        // A products-only edit keeps the existing comment, so the field is disabled.
        if (viewModel.booking?.onlyProductsEdit == true) {
            commentEditText?.isEnabled = false
        }
        // An existing appointmentID means this booking edits an appointment rather than creating
        // one, and createAppointment branches on the same check.
        if (viewModel.booking?.appointmentID != null) {
            actionButton?.text =
                getString(R.string.booking_confirmation_edit_button)
        }
        val disclHeader = getString(R.string.summary_disclaimer_h)
        val disclBody = getString(R.string.summary_disclaimer_b)
        val sb = SpannableString("$disclHeader $disclBody")
        // Only the header part is bolded. For a 6-character header the span covers indices 0 to 5,
        // and the joining space and the body stay regular.
        sb.setSpan(StyleSpan(Typeface.BOLD), 0, disclHeader.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        textDiscl?.text = sb
        val site = viewModel.booking?.site

        commentEditText?.setText(viewModel.booking?.comment)
        ViewUtils.hideSoftKeyboard(this)

        commentEditText?.clearFocus()

        val who = getString(
            R.string.booking_confirmation_who_text,
            site?.name, bookingMain?.site?.phone
        )
        val cancel = getString(
            R.string.booking_confirmation_cancellation_text,
            "" + site?.cancelationHoursConfig
        )
        // Joins the who text, the cancellation-hours text, a blank line and the site's cancel
        // text. The cancellation hours were turned into a string by the "" prefix above.
        textConfirmTv?.text = who + " " + cancel + " \n\n" + viewModel.booking?.site?.cancelText

        // Routes a tap by the type of the row's object. A Treatment opens TreatmentInfoActivity, a
        // ShopItem opens ProductDetailsActivity, and the string "comment" focuses the comment
        // field. Header rows and donation rows have no object, so tapping them does nothing.
        listView?.onItemClickListener = AdapterView.OnItemClickListener { adapterView: AdapterView<*>, _: View?, i: Int, _: Long ->
                val item = adapterView.getItemAtPosition(i) as Appointment.Item
                if (item.`object` != null) {
                    if (item.`object` is Treatment) {
                        val treatment = item.`object` as Treatment
                        val intent = Intent(this, TreatmentInfoActivity::class.java)
                        intent.putExtra(
                            "extra treatment",
                            treatment as Serializable
                        )
                        // The show-price extra is added only when a site is present. Without it
                        // TreatmentInfoActivity receives no value for that key.
                        if (viewModel.booking != null && viewModel.booking?.site != null) {
                            intent.putExtra(
                                TreatmentInfoActivity.EXTRA_SHOW_PRICE,
                                viewModel.booking?.site?.showPrice as Serializable?
                            )
                        }
                        startActivity(intent)
                    } else if (item.`object` is ShopItem) {
                        ProductDetailsActivity.start(this, item.`object` as ShopItem)
                    } else if (item.`object` is String) {
                        // Forces the soft keyboard open after focusing the field. Any exception
                        // from the input method manager is printed rather than propagated.
                        if (item.`object` == "comment") {
                            commentEditText?.requestFocus()
                            try {
                                val inputMethodManager =
                                    getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                                inputMethodManager.toggleSoftInput(
                                    InputMethodManager.SHOW_FORCED,
                                    InputMethodManager.HIDE_IMPLICIT_ONLY
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

        }
        // The adapter also gets the booking itself, not just the rows, and it is put into
        // non-history mode before it is attached.
        listAdapter = BookingSummaryItemAdapter(this, bookingMain, listItems)
        listAdapter?.isHistory = false
        listView?.adapter = listAdapter
        // Must run after listAdapter is assigned so that its notifyDataSetChanged reaches the
        // list.
        loadConfirmationItems()
        // Submits the booking on the first tap. After a successful create the button is hidden,
        // and while hasCreatedAppointment is true a tap goes back instead.
        actionButton?.setSafeClickListener {
            commentEditText?.clearFocus()

            if (hasCreatedAppointment) {
                this.onBackPressed()
            } else {
                createAppointment()
            }
        }

        // Posted so that focus is requested after layout, once the button can take it.
        actionButton?.post { actionButton?.requestFocus() }

        if (hasCreatedAppointment) {
            updateUiWithCreatedAppointment(false)
        }

        findViewById<RelativeLayout>(R.id.infoTextBtn).setSafeClickListener {
            findViewById<ExpandableRelativeLayout>(R.id.expandableInfoText)!!.toggle()

            // The icon is chosen after toggle() runs. An expanded section shows ic_arrow_down and
            // a collapsed one shows ic_arrow_up.
            findViewById<ImageView>(R.id.infoTextIcon)?.setImageResource(
                if (findViewById<ExpandableRelativeLayout>(R.id.expandableInfoText)!!.isExpanded)
                    R.drawable.ic_arrow_down
                else
                    R.drawable.ic_arrow_up
            )
        }

        createHeader()

        this.findViewById<FrameLayout>(R.id.root_view)?.let {
            it.startCircularReveal(
                false
            )
        }

    }

    /**
     * Inflates the header layout without attaching it, and writes the employee name, date, avatars
     * and countdown into views found on the activity itself. The inflated view is returned
     * unchanged, and the call in onCreate does not use the returned view.
     */
    fun createHeader(): View {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing listView as parent with attachToRoot false lets the layout params resolve
        // without adding the view to the list.
        val v: View = inflater.inflate(
            R.layout.booking_confirmation_list_header,
            listView,
            false
        )


        var employee: Employee? = null

        // The employee is looked up only when both the site and a selected employee id exist, and
        // otherwise stays null.
        val selectedEmployeeId = viewModel.booking?.selectedEmployeeID
        if (viewModel.booking?.site != null && selectedEmployeeId != null) {
            employee = viewModel.booking?.site?.getEmployeeWithID(
                selectedEmployeeId
            )
        }

        var employeeDisplay: String?

        val orderCompleteMsgWithProdcutsLabel = "\n\n" + getString(
            if (FixITCoreApplication.currSite.isSendSmsConfirmation && !FixITCoreApplication.currSite.isSendEmailConfirmation)
                R.string.order_complete_msg_with_products_label_sms
            else if (!FixITCoreApplication.currSite.isSendSmsConfirmation && FixITCoreApplication.currSite.isSendEmailConfirmation)
                R.string.order_complete_msg_with_products_label_email
            else if (FixITCoreApplication.currSite.isSendSmsConfirmation && FixITCoreApplication.currSite.isSendEmailConfirmation)
                R.string.order_complete_msg_with_products_label_sms_email
            else R.string.order_complete_msg_with_products_label_off
        );
        // Picks one of four texts from the site's SMS and email confirmation flags, the same way
        // as the label above. For example, SMS on and email off selects the _sms variant, and both
        // off selects _turned_off.
        val textPart2 = getString(
            if (FixITCoreApplication.currSite.isSendSmsConfirmation && !FixITCoreApplication.currSite.isSendEmailConfirmation)
                R.string.summary_congrats_second_part_sms
            else if (!FixITCoreApplication.currSite.isSendSmsConfirmation && FixITCoreApplication.currSite.isSendEmailConfirmation)
                R.string.summary_congrats_second_part_email
            else if (FixITCoreApplication.currSite.isSendSmsConfirmation && FixITCoreApplication.currSite.isSendEmailConfirmation)
                R.string.summary_congrats_second_part_sms_and_email
            else R.string.summary_congrats_second_part_turned_off
        )

        // Builds the congratulation lead as the confirmation text, a newline, the date as EEE d.
        // MMM, a space, then HH:mm and a trailing space. A missing booking date falls back to 0
        // milliseconds, the Unix epoch.
        val textPart1 =
            textPart2 + '\n' + (DateUtil.getDateShortLowerCase("EEE d. MMM", Date(viewModel.booking?.date?.millis ?: 0L))) + ' ' + DateUtil.getDateShortLowerCase(
                "HH:mm",
                Date(viewModel.booking?.date?.millis ?: 0L)
            ) + ' '

        // An unknown employee, or one with no first name, is shown as the site itself: today's
        // date and the salon name, with no employee name.
        if (employee == null || employee.firstName.isNullOrEmpty()) {
            employee = Employee()
            employee.imageUrlRounded =
                "http://res.cloudinary.com/example-cloud/image/upload/w_640,h_320,c_fill,g_center,d_defaults:default_employee_640x340_dlkakb.png/employee/0.jpg"
            employeeDisplay = "\n" + getString(R.string.summary_empl_site_title)

            this@BookingSummaryActivity.findViewById<TextView>(R.id.emplCongratName)!!.text = DateTimeFormat.forPattern("dd.MM.yyyy")
                .print(DateTime.now()) + " \n " + FixITCoreApplication.currSalonName

            // The products label is added only when the booking has at least one shop item. Part
            // three of the message ends the text on this branch.
            this@BookingSummaryActivity.findViewById<TextView>(R.id.congratTitle)!!.text = textPart1 +
                (if (!viewModel.booking?.shopItems.isNullOrEmpty()) orderCompleteMsgWithProdcutsLabel else "") +
                "\n" + getString(R.string.summary_product_part_three)


            // On this branch imageUrlRounded ends up null, so both avatar checks below take the
            // default drawable path.
            employee.imageUrlRounded = null
        } else {
            // A named employee appears as "hos" followed by the first name, and both texts use the
            // booking date instead of today.
            employeeDisplay = " \nhos ${employee.firstName}"

            this@BookingSummaryActivity.findViewById<TextView>(R.id.emplCongratName)!!.text = DateTimeFormat.forPattern("dd.MM.yyyy")
                .print(viewModel.booking?.date?.millis ?: 0L) + " hos ${employee.firstName} \n ${FixITCoreApplication.currSalonName}"

            this@BookingSummaryActivity.findViewById<TextView>(R.id.congratTitle)!!.text =
                "$textPart1${getString(R.string.summary_product_part_one)} ${employee.firstName}${if (!viewModel.booking?.shopItems.isNullOrEmpty()) orderCompleteMsgWithProdcutsLabel else ""}\n\n ${getString(R.string.summary_product_part_two)}"
        }


        this@BookingSummaryActivity.findViewById<TextView>(R.id.emplName)!!.text = employeeDisplay
        this@BookingSummaryActivity.findViewById<CircleImageView>(R.id.emplCongratAvatar)!!.setImageResource(R.drawable.icon_group_60x60_xxxhdpi)
        this@BookingSummaryActivity.findViewById<CircleImageView>(R.id.emplAvatar)!!.setImageResource(R.drawable.icon_group_60x60_xxxhdpi)


        // The stored URL has no scheme, so "https:" is prefixed before Picasso loads it into the
        // avatar. A null URL keeps the default drawable set just above.
        val imageUrlRounded = employee.imageUrlRounded

        if (imageUrlRounded == null) {
            this@BookingSummaryActivity.findViewById<CircleImageView>(R.id.emplCongratAvatar)!!.setImageResource(R.drawable.icon_group_60x60_xxxhdpi)
        } else {
            val imageUrl = "https:$imageUrlRounded"
            Picasso.get()
                .load(imageUrl)
                .into(this@BookingSummaryActivity.findViewById<CircleImageView>(R.id.emplCongratAvatar) as ImageView)
        }

        // The same check is repeated for the second avatar view, which receives the same image
        // source.
        val selectedEmplImgUrl = employee.imageUrlRounded

        if (selectedEmplImgUrl != null) {
            val imageUrl = "https:$selectedEmplImgUrl"
            Picasso.get()
                .load(imageUrl)
                .into(this@BookingSummaryActivity.findViewById<CircleImageView>(R.id.emplAvatar) as ImageView)
        } else {
            this@BookingSummaryActivity.findViewById<CircleImageView>(R.id.emplAvatar)!!.setImageResource(R.drawable.icon_group_60x60_xxxhdpi)
        }


        // With no booking date, neither the countdown nor the time text is written.
        val bookingDate = viewModel.booking?.date
        bookingDate?.let {
            var daysLeft = ""

            // Only the day-of-year number is compared with today, so any booking date sharing
            // today's day number gets the part_one text without counting days.
            if (it.dayOfYear() == DateTime.now().dayOfYear()) {
                daysLeft = getString(R.string.summary_days_left_part_one)
            } else {
                daysLeft = getString(R.string.summary_days_left_part_two)
                val dateTime1 = it
                val dateTime2 = DateTime.now()

                // The whole calendar days between today and the booking date are counted. For
                // example, a booking on day 40 seen on day 35 gives 5, so the text shows 5.
                daysLeft += " " + Days.daysBetween(dateTime2.toLocalDate(), dateTime1.toLocalDate()).days + " ${getString(R.string.summary_days_left_part_three)}"
            }

            // Both branches end with the booking time as HH:mm after a space.
            daysLeft += ' ' + DateUtil.getDateShortLowerCase(
                "HH:mm",
                Date(it.millis))

            this@BookingSummaryActivity.findViewById<TextView>(R.id.bookingDaysLeft)!!.text = daysLeft
            this@BookingSummaryActivity.findViewById<TextView>(R.id.bookingTime)!!.text =
                DateUtil.getDateShortLowerCase("EEE d. MMM", Date(it.millis)) + " "
        }


        return v
    }

    /**
     * Rebuilds the summary rows and the two totals from the booking. Treatments come first under
     * one header, then shop items and donations under a second header. The shared listItems is
     * replaced and the adapter notified. It runs in onCreate and again after a successful create
     * or edit.
     */
    fun loadConfirmationItems() {
        val items = ArrayList<Appointment.Item>()

        // Null entries are dropped. A null treatment collection is iterated as an empty set, which
        // adds no rows and a total of 0 minutes.
        val treatments = viewModel.booking?.treatmentsEntities?.filterNotNull()
        var totalEstimate = 0;
        for ((index, treatment) in (treatments ?: mutableSetOf()).withIndex()) {


            // The treatment header is added once, before the first treatment, so a booking without
            // treatments gets no treatment header.
            if (index == 0) {
                val item1 = Appointment.Item()
                item1.type = Appointment.Item.TYPE_HEADER
                item1.name = getString(R.string.summary_appointment_list_header)
                item1.isHeader = true
                items.add(item1)
            }


            val item = Appointment.Item()
            item.type = Appointment.Item.TYPE_ITEM
            item.name = treatment.name
            item.time = treatment.minutes
            // Each treatment row is priced for the selected employee, and that price may be null
            // for a given employee.
            item.price = treatment.getPriceByEmployeeId(viewModel.booking?.selectedEmployeeID)
            item.`object` = treatment
            item.isT = true

            // Minutes are summed for the estimate. For example, treatments of 30 and 45 minutes
            // show a total of 75 minutes.
            totalEstimate += treatment.minutes
            items.add(item)
        }


        findViewById<TextView>(R.id.totalEstimateTv).text = getString(R.string.summary_total_est ) + " " + totalEstimate + " " + getString(R.string.summary_total_est_min)

        val shopItems = viewModel.booking?.shopItems?.filterNotNull()
        val donationCampaigns: Map<String?, DonationCampaignItem?>? = viewModel.booking?.donationCampaignItems
        var donationSum = 0


        // Products and donations each count here when their collection is non-null and non-empty.
        if (shopItems?.isEmpty() == false || donationCampaigns?.isEmpty() == false) {
            // The second header is added only when treatment rows already exist, so a
            // products-only list starts directly with its items.
            if (items.size > 0) {
                val itemProdHead = Appointment.Item()
                itemProdHead.type = Appointment.Item.TYPE_HEADER
                itemProdHead.name = getString(R.string.summary_list_header_other)

                items.add(itemProdHead)
            }

            // Each product row carries its quantity, total price and total normal price, and keeps
            // the ShopItem as its object so that a tap opens the product details.
            if (shopItems != null) {
                for (shopItem in shopItems) {
                    val item = shopItem.shopItem
                    val itemProdBooking = Appointment.Item()
                    itemProdBooking.type = Appointment.Item.TYPE_ITEM
                    itemProdBooking.name = item?.name
                    itemProdBooking.amount = shopItem.value
                    itemProdBooking.price = shopItem.totalPrice
                    itemProdBooking.normalPrice = shopItem.totalNormalPrice
                    itemProdBooking.`object` = item
                    itemProdBooking.isTP = true

                    items.add(itemProdBooking)
                }
            }

            if (donationCampaigns != null) {
                for (entry in donationCampaigns.entries) {
                    // Map entries with a null value are skipped and add nothing to the donation
                    // sum.
                    val campaignItem = entry.value ?: continue

                    val price = campaignItem.amount
                    val item = Appointment.Item()
                    item.type = Appointment.Item.TYPE_ITEM
                    item.isDonation = true
                    item.name = "DONASJON, \"" + campaignItem.donationCampaign.title + "\""
                    // The integer donation amount becomes the row price and is also added to
                    // donationSum for the total below.
                    item.price = BigDecimal(price)

                    donationSum += price

                    items.add(item)
                }
            }
        }

        // Treatments with no price for the selected employee are left out of the sum by
        // mapNotNull. For example, prices 300, null and 450 give 750.
        val sumTreatmentsPrice =
            if (treatments == null) null else treatments
                .mapNotNull { i -> i.getPriceByEmployeeId(viewModel.booking?.selectedEmployeeID) }
                .fold(BigDecimal(0)) { acc, i -> acc + i }

        // The total is the donations plus the booking's product price plus the treatment sum. For
        // example, 50 in donations, 200 in products and 750 in treatments give 1000 before
        // currency formatting.
        val sumPrice = BigDecimal(donationSum)
            .add((viewModel.booking?.totalProductPrice ?: BigDecimal(0)).add(sumTreatmentsPrice))

        findViewById<TextView>(R.id.totalPriceTv).text = (NumberUtil.getFormattedCurrency(sumPrice, true, false))

        // Refilling in place keeps the adapter's list reference valid.
        listItems.clear()
        listItems.addAll(items)
        listAdapter?.notifyDataSetChanged()
    }

    /**
     * Sends the review analytics event with the appointment id, clears the app-wide current
     * booking, and opens MainActivity with extras that name an appointment message, its id and the
     * chain id.
     */
    private fun showCreatedAppointment(appointmentID: String?) {
        analytics.send(ActionAnalyticType.booking_review_view_sendOrder, "", appointmentID)
        val intent = Intent(this, MainActivity::class.java)
        // With CLEAR_TOP and SINGLE_TOP, an existing MainActivity in the task is brought forward
        // and the activities above it are closed, instead of a new copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra(
            FirebaseMessagingService.EXTRA_NOTIFICATION_TYPE,
            FirebaseMessagingService.MESSAGE_TYPE_APPOINTMENT
        )
        intent.putExtra(
            FirebaseMessagingService.EXTRA_NOTIFICATION_APPOINTMENT_ID,
            appointmentID
        )
        intent.putExtra(
            FirebaseMessagingService.EXTRA_NOTIFICATION_CHAIN_ID,
            FixITCoreApplication.getChainID()
        )
        // Cleared before navigating, so a later booking flow does not pick up this finished
        // booking.
        FixITCoreApplication.currentBooking = null
        startActivity(intent)
    }

    /**
     * Opens the appointment list focused on the given id, after clearing the app-wide current
     * booking. This is the exit used by the products-only edit paths.
     */
    private fun navigateBookingList(appointmentID: String?) {
        val intent = Intent()
        intent.setClass(this, AppointmentListActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentListActivity.EXTRA_APPOINTMENT_ID", appointmentID)
        FixITCoreApplication.currentBooking = null
        // This screen is finished before the list is started, so back from the list does not
        // return here.
        finish()
        startActivity(intent)
    }

    /**
     * Clears the comment focus first, which hides the keyboard through the focus listener. After
     * an appointment exists, back opens it in MainActivity instead of popping this screen.
     */
    override fun onBackPressed() {
        commentEditText?.clearFocus()

        if (hasCreatedAppointment) {
            showCreatedAppointment(createdAppointment?.appointmentID)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Prepares the booking and picks the server call. A products-only edit with products goes to
     * EditProductsOnBooking. A products-only edit without products edits or creates and then
     * leaves the screen. A normal booking edits or creates through the callbacks that switch to
     * the confirmation view.
     */
    private fun createAppointment() {
        // Disabled for the duration of the request. Every callback, success or error, turns it
        // back on.
        actionButton?.isEnabled = false
        // When no employee was chosen, the booking is offered to all employees who can do every
        // treatment, and it is not locked to one of them.
        if (viewModel.booking?.hasEmployees() == false) {
            viewModel.booking?.employeesIds =
                viewModel.booking?.employeeIDsWhoHasAllTreatments?.toMutableList()
            viewModel.booking?.lockedOnEmployee = false
        }
        // Both reminder fields are set to 1 on every submit, whatever the booking held before.
        viewModel.booking?.hourReminder = 1
        viewModel.booking?.dayReminder = 1
        // The current comment field text is copied into the booking just before sending.
        viewModel.booking?.comment = commentEditText?.text.toString()

        if (viewModel.booking?.onlyProductsEdit == true) {
            val shopItems = viewModel.booking?.shopItems
            // Takes the product-edit request only when at least one shop item exists. Otherwise it
            // falls through to an appointment edit or create.
            if (shopItems != null && shopItems.size > 0) {
                viewModel.isLoadingBind.set(true)
                executeAndThen(
                    EditProductsOnBookingUseCase(),
                    EditProductsOnBookingReq(SimpleProductBooking.fromBooking(viewModel.booking), viewModel.booking?.appointmentID),
                    ::bookingProductsEditCreateSuccess,
                    ::bookingProductEditCreateError
                )
            } else {
                // In the products-only flow, an existing appointment is edited and success leads
                // to the appointment list through bookingEditCreateSuccess.
                if(viewModel.booking?.appointmentID != null) {
                    viewModel.isLoadingBind.set(true)
                    val editAppointmentReq = EditAppointmentReq()
                    editAppointmentReq.booking = viewModel.booking
                    viewModel.isLoadingBind.set(true)
                    executeAndThen(
                        EditAppointmentUseCase(),
                        editAppointmentReq,
                        ::bookingEditCreateSuccess,
                        ::bookingEditCreateError
                    )
                } else {
                    // Creating in the products-only flow goes straight to MainActivity on success,
                    // without showing the confirmation view on this screen.
                    val createAppointmentReq = CreateAppointmentReq()
                    createAppointmentReq.booking = viewModel.booking

                    viewModel.isLoadingBind.set(true)
                    executeAndThen(CreateAppointmentUseCase(), createAppointmentReq, {
                        viewModel.isLoadingBind.set(false)
                        if (it != null) {
                            // Codes other than 1200 and 200 are shown as a warning with the server
                            // message. A null response only clears the loading state.
                            if (it.code != 1200 && it.code != 200) {
                                actionButton?.isEnabled = true
                                DialogUtil.showWarning(this, it.message)
                            } else {
                                actionButton?.isEnabled = true
                                val bookingID: String? = it.appointment?.appointmentID
                                val firstAppointment = it.appointment
                                logRelatedTreatments(firstAppointment?.appointmentID)

                                showCreatedAppointment(bookingID)
                            }
                        }
                    }, {
                        viewModel.isLoadingBind.set(false)
                        actionButton?.isEnabled = true
                        DialogUtil.showError(this, it)
                        println(it)
                    })
                }
            }
        } else {
            // The normal flow uses the in-place confirmation callbacks for both edit and create.
            if (viewModel.booking?.appointmentID != null) {
                val editAppointmentReq = EditAppointmentReq()
                editAppointmentReq.booking = viewModel.booking
                viewModel.isLoadingBind.set(true)
                executeAndThen(
                    EditAppointmentUseCase(),
                    editAppointmentReq,
                    ::bookingEditSuccess,
                    ::bookingEditError
                )
            } else {
                // A booking without an appointmentID is created, and bookingCreateSuccess handles
                // the result.
                val createAppointmentReq = CreateAppointmentReq()
                createAppointmentReq.booking = viewModel.booking

                viewModel.isLoadingBind.set(true)
                executeAndThen(
                    CreateAppointmentUseCase(),
                    createAppointmentReq,
                    ::bookingCreateSuccess,
                    ::bookingCreateError
                )
            }

        }
    }

    /**
     * Reports related treatments only when the booking lists at least one related id. The non-null
     * ids are passed through getArrayAsStringWithComma together with the new appointment id.
     */
    private fun logRelatedTreatments(appointmentId: String?) {
        if ((viewModel.booking?.treatmentsRelatedIds?.size ?: 0) <= 0) {
            return
        }
        viewModel.performLogRelatedTreatmentsBookedUseCase(
            LogRelatedTreatmentsBookedReq(
                LogRelatedTreatmentsBookedReq.getArrayAsStringWithComma(
                    viewModel.booking?.treatmentsRelatedIds?.filterNotNull()
                ), appointmentId
            )
        )
    }

    /**
     * Requests the site's campaigns, and when that returns a non-null result, requests the
     * recommended products for the site and customer. Without a site id it returns before any
     * request is made.
     */
    fun handleNotAvailableProducts() {
        val siteID: String = viewModel.booking?.site?.siteID ?: return

        viewModel.isLoadingBind.set(true)
        executeAndThen(
            GetCampaignsUseCase(), GetCampaignsOrProductsReq(siteID),
            {
                viewModel.isLoadingBind.set(false)
                // The recommended-products request starts only after the campaigns call completes
                // with a non-null result, and both of its callbacks are empty.
                if (it != null) {
                    executeAndThen(
                        GetRecommendedProductsUseCase(),
                        GetCampaignsOrProductsReq(siteID, viewModel.booking?.customerID),
                        { _ -> },
                        { _ -> }
                    )
                }
            },
            {
                viewModel.isLoadingBind.set(false)
                println(it)
            })
    }

    /**
     * Handles a new booking's response. Code 1207 shows a warning. Codes 1707 and 1708 show a
     * warning and then call handleNotAvailableProducts. Any other code besides 1200 and 200 shows
     * a warning. A success stores the appointment and switches to the confirmation view.
     */
    private fun bookingCreateSuccess(savedAppointment: CreateAppointmentResp?) {
        viewModel.isLoadingBind.set(false)
        actionButton?.isEnabled = true
        if (savedAppointment != null) {
            if (savedAppointment.code == 1207) {
                DialogUtil.showWarning(this, savedAppointment.message);
            } else if (savedAppointment.code != 1200 && savedAppointment.code != 200) {

                if (savedAppointment.code == 1707 ||
                    savedAppointment.code == 1708) {
                    DialogUtil.showWarning(this, savedAppointment.message)
                    handleNotAvailableProducts()
                } else {
                    DialogUtil.showWarning(this, savedAppointment.message)
                }
            } else {
                // The site is attached to the returned appointment before the UI update, so the
                // calendar and photo actions can read it from the appointment.
                createdAppointment = savedAppointment.appointment
                if (createdAppointment != null) createdAppointment!!.site = viewModel.booking?.site
                logRelatedTreatments(savedAppointment.appointment?.appointmentID)
                updateUiWithCreatedAppointment(false)

                try {
                    val bookingEndDate = Date()
                    // Counts the seconds from the booking start to now. For example, a start at
                    // 10:00:00 and a confirmation at 10:03:20 give 200000 ms, which is 200
                    // seconds. With no start time the count runs from the epoch. Tracker failures
                    // are only printed.
                    val secondsUsed: Long =
                        Math.abs(bookingEndDate.time - (viewModel.booking?.bookingStarted?.millis ?: 0L)) / 1000
                    FixITCoreApplication.getApp().tracker.send(
                        HitBuilders.EventBuilder(
                            getString(R.string.eventCategoryBooking),
                            getString(R.string.eventBookingConfirmed)
                        )
                            .setLabel(getString(R.string.eventBookingLabelTimeUsed))
                            .setValue(secondsUsed)
                            .build()
                    )
                } catch (e: Exception) {
                    println(e)
                }
            }
        }
    }

    /**
     * Turns the summary into the confirmation view. It picks the confirmation text, updates the
     * customer's favourite site if needed, marks the appointment as created, swaps the toolbar and
     * buttons, and reloads the rows. When an appointment id exists, it also shows the
     * congratulation container and wires the photo, visit-list and calendar buttons.
     */
    fun updateUiWithCreatedAppointment(hasSmsPermissionissue: Boolean) {
        var confirmationText = getString(R.string.booking_confirmation_done_text)

        // SMS confirmation is turned off for this site
        if (viewModel.booking?.site?.isSendSmsConfirmation == false) {
            confirmationText = getString(R.string.booking_confirmation_done_no_sms_text)
        }

        // A permission problem selects the same no-SMS text as a site with SMS confirmation turned
        // off.
        if (hasSmsPermissionissue) {
            confirmationText = getString(R.string.booking_confirmation_done_no_sms_text)
        }

        // The customer's favourite site and site id are overwritten only when they differ from the
        // booked site, and the update is sent with an empty handler.
        val customer = FixITCoreApplication.currCustomer
        if (customer.favouriteSiteID != viewModel.booking?.site?.siteID) {
            customer.favouriteSiteID = viewModel.booking?.site?.siteID
            customer.siteID = viewModel.booking?.site?.siteID
            CustomerRestClient.updateCustomer(
                customer,
                object : UpdateCustomerResponseHandler() {}
            )
        }

        // Set before the buttons are rewired, so onBackPressed and the action button already
        // behave as post-creation from here on.
        this.hasCreatedAppointment = true
        this.findViewById<TextView>(R.id.title_bar_title).setText(R.string.booking_confirmation_done_title);

        this.textConfirmTv?.text = confirmationText
        this.actionButton?.visibility = View.GONE

        val toolbar = initToolbar(
            this.findViewById<View>(R.id.toolbar) as? Toolbar,
            this,
            true,
            false,
            false,
            false,
            "Takk for din bestilling",
            null
        )
        toolbar?.setNavigationOnClickListener{
            onBackPressed()
        }
        this.findViewById<View>(R.id.booking_confirmation_comment_container).visibility = View.GONE

        val closeButton =
            this.findViewById<View>(R.id.booking_confirmation_close_button) as Button
        closeButton.visibility = View.VISIBLE
        closeButton.setSafeClickListener {
            analytics.send(ActionAnalyticType.booking_confirmed_view_close, "", null)
            onBackPressed()
        }

        // Called again so the rows and totals are rebuilt for the confirmation state.
        loadConfirmationItems()
        // The congratulation view and its buttons appear only when the server returned an
        // appointment with an id.
        if (createdAppointment != null && createdAppointment?.appointmentID != null) {
            if (!TextUtils.isEmpty(viewModel.booking?.appointmentID)) {
                updateCalendarWithPermissionCheck()
            }

            this.findViewById<NestedScrollView>(R.id.confirmAllContainer).visibility = View.GONE
            this.findViewById<LinearLayout>(R.id.congratContainer).visibility = View.VISIBLE

            val addPhotoButton =
                this.findViewById<View>(R.id.booking_confirmation_photo_button) as ImageButton
            // Builds a model-layer Appointment holding only the id and history flag, where a
            // missing history defaults to false, and opens the photo screen at image index 0.
            addPhotoButton.setSafeClickListener {
                analytics.send(ActionAnalyticType.booking_confirmed_view_takePicture, "", null)
                val tempAppt = no.welralor.fixit.model.vo.Appointment()
                tempAppt.appointmentID = createdAppointment?.appointmentID
                tempAppt.history = createdAppointment?.history ?: false

                val intent = Intent(this@BookingSummaryActivity, AppointmentPhotoActivity::class.java)
                intent.putExtra(
                    "no.welralor.fixit.activity.appointment.AppointmentPhotoActivity.EXTRA_APPOINTMENT",
                    tempAppt as Parcelable
                )
                intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentPhotoActivity.EXTRA_CURRENT_IMAGE", 0)
                startActivityForResult(intent, ADD_PHOTO_REQUEST_CODE)
            }

            val minBesokButton = findViewById<Button?>(R.id.minBesokBtn)
            // Opens the appointment list focused on the new id and then finishes this screen.
            minBesokButton?.setSafeClickListener {
                val intent = Intent()
                intent.setClass(this, AppointmentListActivity::class.java)
                intent.putExtra("no.welralor.fixit.activity.appointment.AppointmentListActivity.EXTRA_APPOINTMENT_ID", createdAppointment?.appointmentID)
                startActivity(intent)
                finish()
            }

            calendarButton?.visibility = View.VISIBLE
            // Enabled only while the appointment is not yet in the calendar, as last reported by
            // updateToCalendar.
            calendarButton?.isEnabled = !hasAlreadyAddedCalendar
            calendarButton?.setSafeClickListener {
                analytics.send(ActionAnalyticType.booking_confirmed_view_addToCalendar, "", null)
                addToCalendarWithPermissionCheck()
            }
        }
    }

    /**
     * Runs once calendar permission is granted. It stores whether updateToCalendar reports the
     * appointment as present and sets the button to match. createdAppointment must be non-null
     * here.
     */
    @NeedsPermission(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    internal fun updateCalendar() {
        hasAlreadyAddedCalendar = createdAppointment!!.updateToCalendar(this)
        calendarButton?.isEnabled = !hasAlreadyAddedCalendar
    }

    /**
     * Forwarding to the generated handler is what lets PermissionsDispatcher run the annotated
     * methods after the system permission dialog closes.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onRequestPermissionsResult(requestCode, grantResults)
    }

    /**
     * Explains the calendar request. The positive button continues to the system prompt and the
     * negative button cancels it.
     */
    @OnShowRationale(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    internal fun showRationaleForCalendar(request: PermissionRequest) {
        AlertDialog.Builder(this).setMessage(getString(R.string.summary_permissions_header))
            .setPositiveButton(getString(R.string.summary_permissions_ok)) { _, _ -> request.proceed() }
            .setNegativeButton(getString(R.string.summary_permissions_action)) { _, _ ->
                request.cancel()
            }.show()
    }

    /**
     * Runs when the user denies calendar access, and only shows a short toast.
     */
    @OnPermissionDenied(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    internal fun showDeniedForCalendar() {
        Toast.makeText(this, getString(R.string.summary_permissions_fail_calendar), Toast.LENGTH_SHORT).show()
    }

    /**
     * Runs when the user chose not to be asked again, so only a toast can be shown.
     */
    @OnNeverAskAgain(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    internal fun showNeverAskForCalendar() {
        Toast.makeText(this, getString(R.string.summary_permissions_ask_for_calender), Toast.LENGTH_SHORT).show()
    }

    /**
     * Adds the appointment to a device calendar after permission is granted. When updateToCalendar
     * returns true, no entry is added. With no calendars available, the calendar intent is
     * launched. A single calendar is used directly, and several calendars are offered in a chooser
     * that starts at the previously chosen one.
     */
    @NeedsPermission(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    internal fun addToCalendar() {
        var calendarId: Long? = null

        // The same check as updateCalendar runs first, so a repeated tap does not add the
        // appointment twice.
        hasAlreadyAddedCalendar = createdAppointment!!.updateToCalendar(this)
        calendarButton?.isEnabled = !hasAlreadyAddedCalendar
        if (hasAlreadyAddedCalendar) {
            Toast.makeText(this, getString(R.string.summary_calender_fail), Toast.LENGTH_SHORT).show()
        } else {
            val c = this
            // The accessor returns calendars as a map from id to display name, which is used for
            // the chooser below.
            var calendars = CalendarAccessor.Get.instance(this.contentResolver).calendars
            if (calendars != null && calendars.isNotEmpty()) {
                // With exactly one calendar its id is used at once, and no choice is saved.
                if (calendars.size == 1) {
                    calendarId = java.lang.Long.valueOf(calendars.keys.iterator().next().toLong())
                    if (createdAppointment!!.addToCalendar(this, calendarId)) {
                        Toast.makeText(this, getString(R.string.summary_calender_fail_added), Toast.LENGTH_SHORT).show()
                        calendarButton?.isEnabled = false
                    } else {
                        Toast.makeText(this, getString(R.string.summary_calender_notification), Toast.LENGTH_SHORT)
                            .show()
                    }
                } else {
                    // A value of -1 means no calendar was chosen before, which skips the
                    // reordering.
                    val uid_tmp = FixITCoreApplication.getSettings().getLong("CalendarID", -1L)
                    // Put the previously chosen calendar first
                    if(uid_tmp >= 0) {
                        val temp = LinkedHashMap<Long, String>()
                        for( key in calendars.keys) {
                            if(key.toLong() == uid_tmp) {
                                temp[uid_tmp] = calendars[uid_tmp]!!
                            }
                        }

                        // The remaining ids keep their original order. For example, ids 3, 7 and 9
                        // with 7 saved become 7, 3 and 9.
                        for(bi in calendars.keys) {
                            var found = bi.toLong()
                            if(found != uid_tmp) {
                                temp[found] = calendars[found]!!
                            }
                        }

                        calendars = temp
                    }

                    // Parallel arrays: names[i] is shown in the chooser and ids[i] is the calendar
                    // id returned for that row.
                    val names = arrayOfNulls<CharSequence>(calendars.values.size)
                    val ids = arrayOfNulls<Long>(calendars.keys.size)
                    var i = 0
                    var pos = 0
                    // pos marks the saved calendar. After the reordering above it is 0, and it
                    // also stays 0 when nothing was saved.
                    for (temp in calendars.keys) {
                        if(temp.toLong() == uid_tmp) {
                            pos = i
                        }
                        names[i] = calendars[temp.toLong()]
                        ids[i] = temp.toLong()
                        i++
                    }

                    val alert = AlertDialog.Builder(this)
                    alert.setTitle(this.getString(R.string.summary_calender_dialog_header))
                    alert.setSingleChoiceItems(names, pos,  DialogInterface.OnClickListener {
                            dialog: DialogInterface?, which: Int ->

                    })
                    // Reads the checked row after dismissing, stores its id as the new default and
                    // adds the event to that calendar. If the user selected nothing, the position
                    // is the one preselected through pos.
                    alert.setPositiveButton("OK", DialogInterface.OnClickListener() {
                            dialog: DialogInterface, which: Int ->
                        dialog.dismiss()
                        val selectedPosition: Int = (dialog as AlertDialog).listView.checkedItemPosition
                        val newUid = ids[selectedPosition]
                        // commit writes the preference synchronously before the event is added.
                        FixITCoreApplication.getSettings().edit().putLong("CalendarID", newUid ?: 0L).commit()
                        if (createdAppointment!!.addToCalendar(c, newUid ?: 0L)) {
                            Toast.makeText(c, getString(R.string.summary_calender_fail_added), Toast.LENGTH_SHORT).show()
                            calendarButton?.isEnabled = false
                        } else {
                            Toast.makeText(
                                c,
                                getString(R.string.summary_calender_notification),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    })
                    alert.show()
                }
            } else {
                // With no readable calendars, adding is handed to the intent from
                // createdAppointment. The request code is ADD_CALENDAR_EVENT_REQUEST_CODE.
                startActivityForResult(
                    createdAppointment!!.calendarIntent,
                    ADD_CALENDAR_EVENT_REQUEST_CODE
                )
            }
        }
    }

    fun loadNextStep() {
    }

    fun setValuesInBookingObject() {
    }

    /**
     * Products-only appointment edit result. Codes 1200 and 200 go to the appointment list for the
     * booking's existing id, and any other code shows the server message as a warning.
     */
    private fun bookingEditCreateSuccess(it: CreateAppointmentResp?) {
        viewModel.isLoadingBind.set(false)
        actionButton?.isEnabled = true
        if (it != null) {
            if (it.code != 1200 && it.code != 200) {
                DialogUtil.showWarning(this, it.message)
            } else {
                navigateBookingList(viewModel.booking?.appointmentID)
            }
        }
    }

    /**
     * Error path for the products-only appointment edit. It clears the loading state and
     * re-enables the button so the user can retry.
     */
    private fun bookingEditCreateError(it: Throwable) {
        viewModel.isLoadingBind.set(false)
        actionButton?.isEnabled = true
        DialogUtil.showError(this, it)
    }

    /**
     * Normal edit result. Unlike the create path, the returned appointment and its site are stored
     * before the code is checked, so they are replaced even when a warning follows.
     */
    private fun bookingEditSuccess(it: CreateAppointmentResp?) {
        viewModel.isLoadingBind.set(false)
        actionButton?.isEnabled = true
        if (it != null) {
            analytics.send(ActionAnalyticType.booking_confirmed_view_load, "", it.appointment?.appointmentID)
            // The analytics event is sent for any non-null response, before the code is looked at.
            createdAppointment = it.appointment
            createdAppointment?.site = viewModel.booking?.site
            if (it.code == 1207) {
                DialogUtil.showWarning(this, it.message)
            } else if (it.code != 1200 && it.code != 200) {
                // Codes 1707 and 1708 call handleNotAvailableProducts without a warning dialog,
                // which differs from bookingCreateSuccess.
                if (it.code == 1707 || it.code == 1708) {
                    handleNotAvailableProducts()
                } else {
                    DialogUtil.showWarning(this, it.message)
                }
            } else {
                logRelatedTreatments(it.appointment?.appointmentID)
                updateUiWithCreatedAppointment(false)
                val bookingEndDate = Date()
                // The same elapsed-seconds event as in bookingCreateSuccess, but a tracker
                // exception here is not caught.
                val secondsUsed: Long =
                    Math.abs(bookingEndDate.time - (viewModel.booking?.bookingStarted?.millis ?: 0L)) / 1000
                FixITCoreApplication.getApp().tracker.send(
                    HitBuilders.EventBuilder(
                        getString(R.string.eventCategoryBooking),
                        getString(R.string.eventBookingConfirmed)
                    )
                        .setLabel(getString(R.string.eventBookingLabelTimeUsed))
                        .setValue(secondsUsed)
                        .build()
                )
            }
        }
    }

    /**
     * Error path for a normal edit. It restores the button and shows the error.
     */
    private fun bookingEditError(it: Throwable) {
        viewModel.isLoadingBind.set(false)
        actionButton?.isEnabled = true
        DialogUtil.showError(this, it)
    }

    /**
     * Error path for a create. It restores the button, shows the error and also prints it.
     */
    private fun bookingCreateError(it: Throwable) {
        viewModel.isLoadingBind.set(false)
        actionButton?.isEnabled = true
        DialogUtil.showError(this, it)
        println(it)
    }

    /**
     * Products edit result. Only code 200 is success here, not 1200. Failures show the server
     * message, or the general error string when the message is null.
     */
    private fun bookingProductsEditCreateSuccess(it: EditProductsOnBookingResp?) {
        viewModel.isLoadingBind.set(false)
        actionButton?.isEnabled = true
        if (it != null) {
            if (it.code != 200) {
                DialogUtil.showError(this, it.message ?: getString(R.string.webservice_general_error))
            } else {
                navigateBookingList(viewModel.booking?.appointmentID)
            }
        }

    }

    /**
     * Error path for the products edit, with the same button and loading reset as the other error
     * handlers.
     */
    private fun bookingProductEditCreateError(it: Throwable) {
        viewModel.isLoadingBind.set(false)
        actionButton?.isEnabled = true
        DialogUtil.showError(this, it)
    }

    /**
     * EXTRA_BOOKING is the key shared by start and onCreate. The two request codes go with the
     * calendar intent and the photo screen.
     */
    companion object {
        const val EXTRA_BOOKING: String = "extra booking";
        /**
         * Puts the booking in as a Serializable extra, which onCreate casts back to Booking. A
         * null context starts nothing.
         */
        fun start(context: Context?, booking: Booking?) {
            val intent = Intent(context, BookingSummaryActivity::class.java)
            intent.putExtra(EXTRA_BOOKING, booking as Serializable?)
            context?.startActivity(intent)
        }

        /**
         * Declared as var, so other code could change these values between launches.
         */
        var ADD_CALENDAR_EVENT_REQUEST_CODE = 23
        var ADD_PHOTO_REQUEST_CODE = 24
    }
}
