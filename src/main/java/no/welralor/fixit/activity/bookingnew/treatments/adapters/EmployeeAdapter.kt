/*
 * Binds each employee to a card with name, title, photo and the summed price of the current
 * treatments for that employee. Flags on each Employee (disabled, selected, favorite, all-type)
 * drive the styling. The owner sets treatments and isHasSelectedTreatments, which take effect on
 * the next bind. A click flips isSelected on the item and then hands item, holder and position to
 * the listener, which decides what to rebind.
 */
package no.welralor.fixit.activity.bookingnew.treatments.adapters

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.SpannableString
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import java.math.BigDecimal

import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.widgets.EmployeeViewLayout
import no.welralor.fixit.network.entity.Employee
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.util.NumberUtil
import no.welralor.fixit.util.scaleView
import no.welralor.fixit.util.setSafeClickListener

class EmployeeAdapter(items: List<Employee>?, listener: EmployeeStripListener?, val context: Context) : RecyclerView.Adapter<ViewHolderEmployee>() {

    var items: List<Employee>? = null
    val listener: EmployeeStripListener?

    var isHasSelectedTreatments = false

    var treatments: List<Treatment> = listOf()

    init {
        this.items = items
        this.listener = listener
    }

    override fun getItemCount(): Int {

        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderEmployee {

        val inflater = LayoutInflater.from(context)
        val v = inflater.inflate(R.layout.list_item_employee, parent, false)
        return ViewHolderEmployee(v)
    }

    override fun onBindViewHolder(holder: ViewHolderEmployee, position: Int) {

        // When items is null a blank Employee is used, but getItemCount then reports 0, so binding
        // only happens when a list is present.
        val item = items?.get(position)?: Employee()


        val firstName = item.firstName?: ""

        // Both branches set alpha because holders are recycled, and a dimmed card would otherwise
        // stay dimmed for the next employee.
        if (item.isDisabled) {
            holder.itemView.alpha = 0.3f
        } else {
            holder.itemView.alpha = 1.0f
        }


        var rightDrawable: Drawable? = null
        // The selected and unselected branches each reset scale, text colour, background, the bg
        // view and the star icon, so a recycled holder never keeps the other state's look.
        if (item.isSelected) {

            scaleView(holder.itemView, holder.itemView.scaleX, 1.01f)
            holder.name.setTextColor(Color.parseColor("#FFFFFF"))
            holder.name.setBackgroundResource(R.drawable.employee_text_bg_rounded)

            rightDrawable = ContextCompat.getDrawable(context, R.drawable.icon_star_12px_white)
            holder.bg.visibility = View.VISIBLE

            // The bounce starts on every bind of a selected item, so any notify on that position
            // replays it.
            val anim = AnimationUtils.loadAnimation(holder.itemView.context, R.anim.bounce)
            val interpolator = EmployeeViewLayout.BounceInterpolator(0.4, 15.0)
            anim.interpolator = interpolator

            holder.itemView.startAnimation(anim)

        } else {

            scaleView(holder.itemView, holder.itemView.scaleX, 1.00f)
            rightDrawable = ContextCompat.getDrawable(context, R.drawable.icon_star_12px)
            holder.name.setTextColor(Color.parseColor("#212324"))
            holder.bg.visibility = View.INVISIBLE
            holder.name.background = null

        }




        // Prices come from each treatment's price for this employee, and a missing price counts as
        // zero. For example, prices of 200, null and 150 give 350.
        var totalSum = BigDecimal(0)


        for (treatment in treatments) {
            totalSum += treatment.getPriceByEmployeeId(item.employeeID) ?: BigDecimal(0)
        }


        // Total price of the selected treatments for each employee
        val minSum = mutableListOf<BigDecimal>()
        items?.forEach { employee ->


            var eTotalSum = BigDecimal(0)
            for (treatment in treatments) {
                eTotalSum += treatment.getPriceByEmployeeId(employee.employeeID) ?: BigDecimal(0)
            }

            minSum.add(eTotalSum)
        }

        if (minSum.size > 1) {
            minSum.sortBy { it }
        }


        // A sum of zero or less shows no price, for example when no treatments are set. An
        // all-type card prefixes "fra" to the formatted amount.
        if (totalSum <= BigDecimal(0)) {
            holder.price?.text = ""
        } else if (item.isAllType) {

            holder.price?.text = "fra kr " + NumberUtil.getFormattedCurrency(totalSum, true, false)

        } else {
            holder.price?.text = "kr " + NumberUtil.getFormattedCurrency(totalSum, true, false)

        }



        // The first of the two leading spaces is covered by an ImageSpan of the star picked above,
        // which is white when selected and drawn at half its intrinsic size. The second space
        // separates the star from the name.
        if (item.isFavorite) {

            val fP = "  $firstName"
            val spn = SpannableString(fP)
            rightDrawable?.setBounds(0, 0, rightDrawable.intrinsicWidth / 2, rightDrawable.intrinsicHeight / 2)

            val imageSpan = ImageSpan(rightDrawable!!, DynamicDrawableSpan.ALIGN_BASELINE)
            spn.setSpan(imageSpan, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)


            holder.name.text = spn

        } else {
            holder.name.text = firstName

        }


        // Only real employees load a photo. The stored URL is appended to "http:" as it is, and a
        // null URL shows the stub image.
        if (!item.isAllType) {
            item.imageUrlRounded?.let {
                Picasso.get().load("http:" + item.imageUrlRounded).into(holder.image)
            } ?: kotlin.run {
                holder.image.setImageResource(R.drawable.employee_stub)
            }
        }

        // An all-type card replaces the name and favorite text set above with a fixed label and
        // icon, chosen by whether treatments are selected.
        if (item.isAllType) {
            holder.title.text = ""
            if (isHasSelectedTreatments) {
                holder.name?.text = "Første ledige"
                holder.image?.setImageResource(R.drawable.icon_all_with_treatments)
            } else {

                holder.name?.text = "Alle ansatte"
                holder.image?.setImageResource(R.drawable.icon_all_without_treatments)
            }
        } else {
            holder.title?.text = item.title
        }

        //-- listeners

        holder.itemView.setSafeClickListener {
            // The flag is flipped before the listener runs, so the listener sees the new state.
            // The adapter does not rebind the row itself.
            item.isSelected = !item.isSelected
            listener?.onEmployeeClicked(item, holder, position)
        }
    }
}
