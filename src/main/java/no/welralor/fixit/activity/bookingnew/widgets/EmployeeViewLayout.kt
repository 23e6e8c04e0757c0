/*
 * Shows employees as a horizontal strip in a RecyclerView, with a synthetic "alle" entry always
 * put at position 0, and reports the selection to an EmployeeSelectListener. setEmployee builds
 * the list with favorites first, then enabled employees, then by sortNo, and keeps the id that was
 * selected before. updateEmployeeState disables every employee that some given treatment lacks and
 * re-sorts the list. setSelected changes the selection and can notify the listener. Clicks arrive
 * through EmployeeStripListener; they are forwarded to the listener and the strip scrolls toward
 * the neighbouring item.
 */
package no.welralor.fixit.activity.bookingnew.widgets

import android.content.Context
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.time.adapters.LinearLayoutManagerWithSmoothScroller
import no.welralor.fixit.activity.bookingnew.treatments.adapters.EmployeeAdapter
import no.welralor.fixit.activity.bookingnew.treatments.adapters.EmployeeStripListener
import no.welralor.fixit.activity.bookingnew.treatments.adapters.ViewHolderEmployee
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.Treatment

class EmployeeViewLayout : LinearLayout, EmployeeStripListener {
    private var adapter: EmployeeAdapter? = null
    var recycler: androidx.recyclerview.widget.RecyclerView? = null
    var listener: EmployeeSelectListener? = null
    var totalMinutes = 0
    var summ = BigDecimal(0)
    var isTimeMode = false

    class BounceInterpolator(
        amplitude: Double,
        frequency: Double
    ) : Interpolator {
        /**
         * These defaults are always overwritten in init by the constructor arguments.
         */
        private var mAmplitude = 1.0
        private var mFrequency = 10.0

        init {
            mAmplitude = amplitude
            mFrequency = frequency
        }

        /**
         * Computes 1 - e^(-t/amplitude)·cos(frequency·t), which is 0 at t=0 and overshoots 1. For
         * example, with amplitude 1 and frequency 10 at t=1 it gives 1 + 0.368·0.839 ≈ 1.309.
         */
        override fun getInterpolation(time: Float): Float {
            return (-1.0 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(
                mFrequency * time
            ) + 1).toFloat()
        }
    }


    constructor(context: Context) : this(context, null)  {

    }

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // Attaches the inflated strip to this layout, so recyclerEmployee becomes a child that
        // onFinishInflate can find; the one- and two-argument constructors chain here.
        LayoutInflater.from(context).inflate(R.layout.strip_employee_view, this, true)
        summ = BigDecimal(0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        LayoutInflater.from(context).inflate(R.layout.strip_employee_view, this, true)
        summ = BigDecimal(0)
    }

    override fun onFinishInflate() {
        super.onFinishInflate()

        // onFinishInflate runs only after XML inflation; otherwise recycler stays null and every
        // recycler?. call does nothing.
        recycler = findViewById(R.id.recyclerEmployee)
        recycler?.layoutManager = LinearLayoutManagerWithSmoothScroller(context, RecyclerView.HORIZONTAL, false)

    }

    fun addSelectListenr(listener: EmployeeSelectListener?) {
        this.listener = listener
    }

    fun getAdapter(): EmployeeAdapter? {
        return adapter
    }

    fun setAdapter(adapter: EmployeeAdapter?) {
        this.adapter = adapter
    }

    fun setSelected(employeeId: String?=null, isNotify: Boolean=false) {
        // A null id stands for the "alle" entry; only items whose employeeID equals this value
        // become selected.
        val selectedEmplyee = employeeId ?: "alle"
        adapter?.items?.forEach { employee ->
            employee.isSelected = selectedEmplyee == employee.employeeID
        }
        //Select NULL(alle)
        if (employeeId == null) adapter?.items?.firstOrNull()?.isSelected = true

        adapter?.notifyDataSetChanged()

        // The "alle" entry is reported as null. If several items share the id, the listener is
        // called once for each of them.
        if (isNotify) adapter?.items?.forEach { employee ->
            if  (employee.isSelected) if (employee.isAllType) listener?.onSelectEmployee(null) else listener?.onSelectEmployee(employee)
        }
    }

