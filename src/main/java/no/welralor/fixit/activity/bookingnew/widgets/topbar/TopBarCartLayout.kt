/*
 * Shows the chosen employee, the booking date and time, and the price and minute totals for the
 * treatments in the cart. The view inflates its own layout in init. onFinishInflate binds the
 * child views and wires the touch and click handlers. updateTreatments is the main entry point: it
 * refills the items list behind the shared CartAdapter, recomputes summ and totalMinutes, writes
 * the totals and then redraws the header through setTreatmentHeader. Releasing a touch on the cart
 * button opens a dialog that reuses the same adapter and totals. Adapter clicks and employee-image
 * clicks reach the host only after setCartListener has been called.
 */
package no.welralor.fixit.activity.bookingnew.widgets.topbar

import android.app.AlertDialog
import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import eu.davidea.flexibleadapter.common.SmoothScrollLinearLayoutManager

import java.math.BigDecimal
import java.util.ArrayList
import java.util.LinkedHashSet

import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentExpandableHeader
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemListener
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItemData
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.NumberUtil
import no.welralor.fixit.util.isShow
import no.welralor.fixit.util.scaleView
import no.welralor.fixit.util.setSafeClickListener

import org.joda.time.LocalDate
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat

class TopBarCartLayout : LinearLayout, TreatmentItemListener {

    constructor(context: Context) : this(context, null, 0) {}
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {}
    constructor(context: Context, attrs: AttributeSet?, defStyle1: Int, defStyle2: Int) : super(context, attrs, defStyle1, defStyle2) {}

    var priceTv: TextView? = null
    var timeTv: TextView? = null
    /**
     * totalTime and totalPrice point into the cart dialog's view and are bound only when that
     * dialog is opened, so updateTreatments' writes to them have no effect before the first
     * opening.
     */
    var totalTime: TextView? = null
    var totalPrice: TextView? = null
    var titleTv: TextView? = null
    var currentDateTv: TextView? = null
    var nameTv: TextView? = null
    var menuTv: TextView? = null
    var imageSelectedEmployee : ImageView? = null
    var treatmentsCartBtn: LinearLayout? = null
    var iconCart: ImageView? = null
    /**
     * The adapter holds this same list instance, so updateTreatments clears and refills it in
     * place rather than replacing it.
     */
    private val items: MutableList<TreatmentSubItemData> = ArrayList<TreatmentSubItemData>()
    private var listener: TreatmentCarListener? = null
    var selectedEmployee: Employee? = null
    var alertDialog: AlertDialog? = null
    private var currentImageUrlRoundedUrl: String? = null
    var employeesList: Set<Employee> = mutableSetOf()
    var totalMinutes = 0
    /**
     * summ and totalMinutes are reset and recomputed by updateTreatments only when it gets a
     * non-empty list, and are read again each time the cart dialog opens.
     */
    var summ: BigDecimal = BigDecimal(0)



    /**
     * Holds the current cart contents. Its emptiness picks the placeholder text and the cart icon
     * alpha, and decides whether the dialog may open.
     */
    private var list: List<Treatment> = ArrayList()
    override fun onTreatmentClick(
        currentTreatment: Treatment,
        position: Int,
        itemView: View,
        header: TreatmentExpandableHeader?
    ) {
        // The count passed is the cart size at click time. This view removes nothing itself; the
        // new contents arrive through a later updateTreatments call.
        listener?.onTreatmentRemovedFromCart(currentTreatment,list.size)
    }


    fun setCartListener(listener: TreatmentCarListener) {
        this.listener = listener
    }
    /**
     * Each employee whose isSelected is true is passed to setTreatmentHeader in iteration order,
     * so the last one wins. A null set leaves the header unchanged.
     */
    fun setEmployee(employee: Set<Employee>?, favoriteId: String? = null) {
        if (employee == null) {
            employeesList = LinkedHashSet()
        } else {
            employeesList = employee
            for (employee1 in employee) {
                if (employee1.isSelected == true) {
                    setTreatmentHeader(employee1)
                }
            }
        }
    }

