/*
 * Lets the user pick the treatments for a booking. onCreate reads the Booking from the intent,
 * then sets up the lists, cart bar, bottom sheet and observers before asking the view model for
 * data and salon status. Loaded categories arrive through treatmentsLive in showTreatments, which
 * rebuilds both adapters and matches the booking's treatment ids to the loaded treatments. Taps in
 * the list and removals in the cart both go through setTreatmentSelected, while choosing an
 * employee rebuilds the lists through showTreatments. The Booking held by the view model is the
 * shared state: it goes back to the caller on back, and a later step can replace it through
 * onActivityResult.
 */
package no.welralor.fixit.activity.bookingnew.treatments

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager
import eu.davidea.flexibleadapter.items.IFlexible

import java.io.Serializable

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.activity.BaseActivity
import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.activity.bookingnew.time.TimeActivity
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentExpandableHeader
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentFavExpandableHeader
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemListener
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemView
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItem
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItemData
import no.welralor.fixit.activity.bookingnew.treatments.adapters.ViewHolderEmployee
import no.welralor.fixit.activity.bookingnew.widgets.BadgeFabLayout
import no.welralor.fixit.activity.bookingnew.widgets.EmployeeSelectListener
import no.welralor.fixit.activity.bookingnew.widgets.EmployeeViewLayout
import no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter.ExpandAdapter
import no.welralor.fixit.activity.bookingnew.widgets.topbar.TopBarCartLayout
import no.welralor.fixit.activity.bookingnew.widgets.topbar.TreatmentCarListener
import no.welralor.fixit.databinding.ActivityTreatmentContainerBinding
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.network.usecases.GetEmployeeTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetPopularTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetRecommendedTreatmentsUseCase
import no.welralor.fixit.network.usecases.GetSalonStatusWithChainIdUseCase
import no.welralor.fixit.network.usecases.GetSitesUseCase
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.isShow
import no.welralor.fixit.util.observeExt
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.util.startCircularReveal

/**
 * First step of the booking flow: the salon's treatments by category (favourites in their own
 * list at the top), the employee strip in the bottom sheet and the cart bar. The FAB goes on to
 * TimeActivity with the chosen treatments.
 */
class TreatmentActivity : BaseActivity(), TreatmentItemListener, EmployeeSelectListener {

    /**
     * Built on first access, which is the bind call in onCreate; the five use cases are new
     * instances and the activity itself is passed last.
     */
    internal val viewModel: TreatmentViewModel by lazy {
        TreatmentViewModel(
            GetEmployeeTreatmentsUseCase(),
            GetRecommendedTreatmentsUseCase(),
            GetPopularTreatmentsUseCase(),
            GetSitesUseCase(),
            GetSalonStatusWithChainIdUseCase(),
            this
        )
    }

    /**
     * Both adapters start empty; showTreatments replaces their items after each treatment load,
     * employee change or returned booking.
     */
    val adapter = ExpandAdapter(ArrayList(), this)
    val favAdapter = ExpandAdapter(ArrayList(), this)
    /**
     * Assigned in initializerViews, so toggleEmployeeBar and onSelectEmployee must not run before
     * onCreate has reached that point.
     */
    lateinit var bottomSheetBehavior: BottomSheetBehavior<View>

    /**
     * Looked up again on each access rather than kept, so it only works once the layout is set in
     * onCreate.
     */
    private val topBarCart: TopBarCartLayout
        get() = findViewById(R.id.topBarCart)

    private val employeeView: EmployeeViewLayout
        get() = findViewById(R.id.employee)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Below API 26 the screen is held in portrait; from API 26 on, the requested orientation
        // is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        bind<ActivityTreatmentContainerBinding>(R.layout.activity_treatment_container).setViewModel(viewModel)

        (findViewById<View>(R.id.toolbar) as? Toolbar).initToolbar(
            this,
            true,
            false,
            false,
            false,
            getString(R.string.t_treatments_title),
            null,
            null
        )?.setNavigationOnClickListener {
            onBackPressed()
        }