    fun setEmployee(employees: Set<Employee>?, favoriteId: String?=null) {
        //Save selected employee
        var lastSelectedEmployee: String? = "alle"
        // Defaults to "alle" when nothing is selected or there is no adapter yet; if several items
        // are selected, the last one wins.
        adapter?.items?.forEach { if (it.isSelected) lastSelectedEmployee = it.employeeID }
        //Set Favorite employee
        if (favoriteId != null) {
            // Runs only when favoriteId is given; otherwise the existing isFavorite flags are
            // kept.
            employees?.forEach { it.isFavorite = (favoriteId == it.employeeID) }
        }
        //Set "Alle" employee for set
        val items = employees?.sortedWith(compareBy({!it.isFavorite}, {it.isDisabled}, {it.sortNo}))?.toMutableList()
        items?.add(0, Employee(employeeID = "alle", isAllType = true))


        if (adapter == null) {
            adapter = EmployeeAdapter(items, this, context)
            recycler?.adapter = adapter
        } else {
            adapter?.items = items
        }

        // In time mode the adapter is flagged as having selected treatments even when no
        // treatments are set.
        if (isTimeMode) adapter?.isHasSelectedTreatments = true

        //Restore previous selection
        adapter?.items?.forEach { it.isSelected = lastSelectedEmployee == it.employeeID }

        recycler?.adapter?.notifyDataSetChanged()
    }

    fun updateEmployeeState(treatments: List<Treatment>?) {
        // The list is copied, but the Employee objects are shared, so the isDisabled changes below
        // also affect the adapter's items.
        var items = adapter?.items?.toMutableList()

        //Disabled items
        items?.forEach {
            //check on disable
            it.isDisabled = false
            var isDisable = false

            // Once any treatment lacks this employee, isDisable stays true; null or empty
            // treatments leave everyone enabled.
            treatments?.forEach { treatement ->
                if (!treatement.hasEmployeeID(it.employeeID)) isDisable = true
                it.isDisabled = isDisable
            }
        }

        // Position 0 is expected to be "alle"; only its isSelected flag is carried over to the new
        // "alle" entry.
        val selectedEmployee = items?.firstOrNull()

        //First "alle" item
        items?.removeAt(0)
        //Sort by item
        items = items?.sortedWith(compareBy({!it.isFavorite}, {it.isDisabled}))?.toMutableList()
        items?.add(0, Employee(employeeID = "alle", isAllType = true, isSelected = selectedEmployee?.isSelected ?: false))

        adapter?.items = items
        adapter?.treatments = treatments ?: emptyList<Treatment>()
        // True when there is at least one treatment or when in time mode.
        adapter?.isHasSelectedTreatments = (treatments?.isNotEmpty() ?: false) || isTimeMode
        adapter?.notifyDataSetChanged()

    }

    override fun onEmployeeClicked(employee: Employee, holder: ViewHolderEmployee, position: Int) {
        // Position 0 is the "alle" entry, so it is reported as null.
        listener?.onSelectEmployee(if (position == 0) null else employee, holder, position)
        android.os.Handler().postDelayed({
        //Scroll to the neighbouring item
            val l_dir = if (position > (recycler?.adapter?.itemCount ?: 0) / 2) 1 else -1

            val l_position = when {
                position + l_dir < 0 -> 0
                else -> position + l_dir
            }

            recycler?.smoothScrollToPosition(l_position)
        }, 300)
    }

    fun getAvailableEmployeeIds(): List<String>? {
        // Leaves out disabled employees, the "alle" entry and entries whose employeeID is null or
        // empty.
        return adapter?.items?.filter { !it.isDisabled && !it.isAllType && it.employeeID?.length ?: 0 > 0 }?.map { it.employeeID ?: "" }?.toList()
    }

    fun getAvailableEmployees(): List<Employee>? {
        return adapter?.items?.filter { !it.isDisabled && !it.isAllType && it.employeeID?.length ?: 0 > 0 }?.toList()
    }
}
