/*
 * Represents one treatment in the booking cart as a full-width list header for FlexibleAdapter
 * that cannot be selected or dragged, with an optional list of TreatmentSubItem children. Binding
 * reads only the TreatmentSubItemData held in item: its name, its duration formatted as hours, and
 * its price for the selected employee. The children list is created lazily by addSubItem and can
 * be removed by value or by index. The header reports itself expanded whatever callers pass. Taps
 * on the remove button go to the shared TreatmentItemListener instead of being handled here.
 */
package no.welralor.fixit.activity.bookingnew.widgets.topbar

import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.ExpandableViewHolder

import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemListener
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItem
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItemData
import no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter.AbstractItem
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.setSafeClickListener

class TreatmentsCartExpandableHeader constructor(id: String, var item: TreatmentSubItemData, val listener: TreatmentItemListener) : AbstractItem<TreatmentsCartExpandableHeader.ExpandableHeaderViewHolder>(id), IExpandable<TreatmentsCartExpandableHeader.ExpandableHeaderViewHolder, TreatmentSubItem>, IHeader<TreatmentsCartExpandableHeader.ExpandableHeaderViewHolder> {
    private var mSubItems: MutableList<TreatmentSubItem>? = null
    /**
     * Starts true and never changes, because setExpanded ignores its argument; the
     * setExpanded(false) call in init therefore leaves it true.
     */
    private var mExpanded = true

    init {
        this.setDraggable(false)
        this.setHidden(false)
        this.setExpanded(false)
        this.setSelectable(false)
    }

    /**
     * Level 0 marks this as a top-level expandable, with its sub items one level below it.
     */
    override fun getExpansionLevel(): Int {
        return 0
    }

    override fun isExpanded(): Boolean {
        return mExpanded
    }

    // The header always stays expanded.
    override fun setExpanded(expanded: Boolean) {
        this.mExpanded = true
    }

    override fun getSubItems(): List<TreatmentSubItem>? {
        return mSubItems
    }

    /**
     * False both when the list was never created and when it exists but is empty.
     */
    fun hasSubItems(): Boolean {
        return mSubItems != null && mSubItems!!.size > 0
    }

    /**
     * Returns false for a null argument, for a list not yet created, and when no equal element is
     * found; only the first equal element is removed.
     */
    fun removeSubItem(item: TreatmentSubItem?): Boolean {
        item?.let {
            if (mSubItems?.remove(item) == true) {
                return true
            }
        }

        return false
    }

    /**
     * A null list or an index outside 0 until size is reported as false instead of throwing.
     */
    fun removeSubItem(position: Int): Boolean {
        if (mSubItems != null && position >= 0 && position < mSubItems!!.size) {
            mSubItems!!.removeAt(position)
            return true
        }

        return false
    }

    /**
     * Creates the list on first use, so mSubItems is null only until the first add.
     */
    fun addSubItem(subItem: TreatmentSubItem) {
        if (mSubItems == null) {
            mSubItems = ArrayList()
        }

        if (mSubItems != null) {
            mSubItems!!.add(subItem)
        }
    }

    /**
     * Inserts only at an existing index; a negative index, an index equal to or beyond size, and a
     * list not yet created all fall back to appending. With 3 children, position 1 inserts before
     * the second child, while position 5 appends it as the fourth.
     */
    fun addSubItem(position: Int, subItem: TreatmentSubItem) {
        if (mSubItems != null && position >= 0 && position < mSubItems!!.size) {
            mSubItems!!.add(position, subItem)
        } else {
            addSubItem(subItem)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_treatment_cart
    }

    /**
     * Returning the full span count makes the header fill a whole row in a grid layout.
     */
    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount
    }

    override fun createViewHolder(
        view: View?,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>?>?
    ): ExpandableHeaderViewHolder {
        return ExpandableHeaderViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>?>?,
        holder: ExpandableHeaderViewHolder?,
        position: Int,
        payloads: List<Any?>?
    ) {
        // Only item, position and listener reach the holder; sub items and payloads play no part
        // in binding.
        holder?.bind(item, position, listener)
    }

    private fun getTitle(): String {
        return title1.toString()
    }

    private fun getSubtitle(): String {
        return subtitle1.toString()
    }

    private fun setSubtitle(subtitle: String) {
        subtitle1 = subtitle
    }

    override fun toString(): String {
        return "ExpandableHeaderItem[" + super.toString() + "//SubItems" + mSubItems + "]"
    }

    /**
     * The click and long-click overrides below turn off expanding, collapsing and parent
     * notification, so tapping the row does nothing beyond what bind wires up.
     */
    class ExpandableHeaderViewHolder(view: View?, adapter: FlexibleAdapter<*>?) : ExpandableViewHolder(view, adapter, true) {

        override fun shouldNotifyParentOnClick(): Boolean {
            return false
        }

        override fun isViewExpandableOnClick(): Boolean {
            return false
        }

        override fun isViewCollapsibleOnLongClick(): Boolean {
            return false
        }

        init {
            // Full span keeps the row across every column in a staggered layout, matching
            // getSpanSize.
            setFullSpan(true)
        }

        fun bind(
            item: TreatmentSubItemData,
            position: Int,
            listener: TreatmentItemListener
        ) {
            // The click lambda captures position as it was at bind time, and passes null as the
            // listener's last argument.
            itemView.findViewById<ImageButton>(R.id.removeBtn)?.setSafeClickListener {
                listener.onTreatmentClick(
                    item.data,
                    position,
                    itemView,
                    null
                )
            }
            itemView.findViewById<TextView?>(R.id.name)?.let {
                it.text = item.data.name
            }
            itemView.findViewById<TextView?>(R.id.time)?.let {
                // The duration is stored in minutes and shown through DateUtil's hour formatting.
                it.text = DateUtil.formatMinutesAsHours(item.data.minutes)
            }
            itemView.findViewById<TextView?>(R.id.price)?.let {
                // The price depends on selectedEmployeeId, so the same treatment can show
                // different prices for different chosen employees.
                val formattedPrice = item.data.getFormattedPriceByEmployeeId(item.selectedEmployeeId)
                it.text = formattedPrice
            }
        }
    }
}