        // A missing extra, or one that is not a Booking, leaves the booking null;
        // setTreatmentSelected then returns early and no choice is stored.
        viewModel.booking =
            if (intent.hasExtra("extra booking")) intent.getSerializableExtra("extra booking") as? Booking else null

        // Views, listeners and observers are set up before the loads start below, so the results
        // find the lists and the bottom sheet ready.
        initializerViews()

        viewModel.getData()
        // The chain ID from the application is sent as a string; the answer arrives in the
        // getSalonStatusLive observer.
        viewModel.performGetSalonStatusUseCase(FixITCoreApplication.getChainID().toString())

        findViewById<FrameLayout>(R.id.mainContentHolder)?.startCircularReveal(false)
    }

    private fun initializerViews() {
        // Only the main list is set this way: opening one category leaves the others open, and the
        // list does not scroll to the opened one.
        adapter.setAutoCollapseOnExpand(false).setAutoScrollOnExpand(false)
        findViewById<RecyclerView>(R.id.recyclerTreatments).apply {
            layoutManager = SmoothScrollLinearLayoutManager(this@TreatmentActivity)
            adapter = this@TreatmentActivity.adapter
            isNestedScrollingEnabled = false
        }
        findViewById<RecyclerView>(R.id.recyclerTreatmentsFav).apply {
            layoutManager = SmoothScrollLinearLayoutManager(this@TreatmentActivity)
            adapter = favAdapter
            isNestedScrollingEnabled = false
        }

        topBarCart.menuTv?.text = getString(R.string.t_treatments_title)
        topBarCart.setCartListener(object : TreatmentCarListener {
            // A removal in the cart bar takes the same path as unticking in the list, so the
            // booking, the rows and the badge stay in step.
            override fun onTreatmentRemovedFromCart(currentTreatment: Treatment, total: Int) {
                setTreatmentSelected(currentTreatment, false)
            }

            override fun onEmployeeIconClicked() {
                toggleEmployeeBar()
            }
        })

        employeeView.addSelectListenr(this)

        bottomSheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bsView))
        // The cover's visibility changes only in the callback below, so starting collapsed here
        // does not itself change the cover.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            // Every state other than collapsed (dragging, settling, expanded) shows the cover.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // The cover dims the list while the employee strip is open; a tap on it closes the
                // strip.
                findViewById<View>(R.id.cover).visibility =
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED) View.GONE else View.VISIBLE
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }
        })
        findViewById<View>(R.id.cover).setSafeClickListener {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        findViewById<View>(R.id.employeeBtn).setSafeClickListener { toggleEmployeeBar() }
        findViewById<View>(R.id.headerContainer).setSafeClickListener { toggleEmployeeBar() }

        // The FAB is disabled by updateCart while nothing is selected; when enabled, it hands on
        // the booking and the loaded employees.
        findViewById<BadgeFabLayout>(R.id.fab).fabBtn?.setSafeClickListener {
            TimeActivity.start(this, viewModel.booking, viewModel.employees)
        }

        // setSelected runs after setEmployee, so the booking's employee is marked among the
        // employees just set. The customer's favourite employee id is passed along with them.
        viewModel.employeesLive.observeExt(this) { response ->
            response?.data?.let { employees ->
                employeeView.setEmployee(employees, FixITCoreApplication.currCustomer?.favouriteEmployeeID)
                employeeView.updateEmployeeState(selectedTreatments())
                employeeView.setSelected(selectedEmployeeId())
                topBarCart.setEmployee(employees)
                updateHeader()
            }
        }

        // A response without data leaves the lists as they are.
        viewModel.treatmentsLive.observeExt(this) { response ->
            response?.data?.let { showTreatments(it) }
        }

        // A salon that takes no online bookings cannot be booked here.
        viewModel.getSalonStatusLive.observeExt(this) { status ->
            val siteId = viewModel.booking?.site?.siteID
            // The dialog needs a booking with a site and the exact string "false" for that site
            // id. For example, salons {"12": "false"} with siteID "12" shows it. "true", a missing
            // key or a null booking shows nothing. OK closes the activity, and the dialog cannot
            // be dismissed otherwise.
            if (siteId != null && status?.salons?.get(siteId) == "false" && isShow()) {
                AlertDialog.Builder(this)
                    .setMessage(R.string.t_treatments_site_unavailable)
                    .setCancelable(false)
                    .setPositiveButton(android.R.string.ok) { _, _ -> finish() }
                    .show()
            }
        }

        // Runs before any data has loaded: the badge counts the treatment entities the booking
        // came with. No employee matches yet, so the header shows the all-employees text and
        // image.
        updateCart()
        updateHeader()
    }

    /**
     * Fills the two lists from the sorted categories. Treatments in the booking are marked
     * selected, and the booking's treatment entities are taken from the loaded treatments. With an
     * employee chosen, the categories hold only that employee's treatments; favourites keep all of
     * theirs (the others are dimmed).
     */
    private fun showTreatments(categories: List<TreatmentItemView>) {
        // The booking is matched to what was loaded. Ids with no loaded treatment are dropped, and
        // the entities become the loaded instances, so the booking and the rows share objects.
        val booking = viewModel.booking
        val selectedIds = booking?.treatmentsIds?.filterNotNull() ?: listOf()
        val loaded = categories.flatMap { it.treatments ?: listOf() }
        // Every loaded treatment gets its flag set here, which also clears flags left over from an
        // earlier selection.
        loaded.forEach { it.isSelected = selectedIds.contains(it.treatmentID) }

        // Example: booking ids [A, null, A, C] with only A loaded. filterNotNull gives [A, A, C],
        // distinct gives [A, C], and only A is found. Entities become {A} and ids [A]. Where A
        // stands in several categories, its first occurrence is taken.
        val entities = selectedIds.distinct().mapNotNull { id -> loaded.firstOrNull { it.treatmentID == id } }
        booking?.treatmentsEntities = entities.toCollection(LinkedHashSet())
        // Ids are rebuilt from the matched entities, so they hold no duplicates, no nulls and no
        // unloaded treatments.
        booking?.treatmentsIds = entities.mapNotNullTo(ArrayList()) { it.treatmentID }
        // The picked recommendations become the booked treatments they stand for, as
        // CreateAppointmentReq sends only recommendations found among the booked treatments.
        booking?.usedTreatmentRecommendations = booking?.usedTreatmentRecommendations
            ?.mapNotNullTo(ArrayList()) { r -> entities.firstOrNull { it.treatmentID == r?.treatmentID } }

        // Read once per rebuild; both the category filter and every sub item use this id.
        val employeeId = selectedEmployeeId()
        val items = ArrayList<IFlexible<*>>()
        val favItems = ArrayList<IFlexible<*>>()
        var extraText: String? = null

        // A category flagged as extra text gives only its text, never a list. If several are
        // flagged, the last one's text is shown.
        for (category in categories) {
            if (category.extraTextTreatmentsCategory) {
                extraText = category.extraTextTreatments
                continue
            }
            val treatments = category.treatments ?: listOf()
            // Favourite categories are never filtered by employee or skipped when empty. Any
            // favourite category, even one with no treatments, makes the favourites list visible.
            if (category.favouriteCategory) {
                val header = TreatmentFavExpandableHeader(category.id, category, this)
                treatments.forEach { treatment ->
                    val subItem = TreatmentSubItem(
                        category.id + treatment.treatmentID,
                        TreatmentSubItemData(treatment, employeeId, category),
                        this
                    )
                    subItem.header = header
                    header.addSubItem(subItem)
                }
                favItems.add(header)
            } else {
                // Example: with employee "7" chosen, a category of three treatments where only one
                // has employee 7 shows just that one. A category where none has employee 7 is left
                // out.
                val shown = if (employeeId == null) treatments else treatments.filter { it.hasEmployeeID(employeeId) }
                if (shown.isEmpty()) continue
                val header = TreatmentExpandableHeader(category.id, category, this)
                shown.forEach { treatment ->
                    val subItem = TreatmentSubItem(
                        category.id + treatment.treatmentID,
                        TreatmentSubItemData(treatment, employeeId, category),
                        this
                    )
                    subItem.header = header
                    header.addSubItem(subItem)
                }
                // Categories holding chosen treatments open expanded.
                header.isExpanded = shown.any { it.isSelected }
                items.add(header)
            }
        }

        // Each call replaces the full item lists of both adapters rather than patching them.
        adapter.updateDataSet(items, false)
        favAdapter.updateDataSet(favItems, false)
        // The favourites list is hidden when no favourite category came in.
        findViewById<RecyclerView>(R.id.recyclerTreatmentsFav).visibility =
            if (favItems.isEmpty()) View.GONE else View.VISIBLE
        // A null or empty text hides the subtitle.
        findViewById<TextView>(R.id.subTitleTreatmentsTv).apply {
            text = extraText ?: ""
            visibility = if (extraText.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        // The booking's entities may have changed above, so the cart, strip and badge are
        // refreshed from them.
        updateCart()
    }

    /**
     * The sub item has already flipped the treatment's state.
     */
    override fun onTreatmentClick(currentTreatment: Treatment, position: Int, itemView: View, header: TreatmentExpandableHeader?) {
        // Passes the treatment's new state on, so the booking follows whatever the row now shows.
        setTreatmentSelected(currentTreatment, currentTreatment.isSelected)
    }

    private fun setTreatmentSelected(treatment: Treatment, selected: Boolean) {
        // Without a booking nothing is stored and the rows are not refreshed, even though the sub
        // item has flipped its own flag.
        val booking = viewModel.booking ?: return
        val id = treatment.treatmentID
        // The id is removed first and added back only when selected, so selecting twice adds no
        // duplicate. For example, ids [A, B] with A selected again becomes [B, A], and B
        // unselected leaves [A]. A null id removes the null entries and adds nothing.
        val ids = booking.treatmentsIds?.filter { it != id }?.toMutableList() ?: mutableListOf()
        // The set entry for this id is replaced by the treatment object passed in.
        val entities = booking.treatmentsEntities?.filter { it?.treatmentID != id }?.toMutableSet() ?: mutableSetOf()
        if (selected && id != null) {
            ids.add(id)
            entities.add(treatment)
        }
        booking.treatmentsIds = ids
        booking.treatmentsEntities = entities

        // The same treatment can stand in several categories.
        viewModel.sortedTreatments.forEach { category ->
            category.treatments?.forEach { if (it.treatmentID == id) it.isSelected = selected }
        }
        // A full refresh redraws every row, including other categories' rows of the same
        // treatment.
        adapter.notifyDataSetChanged()
        favAdapter.notifyDataSetChanged()
        updateCart()
    }

    /**
     * A null employee, meaning all employees, gives an empty employeesIds list; one employee gives
     * a one-element list.
     */
    override fun onSelectEmployee(data: Employee?, holder: ViewHolderEmployee?, position: Int) {
        viewModel.employee = data
        viewModel.booking?.employeesIds = data?.employeeID?.let { mutableListOf(it) } ?: mutableListOf()
        employeeView.setSelected(data?.employeeID)
        topBarCart.setTreatmentHeader(data)
        // Prices and the treatments shown depend on the employee.
        showTreatments(viewModel.sortedTreatments)
        updateHeader()
        // The strip closes after each pick.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Null entries are skipped, and a missing booking or entity set gives an empty list.
     */
    private fun selectedTreatments(): List<Treatment> = viewModel.booking?.treatmentsEntities?.filterNotNull() ?: listOf()

    /**
     * The booking's single employee, or null for all employees (an empty id counts as none).
     */
    private fun selectedEmployeeId(): String? = viewModel.booking?.selectedEmployeeID?.takeIf { it.isNotEmpty() }

    /**
     * The badge pulses on every call with a nonzero count, including the first call in
     * initializerViews.
     */
    private fun updateCart() {
        val selected = selectedTreatments()
        topBarCart.updateTreatments(selected)
        employeeView.updateEmployeeState(selected)

        val fab = findViewById<BadgeFabLayout>(R.id.fab)
        fab.setQuantity(selected.size, true)
        // setEnabled restores the primary tint that the else branch replaces with the Disabled
        // colour.
        if (selected.isNotEmpty()) {
            fab.setEnabled()
        } else {
            fab.fabBtn?.isEnabled = false
            fab.fabBtn?.backgroundTintList = ColorStateList.valueOf(resources.getColor(R.color.Disabled))
        }
    }

    private fun updateHeader() {
        // If no employee is chosen, none matches or the employees are not loaded yet, the header
        // falls back to the all-employees text.
        val employee = viewModel.employees?.firstOrNull { it.employeeID == selectedEmployeeId() }
        val image = findViewById<CircleImageView>(R.id.imageSelectedEmployee)
        findViewById<TextView>(R.id.titleTreatmentsTv).text =
            if (employee != null) getString(R.string.t_treatments_employee, employee.firstName)
            else getString(R.string.t_treatments_all_employees)
        if (employee?.imageUrlRounded != null) {
            // the rounded image URL comes without a scheme
            Picasso.get().load("http:" + employee.imageUrlRounded).into(image)
        } else {
            // No matching employee gives the all-employees icon; a matching employee without a
            // rounded image URL gives the stub.
            image.setImageResource(if (employee == null) R.drawable.icon_all_without_treatments else R.drawable.employee_stub)
        }
    }

    /**
     * Any state but expanded, including dragging or settling, opens the sheet; expanded closes it.
     */
    private fun toggleEmployeeBar() {
        bottomSheetBehavior.state =
            if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_EXPANDED) BottomSheetBehavior.STATE_EXPANDED
            else BottomSheetBehavior.STATE_COLLAPSED
    }

    /**
     * Gives the booking back to the caller, as every step of the flow does.
     */
    override fun onBackPressed() {
        // RESULT_OK is set every time, with the booking even when it is null.
        val data = Intent()
        data.putExtra("extra booking", viewModel.booking)
        setResult(Activity.RESULT_OK, data)
        super.onBackPressed()
    }

    /**
     * A missing data intent, or one without a Booking, leaves everything as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The booking comes back from the later steps, which may have removed treatments or
        // changed the employee.
        if (requestCode == BookingFlowNavigator.REQUEST_CODE_BOOKING) {
            val booking =
                if (data != null && data.hasExtra("extra booking")) data.getSerializableExtra("extra booking") as? Booking else null
            booking?.let {
                // The booking is replaced first, because selectedEmployeeId and showTreatments
                // below both read it.
                viewModel.booking = it
                employeeView.setSelected(selectedEmployeeId())
                // The cart bar gets the matching loaded employee, or null when there is none.
                topBarCart.setTreatmentHeader(viewModel.employees?.firstOrNull { e -> e.employeeID == selectedEmployeeId() })
                // Matches the returned booking to the loaded treatments again, replacing its
                // entities with the loaded instances.
                showTreatments(viewModel.sortedTreatments)
                updateHeader()
            }
        }
    }

    companion object {
        /**
         * A null context still builds the intent, but nothing is started.
         */
        fun start(context: Context?, booking: Booking?) {
            val intent = Intent(context, TreatmentActivity::class.java)
            // The cast selects the Serializable overload of putExtra. A null booking is stored
            // under the key and read back in onCreate as no booking.
            intent.putExtra("extra booking", booking as Serializable?)
            // Started for a result where the caller is an activity, so it gets the booking back
            // under 2389.
            if (context is Activity) context.startActivityForResult(intent, BookingFlowNavigator.REQUEST_CODE_BOOKING) else context?.startActivity(intent)
        }
    }
}
