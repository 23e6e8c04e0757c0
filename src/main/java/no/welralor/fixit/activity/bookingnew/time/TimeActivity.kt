/*
 * Runs the time-selection step of a booking: a horizontal strip of days, a grid of time slots for
 * the chosen day, and a bottom sheet of employees, all driven by TimeViewModel. The booking
 * arrives as a Serializable intent extra. Day and slot data arrive through the view model's days
 * and time observers, and taps on days, slots and employees go back into the view model, then
 * redraw the grid, employee availability and the top-bar cart. The floating action button stays
 * disabled until a day and an available slot are selected and the selected employee is free; it
 * then writes the date into the booking and opens ProductsActivity. Leaving with back or the
 * toolbar clears booking.date and returns the booking as the activity result.
 */
package no.welralor.fixit.activity.bookingnew.time

import android.animation.LayoutTransition
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.ContentLoadingProgressBar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.squareup.picasso.Picasso

import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Locale

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.bookingnew.products.ProductsActivity
import no.welralor.fixit.activity.bookingnew.time.adapters.DateView
import no.welralor.fixit.activity.bookingnew.time.adapters.DaysAdapter
import no.welralor.fixit.activity.bookingnew.time.adapters.DaystripListener
import no.welralor.fixit.activity.bookingnew.time.adapters.LinearLayoutManagerWithSmoothScroller
import no.welralor.fixit.activity.bookingnew.time.adapters.TimeAdapter
import no.welralor.fixit.activity.bookingnew.time.adapters.TimeView
import no.welralor.fixit.activity.bookingnew.time.adapters.ViewHolderDay
import no.welralor.fixit.activity.bookingnew.treatments.adapters.ViewHolderEmployee
import no.welralor.fixit.activity.bookingnew.widgets.EmployeeSelectListener
import no.welralor.fixit.activity.bookingnew.widgets.EmployeeViewLayout
import no.welralor.fixit.activity.bookingnew.widgets.WrappingGridView
import no.welralor.fixit.activity.bookingnew.widgets.topbar.TopBarCartLayout
import no.welralor.fixit.activity.bookingnew.widgets.topbar.TreatmentCarListener
import no.welralor.fixit.databinding.ActivityTimeBinding
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.isShow
import no.welralor.fixit.util.observeExt
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.util.startCircularReveal

import org.joda.time.DateTime
import org.joda.time.DateTimeConstants
import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat

/**
 * Acts as listener for both the day strip (DaystripListener.onDayClicked) and the employee panel
 * (onSelectEmployee), so both call straight back into this activity.
 */
