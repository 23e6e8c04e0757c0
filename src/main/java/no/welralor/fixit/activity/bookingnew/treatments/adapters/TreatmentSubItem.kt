/*
 * Shows one bookable treatment as a selectable row in a sectioned FlexibleAdapter list, whose
 * header must be set through setHeader before binding. The adapter creates a ChildViewHolder, then
 * bindViewHolder passes the wrapped TreatmentSubItemData, the row position, the header and the
 * listener to bind. bind fills every view from the Treatment. Taps flip the Treatment's isSelected
 * flag in place and report it to TreatmentItemListener. filter and shouldNotifyChange both work on
 * the title.
 */
package no.welralor.fixit.activity.bookingnew.treatments.adapters

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.checkbox.MaterialCheckBox

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFilterable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.flexibleadapter.items.ISectionable
import eu.davidea.viewholders.FlexibleViewHolder

import java.io.Serializable

import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter.AbstractItem
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.setSafeClickListener

class TreatmentSubItem(
    id: String,
    var data: TreatmentSubItemData,
    val listener: TreatmentItemListener,
) :
    AbstractItem<TreatmentSubItem.ChildViewHolder>(id),
    ISectionable<TreatmentSubItem.ChildViewHolder, IHeader<*>>,
    IFilterable<Serializable> {
    init {
        // Rows stay fixed; FlexibleAdapter will not start a drag on this item.
        isDraggable = false
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_treatment
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
    ): ChildViewHolder {
        return ChildViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>?,
        holder: ChildViewHolder?,
        position: Int,
        payloads: MutableList<Any>?,
    ) {
        holder?.bind(this.data, position, getHeader(), listener)
    }

    /**
     * Matches when the lowercased, trimmed title contains the constraint's string form; a null
     * constraint is treated as empty, which matches every title.
     */
    override fun filter(constraint: Serializable?): Boolean {
        return title.lowercase().trim()
            .contains(((constraint ?: "")).toString())
    }

    /**
     * Must be set through setHeader before getHeader or bind runs; being lateinit, reading it
     * earlier throws.
     */
    lateinit var header1: IHeader<*>
    override fun getHeader(): IHeader<*> {
        return header1
    }

    override fun setHeader(header: IHeader<*>) {
        this.header1 = header
    }

    /**
     * The adapter redraws this row only when the new item's title differs; newItem is cast to
     * TreatmentSubItem and must not be null.
     */
    override fun shouldNotifyChange(newItem: IFlexible<*>?): Boolean {
        val newV = newItem as TreatmentSubItem?

        return title != newV!!.title
    }

    /**
     * Read from title1 each time, so it follows any change to title1.
     */
    private val title: String
        get() = title1.toString()

    override fun toString(): String {
        return "SubItem[${super.toString()}]"
    }


    class ChildViewHolder(view: View?, adapter: FlexibleAdapter<*>?) :
        FlexibleViewHolder(view, adapter) {

        /**
         * RecyclerView reuses holders, so every visibility, alpha, background and scale is set on
         * both branches to keep no state from a previous row; position is captured by the click
         * listeners as it was at bind time.
         */
        fun bind(
            itemData: TreatmentSubItemData,
            position: Int,
            header: IHeader<*>?,
            listener: TreatmentItemListener,
        ) {
            val data = itemData.data

            itemView.findViewById<MaterialCheckBox>(R.id.checkbox).isChecked =
                data.isSelected
            itemView.findViewById<TextView>(R.id.category).visibility =
                if (data.isShowCategory) View.VISIBLE else View.GONE

            // The description starts collapsed on each bind. When the parsed HTML is blank, the
            // info button is INVISIBLE rather than GONE, so it still takes its space in the
            // layout.
            itemView.findViewById<TextView>(R.id.description).visibility = View.GONE
            val description = Html.fromHtml(data.description)
            if (description == null || description.trim().isEmpty()) {
                itemView.findViewById<ImageButton>(R.id.infoButton).visibility =
                    View.INVISIBLE
            } else {
                itemView.findViewById<ImageButton>(R.id.infoButton).visibility =
                    View.VISIBLE
                itemView.findViewById<TextView>(R.id.description).text = description
            }
            itemView.findViewById<TextView>(R.id.name).text = data.name
            itemView.findViewById<TextView>(R.id.category).text = data.category
            itemView.findViewById<TextView>(R.id.time).text =
                DateUtil.formatMinutesAsHours(data.minutes)
            // The price shown depends on the selected employee; a null selectedEmployeeId is
            // passed through as is.
            itemView.findViewById<TextView>(R.id.price).text =
                data.getFormattedPriceByEmployeeId(itemData.selectedEmployeeId).toString()

            // Only attached when the raw description is non-empty; each tap flips the description
            // between VISIBLE and GONE.
            if (!data.description.isNullOrEmpty()) {
                itemView.findViewById<ImageButton>(R.id.infoButton).setSafeClickListener {
                    itemView.findViewById<TextView>(R.id.description).visibility =
                        if (itemView.findViewById<TextView>(R.id.description).visibility == View.GONE) View.VISIBLE else View.GONE
                }
            }

            // Unbookable treatments get a faded checkbox at alpha 0.3, though it stays clickable.
            itemView.findViewById<MaterialCheckBox>(R.id.checkbox).alpha =
                if (data.notBookable) 0.3f else 1f

            // Checkbox and whole-row taps act alike: isSelected is flipped on the shared Treatment
            // first, so the listener sees the new state. The header is cast to
            // TreatmentExpandableHeader and is null if it is another type.
            itemView.findViewById<MaterialCheckBox>(R.id.checkbox)
                .setSafeClickListener {
                    data.isSelected = !data.isSelected //switch internal state after user touch
                    listener.onTreatmentClick(
                        data,
                        position,
                        this.itemView,
                        header as? TreatmentExpandableHeader
                    )
                }

            this.itemView.setSafeClickListener {
                data.isSelected = !data.isSelected
                listener.onTreatmentClick(
                    data,
                    position,
                    this.itemView,
                    header as? TreatmentExpandableHeader
                )
            }

            //Dim treatments the selected employee does not offer
            if (itemData.treatmentView?.favouriteCategory == true && itemData.selectedEmployeeId != null && !data.hasEmployeeID(
                    itemData.selectedEmployeeId
                )
            ) {
                // Example: in a favourite-category view with an employee chosen who is not among
                // the treatment's IDs, all five texts drop to alpha 0.4. With no employee selected
                // or a non-favourite view, they stay at 1.
                itemView.findViewById<TextView>(R.id.description).alpha = 0.4f
                itemView.findViewById<TextView>(R.id.name).alpha = 0.4f
                itemView.findViewById<TextView>(R.id.category).alpha = 0.4f
                itemView.findViewById<TextView>(R.id.time).alpha = 0.4f
                itemView.findViewById<TextView>(R.id.price).alpha = 0.4f
            } else {
                itemView.findViewById<TextView>(R.id.description).alpha = 1f
                itemView.findViewById<TextView>(R.id.name).alpha = 1f
                itemView.findViewById<TextView>(R.id.category).alpha = 1f
                itemView.findViewById<TextView>(R.id.time).alpha = 1f
                itemView.findViewById<TextView>(R.id.price).alpha = 1f
            }

            if (data.isPulsate) {
                // The container lookup is null-safe, so a layout without R.id.container skips the
                // background change.
                itemView.findViewById<ConstraintLayout>(R.id.container)
                    ?.setBackgroundResource(R.color.ErrorShade3)
            } else {
                itemView.findViewById<ConstraintLayout>(R.id.container)
                    ?.setBackgroundResource(R.color.white)
                // For non-pulsating rows, the checkbox scale is animated back to 1 over 10 ms,
                // undoing any scale left on a reused view.
                val animator = ObjectAnimator.ofPropertyValuesHolder(
                    itemView.findViewById<MaterialCheckBox>(R.id.checkbox),
                    PropertyValuesHolder.ofFloat(
                        "scaleX", 1f
                    ),
                    PropertyValuesHolder.ofFloat(
                        "scaleY", 1f
                    )
                )
                animator.duration = 10
                animator.start()

                // Stop any leftover animation on the checkbox and reset its scale
                itemView.post {
                    // Posted, so it runs after bind returns; after cancelling the animations,
                    // scale is written directly so it ends at 1 even if an animation stopped
                    // midway.
                    itemView.findViewById<MaterialCheckBox>(R.id.checkbox)?.clearAnimation()
                    itemView.findViewById<MaterialCheckBox>(R.id.checkbox)?.animation?.cancel()
                    itemView.findViewById<MaterialCheckBox>(R.id.checkbox)?.animate()?.cancel()
                    itemView.findViewById<MaterialCheckBox>(R.id.checkbox)?.scaleX = 1f
                    itemView.findViewById<MaterialCheckBox>(R.id.checkbox)?.scaleY = 1f
                }
            }
        }

        /**
         * The elevation FlexibleViewHolder applies when this row is activated.
         */
        override fun getActivationElevation(): Float {
            return 1f
        }
    }
}