    fun setTimeView(date: LocalDate?, time: LocalTime?) {

        // The date text is cleared first. If only one of date and time is null, it stays empty and
        // its visibility is left as it was.
        currentDateTv?.text = ""
        if (date == null && time == null) {
            if (selectedEmployee?.title != null) {
                titleTv?.text = " ${selectedEmployee?.title}"
            } else {
                titleTv?.text = ""
            }
        } else if (date != null && time != null) {

            // With both values present, the text reads as the dd/MM date, then "kl", then the
            // HH:mm time.
            val dateString = DateTimeFormat.forPattern("dd/MM").print(date)
            val timeString = DateTimeFormat.forPattern("HH:mm").print(time)
            if (dateString.isNotBlank()) {
                currentDateTv?.visibility = View.VISIBLE
                currentDateTv?.text = "$dateString ${if (timeString.isNotBlank()) "kl $timeString" else  "" }"
            } else {
                currentDateTv?.text = ""
                currentDateTv?.visibility = View.GONE
            }
        }
    }


    /**
     * The stored selectedEmployee also decides which employee id later price lookups use and
     * whether totals get the "fra " prefix.
     */
    fun setTreatmentHeader(employee: Employee?) {
        selectedEmployee = employee
        if (employee?.title != null) {
            titleTv?.text = " ${selectedEmployee?.title}"
        } else {
            titleTv?.text = ""
        }
        if (employee == null) {
            // With no employee, the placeholder text and icon depend on whether the cart holds
            // treatments.
            if (list.isNotEmpty()) {
                nameTv?.text = "Første ledige"
                imageSelectedEmployee?.setImageResource(R.drawable.icon_all_with_treatments)
            } else {
                nameTv?.text = "Alle ansatte"
                imageSelectedEmployee?.setImageResource(R.drawable.icon_all_without_treatments)
            }
            setIconCarVisibility()

        } else {

            var name = employee.firstName.toString()
            if (employee.isFavorite) {
                // The star is drawn at half its intrinsic size over the first of two leading
                // spaces, through the span covering index 0 to 1.
                val myDrawable = ContextCompat.getDrawable(context, R.drawable.icon_star)
                val spannableString = SpannableString("  $name")
                myDrawable?.setBounds(0, 0, myDrawable.intrinsicWidth / 2, myDrawable.intrinsicHeight / 2)
                spannableString.setSpan(ImageSpan(myDrawable!!, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
                nameTv?.text = spannableString
            } else {
                nameTv?.text = name
            }
            setIconCarVisibility()
            // Without a rounded image URL, nothing is loaded and the previous image stays in
            // place.
            if (employee.imageUrlRounded != null) {
                // the rounded image URL comes without a scheme
                Picasso.get()
                    .load("http:" + employee.imageUrlRounded)
                    .into(imageSelectedEmployee)
                scaleView(imageSelectedEmployee!!, 0f, 1f)

            }


        }
    }

    /**
     * Using alpha instead of visibility hides the icon while it keeps its layout space.
     */
    private fun setIconCarVisibility () {
        if (list.isEmpty()) {
            iconCart?.alpha = 0f
        } else {
            iconCart?.alpha = 1f
        }
    }
    fun updateTreatments(list: List<Treatment>?) {
        this.list = list ?: ArrayList()
        items.clear()
        if (list?.isNotEmpty() == true) {
            list.forEach {
                // Each item captures the selected employee's id as it is at this moment, which is
                // null when no employee is chosen.
                val `object`= TreatmentSubItemData(it, selectedEmployee?.employeeID, null)
                items.add(`object`)
            }
        }
        list?.takeIf { it.isNotEmpty() }?.let {
            summ = BigDecimal(0)
            totalMinutes = 0
            it.forEach{treatment ->
                summ  = summ.add(treatment.getPriceByEmployeeId(selectedEmployee?.employeeID))
                // For example, treatments of 30 and 45 minutes give a totalMinutes of 75.
                totalMinutes = totalMinutes + treatment.minutes
            }
        }
        if (list?.isNotEmpty() == true) {
            timeTv?.text = DateUtil.formatMinutesAsHours(totalMinutes)
            totalTime?.text = DateUtil.formatMinutesAsHours(totalMinutes)

            priceTv?.text  = "kr " + NumberUtil.getFormattedCurrency(summ,true,false)
            totalPrice?.text  = "kr " + NumberUtil.getFormattedCurrency(summ,true,false)


            // With no employee chosen, the totals get the "fra " prefix in place of "kr ".
            if (selectedEmployee == null) {
                priceTv?.text = "fra " + NumberUtil.getFormattedCurrency(summ, true, false)
                totalPrice?.text = "fra " + NumberUtil.getFormattedCurrency(summ, true, false)
            }
        } else {
            // An empty cart closes any open cart dialog and clears the top-bar texts. The dialog's
            // totals are left as they were.
            alertDialog?.dismiss()
            timeTv?.text = ""
            priceTv?.text  = ""

        }

        adapter.notifyDataSetChanged()
        // The header is redrawn last so that the placeholder and cart icon reflect the new list.
        setTreatmentHeader(selectedEmployee)
    }

    /**
     * Android calls this only when the view is inflated from XML, so a view created in code keeps
     * every view field null and has no handlers.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()
        priceTv = findViewById(R.id.priceTv)
        timeTv = findViewById(R.id.timeTv)
        titleTv = findViewById(R.id.titleTv)
        currentDateTv = findViewById(R.id.currentDateTv)
        nameTv = findViewById(R.id.nameTv)
        menuTv = findViewById(R.id.menuTv)
        imageSelectedEmployee = findViewById(R.id.image)
        treatmentsCartBtn = findViewById(R.id.treatmentsCartBtn)
        iconCart = findViewById(R.id.iconCart)

        imageSelectedEmployee?.setSafeClickListener{
            listener?.onEmployeeIconClicked()

        }
        // The listener always returns false, so the touch is never consumed. Each release on a
        // non-empty cart builds a new dialog and rebinds totalTime and totalPrice to it.
        treatmentsCartBtn?.setOnTouchListener {_, event ->
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    if (list.isEmpty()){
                        return@setOnTouchListener false
                    }
                    val dialogBuilder = AlertDialog.Builder(context)
                    val inflater1 = LayoutInflater.from(context)
                    val dialogView = inflater1.inflate(R.layout.treatments_cart_view, null)
                    dialogBuilder.setView(dialogView)
                    totalTime = dialogView.findViewById<View>(R.id.time) as TextView
                    totalPrice = dialogView.findViewById<View>(R.id.price) as TextView
                    val list = dialogView.findViewById<View>(R.id.recyclerList) as RecyclerView
                    val closeBtn = dialogView.findViewById<View>(R.id.closeBtn) as ImageView


                    totalTime?.text =  DateUtil.formatMinutesAsHours(totalMinutes)
                    totalPrice?.text  = (if (selectedEmployee == null) "fra " else "kr ") + NumberUtil.getFormattedCurrency(summ,true,false)
                    alertDialog = dialogBuilder.create()
                    alertDialog?.setOnCancelListener {  }
                    alertDialog?.setCancelable(true)
                    alertDialog?.setCanceledOnTouchOutside(true)
                    closeBtn.setSafeClickListener {
                        alertDialog?.dismiss()
                    }


                    // Detaching on dismiss means the shared adapter is attached to at most one
                    // RecyclerView at a time.
                    alertDialog?.setOnDismissListener { list.adapter = null }
                    list.layoutManager = SmoothScrollLinearLayoutManager(context)
                    list.adapter = adapter

                    if(isShow(context)) alertDialog?.show()
                }
            }
            false
        }
    }

    /**
     * Kotlin runs property initializers and init blocks in declaration order after the super
     * constructor, so the adapter exists before the layout is inflated.
     */
    val adapter: CartAdapter = CartAdapter(items, this, context)


    init {
        val inflater = LayoutInflater.from(context)
        // The layout is attached to this LinearLayout, which lets onFinishInflate find its
        // children by id.
        inflater.inflate(R.layout.top_bar_cart_view, this, true)
    }
}