class TimeActivity : BaseActivity(), DaystripListener,
    EmployeeSelectListener {

    /**
     * Held so showNextAvailableDialog can dismiss an earlier instance before building a new one.
     */
    var alertDialog: AlertDialog? = null
    /**
     * The closest-available dialog; each showClosestAvailableDialog call dismisses the previous
     * one before replacing this field.
     */
    var nextAvailableDialog: AlertDialog? = null
    /**
     * Bounds of the last tapped time cell, converted into timeScroll's coordinates by the grid
     * click handler; used to scroll back to that cell whenever the employee sheet expands.
     */
    private var currentTimeView = Rect()
    /**
     * Created in initializerViews; its items are replaced wholesale by each days emission and are
     * read by index throughout, so indices here match daysRecycler adapter positions.
     */
    lateinit var daysAdapter: DaysAdapter
    lateinit var linearLayoutManager: LinearLayoutManagerWithSmoothScroller
    lateinit var smoothScroller: RecyclerView.SmoothScroller
    /**
     * Norwegian Bokmål locale shared by the three formatters below, so weekday and month names
     * come out in Norwegian; dateFormatter yields the weekday name followed by the day number and
     * a period.
     */
    private val locale = Locale("nb", "NO")
    private val dateFormatter = SimpleDateFormat("EEEE d. ", locale)
    private val monthYearFormatter = SimpleDateFormat("MMMM yyyy", locale)
    /**
     * Formats only the week-of-year number, which the week label prefixes with U.
     */
    private val weekFormatter = SimpleDateFormat("w", locale)
    /**
     * Adapter index of the first day of a month reached with the next-month button, or -1 when
     * none is pending; the onDayClickLive observer consumes it by selecting the first available
     * day from there and resetting it to -1.
     */
    private var firstAvailableDayAfterMonthChanged = -1

    /**
     * Created lazily through TimeActivityViewModelProvider on first use, which is the binding call
     * in onCreate.
     */
    internal val viewModel: TimeViewModel by lazy(TimeActivityViewModelProvider)
    /**
     * True until the first days emission has wired the employee panel and selected the initial
     * day; later emissions only refresh the strip.
     */
    private var isFirstInit = true

    /**
     * Set up in initializerViews; closeEmplPanel and toggleEmployeeBar look the behaviour up again
     * from bsView instead of using this field.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    /**
     * Collapses the employee sheet to its 190 peek height without animation, hides the extra
     * description block and resets the arrow icon; the cover is handled by the sheet callback once
     * the state changes to collapsed.
     */
    private fun closeEmplPanel() {
        val bottomSheetBehavior = BottomSheetBehavior.from<View>(findViewById(R.id.bsView))
        val hiddenView = findViewById<LinearLayout>(R.id.emplMoreContent)
        hiddenView?.visibility = View.GONE
        bottomSheetBehavior.setPeekHeight(190, false)
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED

        findViewById<ImageView>(R.id.emplExpandIco).setImageResource(R.drawable.ic_arrow_down)
    }

    /**
     * Called by EmployeeViewLayout when an employee, or null for all employees, is picked. It
     * updates the description texts and stamps the employee id on every day. It then rewrites the
     * booking's employee ids and keeps or drops a preselected time depending on whether that
     * employee is free then. Finally it reloads the selected day's slots and refreshes the
     * employee panel and cart.
     */
    override fun onSelectEmployee(
        data: Employee?,
        holder: ViewHolderEmployee?,
        position: Int
    ) {
        // The other-employees toggle is shown only for one concrete employee; it is hidden for
        // null and for an entry flagged isAllType.
        val isShowForEmpl = data != null && data.isAllType != true
        findViewById<LinearLayout>(R.id.showTimeForOtherEmployeesContainer).visibility =
            if (isShowForEmpl) View.VISIBLE else View.GONE
        // Restores the next-available button from the 0.30 alpha that the closest-available dialog
        // leaves it at.
        findViewById<Button>(R.id.nextAvailableBtn).alpha = 1.0f

        // A null employeeID covers both a null selection and an entry without an id; both get a
        // generic salon description instead of the employee's HTML description.
        if (data?.employeeID != null) {
            findViewById<TextView>(R.id.employeeMoreTv).text = "Les mer om ${data.firstName}"
            findViewById<TextView>(R.id.emplMoreDataTv).text = Html.fromHtml(data.description ?: "")
        } else {
            findViewById<TextView>(R.id.employeeMoreTv).text = "Les mer om Alle ansatte"
            findViewById<TextView>(R.id.emplMoreDataTv).text =
                "Viser ALLE behandlinger som Â«${FixITCoreApplication.currSalonName}Â» tilbyr for digital bestilling." +
                        "\nNÃ¥r du ikke foretar et valg av en spesifikk ansatt, vil Â«${FixITCoreApplication.currSalonName}Â» tildele en kvalifisert medarbeider til din avtalte time. Dette kan gi flere valg til Ã¥ finne ledig time." +
                        "\nDersom du velger en ansatt sÃ¥ vises kun Behandlingsmenyen til den ansatte og du foretar deretter en bestilling pÃ¥ den valgte ansatt." +
                        "\n*)Det kan finnes et utvalg behandlinger som vi ikke tilbyr pÃ¥ Online bestilling. Ring oss for nÃ¦rmere informasjon."
        }
        // Each day keeps the selected id so the strip can render availability for that employee; a
        // full notify is used because every item changed.
        daysAdapter.items.forEach { it.selectedEmployeeId = data?.employeeID }
        daysAdapter.notifyDataSetChanged()
        // update fab state
        setFabEnabled(false)

        // Booking employee ids are rebuilt from scratch: with no selection they become every id
        // EmployeeViewLayout reports as available, otherwise a single id, which is an empty string
        // when the employee has no id.
        viewModel.booking?.employeesIds?.clear()
        if (data == null) {
            viewModel.booking?.employeesIds =
                findViewById<EmployeeViewLayout>(R.id.employee).getAvailableEmployeeIds()?.toMutableList()
        } else {
            viewModel.booking?.employeesIds?.add(data.employeeID ?: "")
        }


        // A preselected time is a slot chosen before switching employee. It is kept only if
        // otherEmplAvailability maps the new employee's id to true, and it is consumed either way;
        // without one, the current slot selection is dropped.
        if (viewModel?.preselectedTime != null) {
            val isTimeAvailableForEmployee =
                viewModel.preselectedTime?.otherEmplAvailability?.get(data?.employeeID) == true
            if (isTimeAvailableForEmployee) {
                viewModel.timeViewSelected = viewModel?.preselectedTime
                viewModel.selectedPreviouseEmployeeTime = viewModel?.preselectedTime
                findViewById<TopBarCartLayout>(R.id.topBarCart).setTimeView(
                    viewModel?.daySelected?.date,
                    viewModel?.timeViewSelected?.date
                )
                setFabEnabled(true)
            } else {
                viewModel.timeViewSelected = null
                viewModel.selectedPreviouseEmployeeTime = null
            }
            viewModel?.preselectedTime = null
        } else {
            viewModel.timeViewSelected = null
        }

        // reset selected day on time view state set
        daysAdapter.items.forEach { dayView ->
            if (dayView.isSelected) {
                // For the selected day, refresh employee availability for a kept slot and ask the
                // view model to reload that day's slots at position 0, passing the previous slot's
                // time. The setFabEnabled(true) in this block still leaves the button disabled
                // unless a slot was kept, because setFabEnabled also requires timeViewSelected.
                if (viewModel.timeViewSelected != null) {
                    updateEmployeeViewForTime(viewModel.timeViewSelected!!.index)
                }

                // reload time data state
                viewModel.onDayClicked(
                    dayView,
                    null,
                    0,
                    viewModel.selectedPreviouseEmployeeTime?.date
                )
                setFabEnabled(true)
            }
        }
        // Stored only after the work above, so the setFabEnabled calls earlier in this method
        // still read the previous employee's disabled flag.
        viewModel.selectedEmployee = data
        findViewById<EmployeeViewLayout>(R.id.employee).setSelected(data?.employeeID, false)
        findViewById<TopBarCartLayout>(R.id.topBarCart).setTreatmentHeader(data)
        // update treatments in cart
        findViewById<TopBarCartLayout>(R.id.topBarCart).updateTreatments(viewModel.booking?.treatmentsEntities?.filterNotNull())
        // Recomputes every employee's disabled flag over the whole selected day, replacing the
        // per-slot flags set above.
        updateEmployeeViewForDay()
    }

    /**
     * Shows a dialog saying no slot is free on the selected day, or that it is free only with
     * other employees. Without a timeView the day's own state decides, and an AVAILABLE day needs
     * no dialog. A day whose work time ends at slot 0 shows nothing. The buttons either search for
     * the next available day or reopen the selected day at the given slot position.
     */
    fun showNextAvailableDialog(timeView: TimeView? = null, view: View? = null, position: Int = -1) {
        alertDialog?.dismiss()
        if (timeView == null && viewModel.daySelected?.viewState == DateView.TimeViewStates.AVAILABLE) {
            return
        }
        if (viewModel.daySelected?.workTime?.timeSlotTo == 0){
            return
        }
        // The day is named either with the today string or as day.month, for example 07.03; with
        // no selected day the text is empty.
        val text = if (viewModel.daySelected != null) {
            val isToday = viewModel.daySelected?.date?.dayOfYear() == LocalDate.now().dayOfYear()
            if (isToday) {
                getString(R.string.time_t_today)
            } else {
                DateTimeFormat.forPattern("dd.MM").print(viewModel.daySelected?.date)
            }
        } else {
            ""
        }

        // A tapped slot's own state takes precedence over the day's state when choosing between
        // the two messages.
        val isAvailableForOtherEmployee = if (timeView != null){
            timeView.viewState == DateView.TimeViewStates.AVAILABLE_FOR_OTHER
        } else {
            viewModel.daySelected?.viewState == DateView.TimeViewStates.AVAILABLE_FOR_OTHER
        }
        val availableFor = if (isAvailableForOtherEmployee) {
            getString(
                R.string.time_dialog_available_for_other, viewModel.selectedEmployee?.firstName, text
            )
        } else {
            getString(R.string.time_dialog_no_available, text)
        }

        val builder = AlertDialog.Builder(this)
        val inflater =
            LayoutInflater.from(this).inflate(R.layout.dialog_next_available_time, null);
        builder.setView(inflater)
        val descriptionTv = inflater.findViewById<TextView>(R.id.descriptionTv)
        val legendStriked = inflater.findViewById<TextView>(R.id.legendStriked)
        val findNextAvailableBtn = inflater.findViewById<Button>(R.id.findNextAvailableBtn)
        val showEmployeeBtn = inflater.findViewById<Button>(R.id.showEmployeeBtn)
        val closeBtn = inflater.findViewById<ImageView>(R.id.closeBtn)
        val image = inflater.findViewById<ImageView>(com.karumi.dexter.R.id.image)
        // The legend sample is drawn struck through by adding the strike-through flag to its
        // existing paint flags.
        legendStriked.setPaintFlags(legendStriked.getPaintFlags() or Paint.STRIKE_THRU_TEXT_FLAG)


        // Picasso loads the employee picture from the stored URL with http: prepended; the picture
        // shows only in the available-for-other case, and without a URL the image keeps its layout
        // visibility.
        viewModel.selectedEmployee?.imageUrlRounded?.let { ico ->
            Picasso.get()
                .load("http:$ico")
                .into(image)
            image.visibility = if (isAvailableForOtherEmployee) View.VISIBLE else View.GONE
        }
        showEmployeeBtn.visibility = if (isAvailableForOtherEmployee) View.VISIBLE else View.GONE
        descriptionTv.text = availableFor

        // Any earlier instance was dismissed at the top, so the field refers to the dialog built
        // here.
        alertDialog = builder.create()
        alertDialog?.setOnCancelListener {  }
        alertDialog?.setCancelable(true)
        alertDialog?.setCanceledOnTouchOutside(true)

        closeBtn.setSafeClickListener {
            alertDialog?.dismiss()
        }

        // Reopens the currently selected strip day at the tapped slot's index, or at the passed
        // position when no slot was given; nothing happens when no view was passed.
        showEmployeeBtn.setSafeClickListener {
            val daySelected = daysAdapter.items.find { it.isSelected }
            if (timeView != null) {
                val viewPosition = timeView.index
                view?.let {
                    onDayClicked(daySelected!!, null, viewPosition)
                }
            } else {
                view?.let {
                    onDayClicked(daySelected!!, null, position)
                }
            }
            alertDialog?.dismiss()
        }
        findNextAvailableBtn.setSafeClickListener {
            onNextAvailableClick()
            alertDialog?.dismiss()
        }
        // The dialog is shown only while isShow() reports true for this activity; the transparent
        // window background lets the layout's own shape show, and a failure setting it is only
        // printed.
        if (this.isShow()) {
            alertDialog?.show()
            try {
                alertDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
            } catch (e: Exception) {
                println(e)
            }
        }
    }

    /**
     * Shown when a tapped slot is free only with another employee. It asks the view model for the
     * selected employee's closest free time around the selected day and slot, and shows it beside
     * a pulsing highlight. The dialog appears 400 ms after the request starts, and the
     * next-available button stays at 0.30 alpha while it is up.
     */
    fun showClosestAvailableDialog(timeView: TimeView? = null, view: View? = null, position: Int = -1) {
        val builder = AlertDialog.Builder(this)
        val inflater =
            LayoutInflater.from(this).inflate(R.layout.dialog_closest_available_time, null);
        builder.setView(inflater)
        val pulseView = inflater.findViewById<View>(R.id.pulseView)
        val progressNext = inflater.findViewById<ContentLoadingProgressBar>(R.id.progressNext)
        val descriptionTv = inflater.findViewById<TextView>(R.id.descriptionTv)
        val nextTimeTv = inflater.findViewById<TextView>(R.id.nextTimeTv)
        val timeLabelTv = inflater.findViewById<TextView>(R.id.timeLabelTv)

        val findNextAvailableBtn = inflater.findViewById<Button>(R.id.findNextAvailableBtn)
        val showEmployeeBtn = inflater.findViewById<Button>(R.id.showEmployeeBtn)
        val closeBtn = inflater.findViewById<ImageView>(R.id.closeBtn)
        val image = inflater.findViewById<ImageView>(com.karumi.dexter.R.id.image)

        // The tapped slot's time is shown as HH:mm, for example kl. 14:30.
        if (timeView != null && timeView.date != null) {
            timeLabelTv.text = "kl. ${DateTimeFormat.forPattern("HH:mm").print(timeView.date!!)}"
        }

        // The pulse scales the highlight to 110% and back, each half taking 310 ms, and repeats
        // until the dismiss listener cancels it.
        pulseView.setBackgroundResource(R.drawable.time_available_next_bg_rounded)
        val anim = ObjectAnimator.ofPropertyValuesHolder(
            pulseView,
            PropertyValuesHolder.ofFloat("scaleX", 1.1f),
            PropertyValuesHolder.ofFloat("scaleY", 1.1f)
        )
        anim.duration = 310
        anim.repeatCount = ObjectAnimator.INFINITE
        anim.repeatMode = ObjectAnimator.REVERSE
        findViewById<Button>(R.id.nextAvailableBtn).alpha = 0.30f

        // Combines the selected day with the tapped slot's time into one DateTime used as the
        // search point.
        val selectedDateTime =
            viewModel.daySelected?.date!!.toDateTime(timeView?.date!!) ?: DateTime.now()

        // On success the result is printed as weekday, date and hour-minute, where Joda's kk
        // counts hours 1 to 24, and only then does the find button get its handler. On failure
        // only the spinner is hidden. Both callbacks update the dialog views captured here.
        viewModel.performGetClosestAvailableTimeUseCase(
            selectedDateTime,
            { result: DateTime? ->
                val formattedDate: String =
                    DateTime(result).toString(DateTimeFormat.forPattern("EEEE dd.MM yyyy kk:mm"))
                progressNext.visibility = View.GONE
                findViewById<Button>(R.id.nextAvailableBtn).alpha = 0.30f

                nextTimeTv.text = formattedDate
                findNextAvailableBtn.setSafeClickListener {
                    onNextAvailableClick()
                    nextAvailableDialog?.dismiss()
                }
            },
            {
                findViewById<Button>(R.id.nextAvailableBtn).alpha = 0.30f
                progressNext.visibility = View.GONE
            })
        // The previous closest-available dialog is dismissed before the field is replaced below.
        nextAvailableDialog?.dismiss()

        viewModel.selectedEmployee?.imageUrlRounded?.let { ico ->
            Picasso.get()
                .load("http:$ico")
                .into(image)
        }

        descriptionTv.text =
            "${viewModel.selectedEmployee?.firstName} har ikke ledig på valgt tdidspunkt.\n" +
                    "Nærmeste ledige time hos ${viewModel.selectedEmployee?.firstName}"

        nextAvailableDialog = builder.create()
        nextAvailableDialog?.setOnCancelListener {  }
        nextAvailableDialog?.setOnDismissListener { anim.cancel() }
        nextAvailableDialog?.setCancelable(true)
        nextAvailableDialog?.setCanceledOnTouchOutside(true)

        // Closing undoes the tentative selection made by the grid click: the slot is unmarked, the
        // view-model selection is cleared, the button is restored and the grid is redrawn.
        closeBtn.setSafeClickListener {
            findViewById<Button>(R.id.nextAvailableBtn).alpha = 1.0f
            timeView?.isSelected = false
            viewModel.timeViewSelected = null
            // disable fab
            setFabEnabled(false)
            updateTimeAdapter()
            nextAvailableDialog?.dismiss()
        }
        showEmployeeBtn.setSafeClickListener {
            val daySelected = daysAdapter.items.find { it.isSelected }
            if (timeView != null) {
                val viewPosition = timeView.index
                view?.let {
                    onDayClicked(daySelected!!, null, viewPosition)
                }
            } else {
                view?.let {
                    onDayClicked(daySelected!!, null, position)
                }
            }
            nextAvailableDialog?.dismiss()
        }
        // Handler() binds to the current thread's looper, here the main thread; after 400 ms the
        // dialog and pulse start only if the activity still reports isShow().
        Handler().postDelayed({
            if (this.isShow()) {
                nextAvailableDialog?.show()
                anim.start()
                try {
                    nextAvailableDialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)
                } catch (e: Exception) {
                    println(e)
                }
            }
        }, 400)
    }

    /**
     * Day-strip callback, also used by the dialogs, the today button and the next-available
     * search. It clears any slot selection and lets the view model load the day. It then refreshes
     * the strip dots, employee availability, grid state, cart and the date and week labels, in
     * that order.
     */
    override fun onDayClicked(data: DateView, holder: ViewHolderDay?, pos: Int) {

        findViewById<Button>(R.id.nextAvailableBtn).alpha = 1.0f

        // Clearing both selections first means the setFabEnabled call below always disables the
        // button.
        viewModel.timeViewSelected = null
        viewModel.selectedPreviouseEmployeeTime = null
        // disable fab
        setFabEnabled(false)

        viewModel.onDayClicked(data, holder, pos)

        updateControlsView(data.date)

        // check unavailable employees
        updateEmployeeViewForDay()
        updateGrid()
        updateTimeAdapter()

        // update cart
        findViewById<TopBarCartLayout>(R.id.topBarCart).setTimeView(
            viewModel.daySelected?.date,
            viewModel.timeViewSelected?.date
        )

        // update date label
        findViewById<TextView>(R.id.selectedDayTextView).text =
                dateFormatter.format(data.date.toDate()).capitalize(locale) + " " +
                monthYearFormatter.format(data.date.toDate()).capitalize(locale)
        // The date label above capitalises both the weekday part and the month part with the
        // Norwegian locale; this week label is U followed by the week-of-year number.
        findViewById<TextView>(R.id.weekNumTextView).text = "U " + weekFormatter.format(data.date.toDate())
    }

    /**
     * The button is enabled only when the requested value is true, a day and a slot are both
     * selected, and the selected employee is not flagged disabled. For example,
     * setFabEnabled(true) with no selected slot still disables it and tints it with the Disabled
     * colour.
     */
    private fun setFabEnabled(enabled: Boolean) {
        val controVal = if (viewModel.timeViewSelected != null && viewModel.daySelected != null) enabled else false
        val disabledEmpl = viewModel.selectedEmployee?.isDisabled == true
        val isDisabled = if (disabledEmpl) false else controVal
        findViewById<FloatingActionButton>(R.id.fab).apply {
            isEnabled = isDisabled
            isClickable = isDisabled
            backgroundTintList = if (!isDisabled) {
                ColorStateList.valueOf(resources.getColor(R.color.Disabled))
            } else ColorStateList.valueOf(resources.getColor(R.color.FPrimaryMain))
        }
    }

    /**
     * Clears the booking date before returning the booking, so the caller gets it back with
     * RESULT_OK but without a chosen time; the toolbar navigation handler does the same and then
     * finishes.
     */
    override fun onBackPressed() {
        viewModel.booking?.date = null
        val data = Intent()
        data.putExtra("extra booking", viewModel.booking)
        setResult(Activity.RESULT_OK, data)
        super.onBackPressed()
    }

    /**
     * Sets up the binding and toolbar, reads the booking and employee list from the intent, marks
     * the booking's selected employee, builds the views and may schedule the one-time tutorial.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Below Android O the screen is locked to portrait.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        bind<ActivityTimeBinding>(R.layout.activity_time)?.also {
            it.setViewModel(viewModel)
        }

        (findViewById<View>(R.id.toolbar) as? Toolbar).initToolbar(
            this,
            true,
            false,
            false,
            false,
            getString(R.string.t_time_title),
            null,
            null
        )?.also {
            it.setNavigationOnClickListener {
                viewModel.booking?.date = null
                val data = Intent()
                data.putExtra("extra booking", viewModel.booking)
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
        // A missing or wrongly typed extra leaves the booking null; booking accesses in this file
        // go through safe calls.
        val booking =
            if (intent.hasExtra("extra booking")) intent.getSerializableExtra("extra booking") as? Booking else null
        viewModel.booking = booking
        viewModel.resetSelectorState()
        // The employee list is cast unchecked from the extra; a missing extra becomes an empty
        // list.
        viewModel.employees =
            (if (intent.hasExtra(EXTRA_EMPLOYEES)) intent.getSerializableExtra(EXTRA_EMPLOYEES) as? List<Employee> else null)
                ?: listOf()

        viewModel.booking = booking
        viewModel.selectedEmployee = null
        // The employee whose id matches booking.selectedEmployeeID is flagged and chosen. The
        // second loop then picks any employee already flagged isSelected, so when several are
        // flagged the last one in the list wins.
        for (empl in viewModel.employees) {
            if (empl.employeeID == viewModel.booking?.selectedEmployeeID) {
                empl.isSelected = true
                viewModel.selectedEmployee = empl
            }
        }

        for (empl in viewModel.employees) {
            if (empl.isSelected) {
                viewModel.selectedEmployee = empl
            }
        }

        initializerViews()

        findViewById<FrameLayout>(R.id.mainContentHolder)?.startCircularReveal(false)
        // The flag is cleared before the tutorial is scheduled, so the tutorial shows at most once
        // while FixITCoreApplication keeps that value. Customers on bookingFlowVersion 1 skip it
        // and keep the flag set. The dialog appears 1 s later.
        if (FixITCoreApplication.isShowTutorialTime) {
            val isNewBooking =
                if (FixITCoreApplication.currCustomer?.bookingFlowVersion == 1) true else false
            if (!isNewBooking) {
                FixITCoreApplication.isShowTutorialTime = false
                Handler().postDelayed({
                    showOneTimeDialog()
                }, 1000)
            }
        }
    }

    fun showOneTimeDialog() {
        // Skips the dialog when the delayed post runs after the activity is finishing or
        // destroyed.
        if (isFinishing || isDestroyed) {
            return
        }
        val builder = AlertDialog.Builder(this)
        var inflater =
            LayoutInflater.from(this).inflate(R.layout.tutorial_first_time_dialog, null);
        builder.setView(inflater)
        val closeBtn = inflater.findViewById<ImageButton>(R.id.button_close_intro)
        val alertDialog = builder.create()
        alertDialog.show()

        closeBtn.setSafeClickListener {
            alertDialog.dismiss()
        }
    }

    /**
     * Wires everything in a fixed order: top bar, observers, day strip with its scroll listener,
     * grid click, FAB, bottom sheet and its controls, then the other-employees checkbox.
     */
    private fun initializerViews() {

        findViewById<TopBarCartLayout>(R.id.topBarCart).menuTv?.text = "Ledig tid"
        findViewById<TopBarCartLayout>(R.id.topBarCart).setTreatmentHeader(viewModel.selectedEmployee)
        findViewById<TopBarCartLayout>(R.id.topBarCart).updateTreatments(viewModel.booking?.treatmentsEntities?.filterNotNull())

        // The button can start enabled only for a booking that already has a date, and even then
        // only if setFabEnabled finds a selected day and slot.
        setFabEnabled(viewModel.booking?.date != null)
        findViewById<EmployeeViewLayout>(R.id.employee).isTimeMode = true
        // When the view model signals a day click, the selected day is run through onDayClicked
        // again; a pending month change then selects the first available day from the stored index
        // and clears it.
        viewModel.onDayClickLive.observeExt(this) {
            if (it == true) {
                onDayClicked(viewModel.daySelected!!, null, 0)
            }
            if (firstAvailableDayAfterMonthChanged!=-1) {
                selectFirstAvailableDay(firstAvailableDayAfterMonthChanged)
                firstAvailableDayAfterMonthChanged = -1
            }
        }
        // Each days emission replaces the strip items. The first one also wires the employee
        // panel, selects the booking's employee and replays the selected day 100 ms later. It then
        // scrolls to the booking's date, and isFirstInit stops this from repeating.
        viewModel.days.observeExt(this) {
            it?.data?.let { it ->
                daysAdapter.items = it
                daysAdapter.notifyDataSetChanged()
                if (isFirstInit) {
                    updateControlsView(it.first().date)
                    findViewById<EmployeeViewLayout>(R.id.employee).addSelectListenr(this)
                    findViewById<EmployeeViewLayout>(R.id.employee).setEmployee(viewModel.employees?.toMutableSet())
                    findViewById<EmployeeViewLayout>(R.id.employee).updateEmployeeState(viewModel.booking?.treatmentsEntities?.filterNotNull())

                    findViewById<EmployeeViewLayout>(R.id.employee).setSelected(viewModel.booking?.selectedEmployeeID)
                    // Each selected day becomes daySelected and is replayed through onDayClicked
                    // after 100 ms, followed by a grid update.
                    daysAdapter.items.forEach {
                        if (it.isSelected) {
                            viewModel.daySelected = it
                            Handler().postDelayed({
                                onDayClicked(it, null, 0)
                                updateGrid()
                            }, 100)
                        }
                    }
                    // set employee if was selected
                    if (viewModel.booking?.hasEmployees() == true) {
                        val selectedEmp = viewModel.employees?.filter { it.employeeID == viewModel.booking?.selectedEmployeeID }?.getOrNull(0)
                        findViewById<EmployeeViewLayout>(R.id.employee).setSelected(viewModel.booking?.selectedEmployeeID, true)

                        findViewById<TopBarCartLayout>(R.id.topBarCart).setEmployee(viewModel.employees?.toMutableSet())
                    }

                    // Scrolls the strip to the day of an existing booking date.
                    viewModel.booking?.date?.toLocalDate()?.let { it1 -> navigateToSelected(it1) }
                    isFirstInit = false
                }
            }
        }

        // Each time emission updates grid visibility, recomputes employee availability for any
        // slot already marked selected, and installs a fresh TimeAdapter over the new slot list.
        viewModel.time.observeExt(this) { response ->
            response?.let {
                updateGrid()

                it.data?.forEach {
                    if (it.isSelected) {
                        updateEmployeeViewForTime(it.index)
                    }
                }

                it.data?.let { times ->
                    findViewById<WrappingGridView>(R.id.timeGrid).adapter = TimeAdapter(this, times)
                }
            }
        }


        // A horizontal, non-reversed manager; the scroll listener and updateControlsView query it
        // for visible positions.
        linearLayoutManager = LinearLayoutManagerWithSmoothScroller(this, RecyclerView.HORIZONTAL, false)
        daysAdapter = DaysAdapter(mutableListOf(), this, this)
        findViewById<RecyclerView>(R.id.daysRecycler).apply {
            layoutManager = linearLayoutManager
        }

        // While scrolling, each visible day registers the Monday of its week with the view model
        // and updates the month label and dots. Right scrolls walk from firstPos to endPos - 1,
        // and left scrolls walk from endPos down to firstPos + 1, so the label ends on the last
        // day visited. For example, with firstPos 10 and endPos 16, a right scroll finishes on
        // item 15 and a left scroll on item 11.
        findViewById<RecyclerView>(R.id.daysRecycler).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val endPos = linearLayoutManager.findLastVisibleItemPosition()
                val firstPos = linearLayoutManager.findFirstVisibleItemPosition()
                if (dx > 0) {
                    //right
                    for (i in firstPos until endPos) {
                        val daySelected = daysAdapter.items[i]
                        viewModel.addMonday(daySelected.date.withDayOfWeek(DateTimeConstants.MONDAY))
                        updateControlsView(daySelected.date)
                    }
                } else if (dx < 0) {
                    //left
                    var pos = endPos
                    for (i in firstPos + 1..endPos) {
                        val daySelected = daysAdapter.items[pos--]
                        viewModel.addMonday(daySelected.date.withDayOfWeek(DateTimeConstants.MONDAY))
                        updateControlsView(daySelected.date)
                    }
                }
            }
        }
        )

        findViewById<RecyclerView>(R.id.daysRecycler).adapter = daysAdapter

        // A slot tap records the cell's position for later scrolling and clears every selection,
        // then branches on the slot state. A slot free only with another employee is tentatively
        // marked and opens the closest-available dialog. A free slot is selected and enables the
        // button. Anything else clears the cart time and disables the button. The adapter is
        // notified at the end so the marks redraw.
        findViewById<WrappingGridView>(R.id.timeGrid).setOnItemClickListener { parent, view, position, id ->

            currentTimeView = Rect()
            // getDrawingRect gives the cell's own bounds, and offsetDescendantRectToMyCoords
            // shifts them into timeScroll's coordinates so scrollToView(Rect) can use them
            // directly.
            view.getDrawingRect(currentTimeView)
            findViewById<NestedScrollView>(R.id.timeScroll)
                .offsetDescendantRectToMyCoords(view, currentTimeView)

            val adapterView = findViewById<WrappingGridView>(R.id.timeGrid).adapter as? TimeAdapter
            adapterView?.items?.forEach { it.isSelected = false }

            val selectedTimeView = adapterView?.items?.get(position)
            selectedTimeView?.let {
                // Remembered for every slot state, so a later employee switch can try to keep this
                // time.
                viewModel.selectedPreviouseEmployeeTime = selectedTimeView
                if (it.viewState == DateView.TimeViewStates.AVAILABLE_FOR_OTHER) {
                    findViewById<TopBarCartLayout>(R.id.topBarCart).setTimeView(null, null)
                    selectedTimeView.isSelected = true
                    showClosestAvailableDialog(selectedTimeView, view, position)
                    setFabEnabled(false)
                } else if (it.viewState == DateView.TimeViewStates.AVAILABLE) {
                    // Availability is recomputed before the selection is stored; the following
                    // setFabEnabled(true) then evaluates the new selection.
                    updateEmployeeViewForTime(position)
                    viewModel.timeViewSelected = selectedTimeView
                    selectedTimeView.isSelected = true
                    setFabEnabled(true)
                    findViewById<TopBarCartLayout>(R.id.topBarCart).setTimeView(
                        viewModel.daySelected?.date,
                        viewModel.timeViewSelected?.date
                    )
                } else {
                    setFabEnabled(false)
                    findViewById<TopBarCartLayout>(R.id.topBarCart).setTimeView(null, null)
                }
            }
            (findViewById<WrappingGridView>(R.id.timeGrid).adapter as? TimeAdapter)?.notifyDataSetChanged()
        }
        // if enabled = true
        val fab = findViewById<FloatingActionButton>(R.id.fab)
        // Builds the booking date to the minute from the selected day and slot, falling back to
        // today and the current time, then moves on to ProductsActivity with the same booking.
        fab?.setSafeClickListener {
            val daySelected = viewModel.daySelected?.date ?: LocalDate()
            val timeSelected = viewModel.timeViewSelected?.date ?: LocalTime()
            viewModel.booking?.date = DateTime(
                daySelected.year, daySelected.monthOfYear,
                daySelected.dayOfMonth, timeSelected.hourOfDay, timeSelected.minuteOfHour
            )
            ProductsActivity.start(this, viewModel.booking)
        }

        // The sheet starts collapsed at a peek height of 190 and cannot be hidden.
        bottomSheetBehavior = BottomSheetBehavior.from<View>(findViewById(R.id.bsView))
        bottomSheetBehavior.peekHeight = 190
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.isHideable = false
        // Dragging shows the cover once. Collapsing resets the sheet and, when a preselected time
        // is pending, re-marks the slot matching timeViewSelected and consumes it. Expanding shows
        // the cover and scrolls to the last tapped slot.
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                        if (findViewById<View>(R.id.cover).visibility == View.GONE) {
                            findViewById<View>(R.id.cover).visibility = View.VISIBLE
                            findViewById<ConstraintLayout>(R.id.employeeBtn).setBackgroundResource(R.drawable.emp_bottom_bg)
                            findViewById<LinearLayout>(R.id.empLayoutBg).setBackgroundResource(R.drawable.emp_bottom_bg)
                        }
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        findViewById<LinearLayout>(R.id.emplMoreContent)?.visibility = View.GONE
                        bottomSheetBehavior.setPeekHeight(190, false)
                        findViewById<ImageView>(R.id.emplExpandIco).setImageResource(R.drawable.ic_arrow_down)
                        findViewById<View>(R.id.cover).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.employeeBtn).setBackgroundResource(R.drawable.emp_bottom_collaps_bg)
                        findViewById<LinearLayout>(R.id.empLayoutBg).setBackgroundResource(R.drawable.emp_bottom_collaps_bg)
                        findViewById<TextView>(R.id.employeeWarning).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.employeeWarning).text= ""
                        if (viewModel.preselectedTime != null) {
                            val adapterData = (findViewById<WrappingGridView>(R.id.timeGrid).adapter as? TimeAdapter)?.items
                            adapterData?.forEach {
                                it.isSelected = false
                                // Times are compared with seconds and milliseconds set to zero, so
                                // 10:30:15 and 10:30:00 count as the same slot.
                                val viewSelectedWithZeroSeconds = viewModel.timeViewSelected?.date?.withSecondOfMinute(0)?.withMillisOfSecond(0)
                                val itWithZeroSeconds = it.date.withSecondOfMinute(0)?.withMillisOfSecond(0)

                                if (viewSelectedWithZeroSeconds == itWithZeroSeconds) {
                                    it.isSelected = true
                                }
                            }
                            (findViewById<WrappingGridView>(R.id.timeGrid).adapter as? TimeAdapter)?.notifyDataSetChanged()
                            viewModel.timeViewSelected?.let { updateEmployeeViewForTime(it.index) }
                            viewModel.preselectedTime = null
                        }

                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        findViewById<View>(R.id.cover).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.employeeBtn).setBackgroundResource(R.drawable.emp_bottom_bg)
                        findViewById<LinearLayout>(R.id.empLayoutBg).setBackgroundResource(R.drawable.emp_bottom_bg)

                        scrollToView(currentTimeView)
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })

        // Tapping the cover collapses the sheet.
        findViewById<View>(R.id.cover).setSafeClickListener {
            closeEmplPanel()
        }

        findViewById<ConstraintLayout>(R.id.employeeBtn).setSafeClickListener { toggleEmployeeBar() }

        // Seeds the view model with today through addMonday; the scroll listener later passes the
        // Monday of each visible week.
        viewModel.addMonday(LocalDate())

        findViewById<Button>(R.id.nextAvailableBtn).setSafeClickListener {
            onNextAvailableClick()
        }
        findViewById<Button>(R.id.findNextAvailableStabBtn).setSafeClickListener {
            onNextAvailableClick()
        }

        findViewById<TopBarCartLayout>(R.id.topBarCart)?.setCartListener(object :
            TreatmentCarListener {
            override fun onEmployeeIconClicked() {
                toggleEmployeeBar()
            }

            // Removing the last treatment (total of 1) asks for confirmation first, because
            // confirming also leaves the screen through onBackPressed; otherwise the treatment is
            // removed at once.
            override fun onTreatmentRemovedFromCart(currentTreatment: Treatment, total: Int) {
                if (total == 1) {
                    val builder = androidx.appcompat.app.AlertDialog.Builder(this@TimeActivity)
                    builder.setTitle("Attention")
                    builder.setMessage("Du blir omdirigert tilbake til behandlingsskjermen"  + "\n")
                    builder.setPositiveButton("Fortsette", null)
                    builder.setNegativeButton(
                        "Avbryt"
                    ) { dialogInterface, _ -> dialogInterface?.dismiss() }
                    val alert: androidx.appcompat.app.AlertDialog = builder.create()
                    // The positive button exists only once the dialog is shown, so its handler is
                    // attached in the show listener.
                    alert.setOnShowListener {
                        val button: Button? = alert.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE)
                        button?.setSafeClickListener {
                            removeBookingTreatment(currentTreatment)
                            onBackPressed()
                        }
                    }
                    alert.show()
                } else {
                    removeBookingTreatment(currentTreatment)
                }

            }

        })

        // Toggles the sheet's peek height between 190 and 390 with animation, showing the
        // description block only in the taller state.
        findViewById<LinearLayout>(R.id.emplExpandBtn)?.setSafeClickListener {
            if (bottomSheetBehavior.peekHeight != 190) {
                findViewById<LinearLayout>(R.id.emplMoreContent)?.visibility = View.GONE
                bottomSheetBehavior.setPeekHeight(190, true)
                findViewById<ImageView>(R.id.emplExpandIco).setImageResource(R.drawable.ic_arrow_down)
            } else {
                findViewById<LinearLayout>(R.id.emplMoreContent)?.visibility = View.VISIBLE
                bottomSheetBehavior.setPeekHeight(390, true)
                findViewById<ImageView>(R.id.emplExpandIco).setImageResource(R.drawable.ic_arrow_up)
            }

        }

        // The stored application flag is applied after the listener is attached, so the listener
        // runs whenever the stored value differs from the box's current state.
        findViewById<CheckBox>(R.id.showTimeForOtherEmployeesCheckBox).setOnCheckedChangeListener { _, b ->
            updateShowAvailableEmployees(b)
        }
        findViewById<TextView>(R.id.showTimeForOtherEmployeesTextView).setSafeClickListener {
            findViewById<CheckBox>(R.id.showTimeForOtherEmployeesCheckBox).isChecked =
                !findViewById<CheckBox>(R.id.showTimeForOtherEmployeesCheckBox).isChecked
        }
        findViewById<CheckBox>(R.id.showTimeForOtherEmployeesCheckBox).isChecked = FixITCoreApplication.isShowAllAvailableEmployees
        // Enables CHANGING layout transitions so size changes inside this holder animate.
        findViewById<LinearLayout>(R.id.animatedContentHolder).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
    }

    /**
     * Stores the choice globally in FixITCoreApplication, passes it to the day adapter and redraws
     * both the day strip and the slot grid.
     */
    private fun updateShowAvailableEmployees(b : Boolean) {
        FixITCoreApplication.isShowAllAvailableEmployees = b
        daysAdapter.showAllAvailableEmployees(b)
        daysAdapter.notifyDataSetChanged()
        updateTimeAdapter()
    }

    /**
     * Redraws the current slot grid; does nothing before the first TimeAdapter has been installed.
     */
    private fun updateTimeAdapter() {
        val adapterView = findViewById<WrappingGridView>(R.id.timeGrid).adapter as TimeAdapter?
        adapterView?.notifyDataSetChanged()
    }

    /**
     * Asks the view model for the next available date, starting from the selected day or today. A
     * null result shows a toast, and on failure the button is set to 0.30 alpha.
     */
    private fun onNextAvailableClick() {
        val dateToSearch = viewModel.daySelected?.date ?: LocalDate.now()
        viewModel.performGetNextAvailableDate( dateToSearch,
        { nextDate ->
            if (nextDate == null) {
                Toast.makeText(
                    this,
                    "Ingen flere fremtidige ledige timer",
                    Toast.LENGTH_SHORT
                ).show()
            }
            var pos = daysAdapter.items.size - 1
            // Each strip day equal to the found date is scrolled to and clicked 1500 ms later
            // through a post on the next-available button; a date outside the loaded days is
            // neither scrolled to nor clicked.
            daysAdapter.items.forEachIndexed { index,it ->
                if (it.date == nextDate) {
                    pos = index
                    findViewById<RecyclerView>(R.id.daysRecycler).smoothScrollToPosition(pos)
                    findViewById<Button>(R.id.nextAvailableBtn).postDelayed({
                        onDayClicked(it, null, pos )
                    }, 1500)
                }
            }
        }, {
            findViewById<Button>(R.id.nextAvailableBtn).alpha = 0.30f
        })
    }

    /**
     * Expands the sheet with its cover and scrolls the grid to the last tapped slot, or collapses
     * it through closeEmplPanel when it is already expanded.
     */
    private fun toggleEmployeeBar() {
        val bottomSheetBehavior = BottomSheetBehavior.from<View>(findViewById(R.id.bsView))
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            findViewById<View>(R.id.cover).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.employeeBtn).setBackgroundResource(R.drawable.emp_bottom_bg)
            findViewById<LinearLayout>(R.id.empLayoutBg).setBackgroundResource(R.drawable.emp_bottom_bg)

            scrollToView(currentTimeView)
        } else closeEmplPanel()


    }

    /**
     * Switches the slot area between three states based on the selected day. NOT_AVAILABLE shows
     * the no-time message and the find-next button, with an empty message when work time ends at
     * slot 0. NOT_SET shows the loader. Anything else, including no selected day, shows the grid.
     */
    private fun updateGrid() {
        findViewById<TextView>(R.id.loadingTv).visibility = View.GONE
        findViewById<ContentLoadingProgressBar>(R.id.loader).visibility = View.GONE
        val dayView = viewModel.daySelected
        if (dayView?.viewState == DateView.TimeViewStates.NOT_AVAILABLE) {
            findViewById<TextView>(R.id.noTimeTv).text = if(dayView?.workTime?.timeSlotTo == 0) "" else getString(R.string.time_no_available_time)
            findViewById<Button>(R.id.findNextAvailableStabBtn).visibility = View.VISIBLE
            findViewById<TextView>(R.id.noTimeTv).visibility = View.VISIBLE
            findViewById<WrappingGridView>(R.id.timeGrid).visibility = View.GONE

        } else if (dayView?.viewState == DateView.TimeViewStates.NOT_SET) {
            findViewById<TextView>(R.id.loadingTv).visibility = View.VISIBLE
            findViewById<ContentLoadingProgressBar>(R.id.loader).visibility = View.VISIBLE
            findViewById<TextView>(R.id.noTimeTv).visibility = View.GONE
            findViewById<Button>(R.id.findNextAvailableStabBtn).visibility = View.GONE
            findViewById<WrappingGridView>(R.id.timeGrid).visibility = View.GONE

        } else {
            findViewById<TextView>(R.id.noTimeTv).visibility = View.GONE
            findViewById<Button>(R.id.findNextAvailableStabBtn).visibility = View.GONE
            findViewById<WrappingGridView>(R.id.timeGrid).visibility = View.VISIBLE
        }

    }

    /**
     * Sets each employee's disabled flag from the selected day's per-employee slot data at the
     * given grid position, then handles the selected employee: if busy, it shows the warning and
     * disables the button; if free, it clears the warning and enables the button only when a slot
     * time is selected.
     */
    internal fun updateEmployeeViewForTime(pos: Int) {
        // update employee available state responding to selected time
        val allEmpl = viewModel.employees.toMutableSet()
        allEmpl.forEach {
            it.isDisabled = true
            val first = viewModel.daySelected?.workTime?.timeSlotFrom ?: 0
            // Grid positions start at the day's first slot, so the lookup index is timeSlotFrom +
            // pos; for example, timeSlotFrom 16 and pos 3 read entry 19. An employee is free only
            // when that entry's string form is "1"; missing data leaves them disabled.
            val res = viewModel.daySelected?.employeesTime?.get(it.employeeID)?.get(first + pos)
            if (res.toString() == "1") {
                it.isDisabled = false
            }
            if (it.isSelected && it.isDisabled) {
                setFabEnabled(false)
                findViewById<TextView>(R.id.employeeWarning).visibility = View.VISIBLE
                findViewById<TextView>(R.id.employeeWarning).text = it.firstName + " er ikke ledig på valgt tidspunkt. Velg nytt tidspunkt."
                setFabEnabled(false)
            } else if (it.isSelected) {
                findViewById<TextView>(R.id.employeeWarning).visibility = View.INVISIBLE
                findViewById<TextView>(R.id.employeeWarning).text= ""
                val isTimeSelected = viewModel.timeViewSelected?.date != null
                setFabEnabled(isTimeSelected)
            }
        }
        findViewById<EmployeeViewLayout>(R.id.employee).setEmployee(allEmpl)
    }

    /**
     * Marks an employee free for the day when any entry from timeSlotFrom to timeSlotTo, both
     * inclusive, reads "1"; with no selected day both bounds are 0 and only entry 0 is checked.
     */
    private fun updateEmployeeViewForDay() {
        // update employee available state responding to selected day
        val allEmpl = viewModel.employees.toMutableSet()
        allEmpl.forEach {
            it.isDisabled = true
            val first = viewModel.daySelected?.workTime?.timeSlotFrom ?: 0
            val last = viewModel.daySelected?.workTime?.timeSlotTo ?: 0
            for (pos in first..last) {
                val res = viewModel.daySelected?.employeesTime?.get(it.employeeID)?.get(pos)
                if (res.toString() == "1") {
                    it.isDisabled = false
                }
            }
        }
        findViewById<EmployeeViewLayout>(R.id.employee).setEmployee(allEmpl)
    }

    /**
     * Converts the view's bounds into timeScroll coordinates and scrolls so one view height of
     * content stays above the view; failures are only logged.
     */
    internal fun scrollToView(argTarget: View) {
        try {
            val currentLocalVisibleRect = Rect()
            argTarget.getDrawingRect(currentLocalVisibleRect)
            findViewById<NestedScrollView>(R.id.timeScroll).offsetDescendantRectToMyCoords(
                argTarget, currentLocalVisibleRect
            )
            findViewById<NestedScrollView>(R.id.timeScroll).smoothScrollTo(
                0,
                currentLocalVisibleRect.top - currentLocalVisibleRect.height() //offset of time height
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same scroll from a Rect already in timeScroll coordinates; for example, top 800 and height
     * 120 scroll to 680, leaving one cell height above the target.
     */
    private fun scrollToView(viewRect: Rect) {
        try {
            findViewById<NestedScrollView>(R.id.timeScroll).smoothScrollTo(
                0,
                viewRect.top - viewRect.height() //offset of time height
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Drops the treatment from both the entity set and the id list by treatmentID, then redraws
     * the cart.
     */
    internal fun removeBookingTreatment(currentTreatment: Treatment) {
        viewModel.booking?.treatmentsEntities =
            viewModel.booking?.treatmentsEntities?.filter { it?.treatmentID != currentTreatment.treatmentID }
                ?.toMutableSet()
        viewModel.booking?.treatmentsIds =
            viewModel.booking?.treatmentsIds?.filter { it != currentTreatment.treatmentID }?.toMutableList()
        findViewById<TopBarCartLayout>(R.id.topBarCart).updateTreatments(viewModel.booking?.treatmentsEntities?.filterNotNull())
    }

    /**
     * Scrolls so the matching day's index plus five comes into view; for a booking date at index
     * 20 the strip scrolls to position 25.
     */
    private fun navigateToSelected(date: LocalDate) {
        daysAdapter.items.forEachIndexed { index, it ->
            if (date == it.date) {
                findViewById<RecyclerView>(R.id.daysRecycler).smoothScrollToPosition(index + 5)
            }
        }
    }

    /**
     * Lower-case Norwegian month names indexed by Joda's monthOfYear minus one, since its months
     * run from 1 to 12.
     */
    val months = arrayOf(
        "januar",
        "februar",
        "mars",
        "april",
        "mai",
        "juni",
        "juli",
        "august",
        "september",
        "oktober",
        "november",
        "desember"
    )

    /**
     * Updates the strip's edge dots, month label, button colours and click handlers for the given
     * date. The dots mark a selected day outside the visible range: left when it lies before the
     * first visible day, right when it lies after the last. The click handlers are set again on
     * each call.
     */
    private fun updateControlsView(showedDate: LocalDate, firstvisible : Int = 0) {
        viewModel?.daySelected?.let {
            val lastVisible : Int = linearLayoutManager.findLastVisibleItemPosition()
            val firstVisible : Int = linearLayoutManager.findFirstVisibleItemPosition()
            findViewById<View>(R.id.dotLeft).visibility = View.GONE
            findViewById<View>(R.id.dotRight).visibility = View.GONE
            // Visible positions are -1 while nothing is laid out, so the dots are evaluated only
            // once the layout reports a last visible position above 0.
            if(lastVisible>0){
                val dLast = daysAdapter.items[lastVisible]
                val dFirst = daysAdapter.items[firstVisible]
                findViewById<View>(R.id.dotLeft).visibility = View.GONE
                findViewById<View>(R.id.dotRight).visibility = View.GONE
                if (it.date.compareTo(dFirst.date) < 0) {
                    findViewById<View>(R.id.dotLeft).visibility = View.VISIBLE
                }else if (it.date.compareTo(dLast.date) > 0) {
                    findViewById<View>(R.id.dotRight).visibility = View.VISIBLE
                }
            }
        }

        val todayDate = LocalDate()
        findViewById<TextView>(R.id.monthTv).text =
            months.get(showedDate.monthOfYear - 1) + " " + showedDate.year
        // grey out the month buttons at the ends of the loaded range
        var prevBtnColor : Int = Color.parseColor("#000000")
        var nextBtnColor = Color.parseColor("#000000")
        // For example, showing March while today is in March tints the previous button, and
        // showing the month of the last loaded day tints the next button.
        if (todayDate.monthOfYear == showedDate.monthOfYear) {
            prevBtnColor = Color.parseColor("#FFA4B0BB")
        }
        if (daysAdapter.items.lastOrNull()?.date?.monthOfYear == showedDate.monthOfYear) {
            nextBtnColor = Color.parseColor("#FFA4B0BB")
        }

        findViewById<ImageButton>(R.id.prevBtn).background.setColorFilter(
            prevBtnColor, PorterDuff.Mode.SRC_IN
        )
        findViewById<ImageButton>(R.id.nextBtn).background.setColorFilter(
            nextBtnColor, PorterDuff.Mode.SRC_IN
        )

        // Jumps to the first day of the month after the first fully visible day, so 14 March leads
        // to 1 April, and stores that index so the next onDayClickLive emission selects the first
        // available day from there.
        findViewById<ImageButton>(R.id.nextBtn).setSafeClickListener {
            val firstIncompletevisiblePos: Int = linearLayoutManager.findFirstCompletelyVisibleItemPosition()
            val dAtFirst = daysAdapter.items[firstIncompletevisiblePos]
            daysAdapter.items.forEachIndexed { index, it ->
                if (dAtFirst.date.withDayOfMonth(1).plusMonths(1) == it.date) {
                    findViewById<RecyclerView>(R.id.daysRecycler).smoothScrollToPosition(index)
                    firstAvailableDayAfterMonthChanged = index
                }
            }
        }

        // Targets today when the last fully visible day is in the month after today's; otherwise
        // it targets the first day of the month before that last visible day. When no such day is
        // loaded it falls back to index 0. For example, with today 10 April and 3 May last
        // visible, today is selected; with 3 June last visible, 1 May is selected.
        findViewById<ImageButton>(R.id.prevBtn).setSafeClickListener {
            var lastIncompletevisiblePos: Int =
                linearLayoutManager.findLastCompletelyVisibleItemPosition()
            val dAtLast = daysAdapter.items[lastIncompletevisiblePos]
            var isDayFound = false
            if (todayDate.monthOfYear == dAtLast.date.monthOfYear - 1) {
                daysAdapter.items.forEachIndexed { index, it ->
                    if (todayDate == it.date) {
                        onPrevMonthCickedSelectDay(index)
                        isDayFound = true
                    }
                }
            } else
                daysAdapter.items.forEachIndexed { index, it ->
                    if (dAtLast.date.withDayOfMonth(1).minusMonths(1) == it.date) {
                        onPrevMonthCickedSelectDay( index)
                        isDayFound = true
                    }
                }
            if (!isDayFound) onPrevMonthCickedSelectDay( 0)
        }
        var color1 : Int = Color.parseColor("#000000")
        // The today button text takes the alternate colour when the shown date is today.
        if (todayDate == showedDate) {
            color1 = Color.parseColor("#FFA4B0BB")
        }
        findViewById<Button>(R.id.todayBtn).setTextColor(color1)
        // Scrolls to today's day in the strip and selects it through onDayClicked.
        findViewById<Button>(R.id.todayBtn).setSafeClickListener {
            daysAdapter.items.forEachIndexed { index, it ->
                if (todayDate == it.date) {
                    findViewById<RecyclerView>(R.id.daysRecycler).smoothScrollToPosition(index)
                    onDayClicked(it, null, index)
                }
            }
        }
    }

    /**
     * Scrolls to the index and, 400 ms later, selects the first available day from there.
     */
    private fun onPrevMonthCickedSelectDay(index: Int) {
        findViewById<RecyclerView>(R.id.daysRecycler).smoothScrollToPosition(index)
        findViewById<RecyclerView>(R.id.daysRecycler).postDelayed(
            {selectFirstAvailableDay(index) },
            400
        )
    }

    /**
     * Looks through positions index to index + 31, only those below 300, for the first day that is
     * AVAILABLE or AVAILABLE_FOR_OTHER, and keeps index when none is found. It selects that day by
     * clicking its item view. When the position has no bound view holder, for example because it
     * is off screen, nothing is clicked.
     */
    private fun selectFirstAvailableDay(index: Int) {
        var selectedIndex = index
        for (i in index..index + 31) {
            if (i < 300) {
                if (daysAdapter.items[i].viewState == DateView.TimeViewStates.AVAILABLE ||
                    daysAdapter.items[i].viewState == DateView.TimeViewStates.AVAILABLE_FOR_OTHER
                ) {
                    selectedIndex = i
                    break
                }
            }
        }
        val view = findViewById<RecyclerView>(R.id.daysRecycler).findViewHolderForAdapterPosition(selectedIndex)
        view?.itemView?.performClick()
    }


    /**
     * Takes back the booking returned by a later step of the flow under REQUEST_CODE_BOOKING; a
     * missing extra keeps the current booking.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == BookingFlowNavigator.REQUEST_CODE_BOOKING) {
            val booking =
                if (data != null && data.hasExtra("extra booking")) data.getSerializableExtra("extra booking") as? Booking else null
            booking?.let {
                viewModel.booking = it
            }
        }
    }

    companion object {

        /**
         * Intent key for the employee list read in onCreate.
         */
        const val EXTRA_EMPLOYEES = "extra employeesIds"
        /**
         * Passes the booking and the optional employee list as Serializable extras and starts the
         * activity for a result under REQUEST_CODE_BOOKING; a null context starts nothing.
         */
        fun start(context: BaseActivity?, booking: Booking?, employees: List<Employee>? = null) {
            val intent = Intent(context, TimeActivity::class.java)
            intent.putExtra("extra booking", booking as Serializable?)
            intent.putExtra(EXTRA_EMPLOYEES, employees as? Serializable)
            context?.startActivityForResult(intent, BookingFlowNavigator.REQUEST_CODE_BOOKING)
        }
    }

}
