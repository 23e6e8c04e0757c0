/*
 * Models a treatment-category header row in a FlexibleAdapter list, which owns TreatmentSubItem
 * children that appear only while it is expanded. The expansion flag lives in mExpanded and is
 * read and written by the adapter through isExpanded and setExpanded. On bind, the holder first
 * expands the adapter position if the TreatmentItemView asks for it, and then styles the arrow and
 * colours from the adapter's current expansion state. Clicks toggle expansion, and each toggle
 * restyles the row through the expandView and collapseView overrides. The counter shows the
 * selected-treatment count only for ordinary categories, while favourite and popular categories
 * show an icon instead.
 */
package no.welralor.fixit.activity.bookingnew.treatments.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.ExpandableViewHolder

import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentExpandableHeader.ExpandableHeaderViewHolder
import no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter.AbstractItem
import no.welralor.fixit.util.setSafeClickListener

/**
 * A Simple Expandable item that capable of hold [FlexibleAdapter.hasSubItems].
 * <p>When you add this item in the Adapter, all its subItems are not shown until
        the item is manually expanded.</p>
 */

class TreatmentExpandableHeader(
        id: String,
        var item: TreatmentItemView,
        val listener: TreatmentItemListener
) : AbstractItem<ExpandableHeaderViewHolder>(id), IExpandable<ExpandableHeaderViewHolder, TreatmentSubItem?>, IHeader<ExpandableHeaderViewHolder> {

    /**
     * mSubItems stays null until the first addSubItem, so getSubItems can return null and
     * hasSubItems returns false.
     */
    private var mExpanded = false
    private var mSubItems: MutableList<TreatmentSubItem>? = null

    /**
     * Headers start collapsed and cannot be dragged or selected. Assigning isExpanded goes through
     * the setExpanded override below.
     */
    init {
        isDraggable = false
        isHidden = false
        isExpanded = false
        isSelectable = false
    }

    /**
     * Level 0 marks this as a top-level expandable with no parent.
     */
    override fun getExpansionLevel(): Int {
        return 0
    }

    override fun isExpanded(): Boolean {
        return mExpanded
    }

    override fun setExpanded(expanded: Boolean) {
        mExpanded = expanded
    }

    override fun getSubItems(): List<TreatmentSubItem>? {
        return mSubItems
    }

    fun hasSubItems(): Boolean {
        return mSubItems != null && mSubItems!!.size > 0
    }

    /**
     * Convenience method.
     *
     * @param item the SubItem to remove
     */
    fun removeSubItem(item: TreatmentSubItem?): Boolean {
        // Before any sub-item has been added there is no list, and the answer is false.
        return if (item != null && mSubItems?.remove(item) == true) {
            true
        } else false
    }

    /**
     * Convenience method.
     *
     * @param position the position of the SubItem
     */
    fun removeSubItem(position: Int): Boolean {
        // An out-of-range position or a missing list returns false instead of throwing.
        return if (mSubItems != null && position >= 0 && position < mSubItems!!.size) {
            mSubItems!!.removeAt(position)
            true
        } else false
    }

    /**
     * Convenience method. Member mSubItems will be created as soon as a item is added.
     *
     * @param subItem the SubItem to add
     */
    fun addSubItem(subItem: TreatmentSubItem) {
        if (mSubItems == null) mSubItems = ArrayList()
        mSubItems?.add(subItem)

    }

    /**
     * Convenience method. Member mSubItems will be created as soon as a item is added.
     *
     * @param position the position where the item should be inserted
     * @param subItem  the SubItem to add
     */
    fun addSubItem(position: Int, subItem: TreatmentSubItem) {
        // Any position outside 0 until size falls back to appending. With 3 sub-items, position 1
        // inserts in the middle, while positions 3 and -1 both append at the end.
        if (mSubItems != null && position >= 0 && position < mSubItems!!.size) mSubItems!!.add(position, subItem) else addSubItem(subItem)
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_treatment_header
    }

    /**
     * The holder gets the adapter so that bind can call expand and query the expansion state by
     * position.
     */
    override fun createViewHolder(view: View, adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>): ExpandableHeaderViewHolder {
        return ExpandableHeaderViewHolder(view, adapter)
    }

    override fun bindViewHolder(adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>, holder: ExpandableHeaderViewHolder?, position: Int, payloads: MutableList<Any>) {
        holder?.bind(item, position, listener)
    }

    private val title: String
        private get() = title1.toString()

    private fun getSubtitle(): String {
        return subtitle1.toString()
    }

    private fun setSubtitle(subtitle: String) {
        subtitle1 = subtitle
    }

    /**
     * Returning the full span count makes the header take a whole row in a grid.
     */
    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount
    }

    override fun toString(): String {
        return "ExpandableHeaderItem[" + super.toString() + "//SubItems" + mSubItems + "]"
    }

    class ExpandableHeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, true) {

        var item: TreatmentItemView = TreatmentItemView()




        init {


            // Full span keeps the header across all columns when a staggered grid is used.
            setFullSpan(true)

        }

        /**
         * The expand step must run before the isExpanded check so that a forced expansion is
         * styled as expanded on the same bind.
         */
        fun bind(item: TreatmentItemView, position: Int, listener: TreatmentItemListener) {


            // The model can only force expansion here. A false flag never collapses a header the
            // adapter already has open.
            if (item.isExpanded) {
                mAdapter.expand(position)
            }



            if (mAdapter.isExpanded(position)) {
                expandUpdate()
            } else {
                collapsUpdate()
            }


            // toggleExpansion goes through the expandView and collapseView overrides, so the arrow
            // and colours follow each toggle.
            itemView.setSafeClickListener {


                toggleExpansion()

            }


            itemView.findViewById<TextView>(R.id.counterTv).text = item.selectedTreatmentsCount.toString()


            // The counter appears only for ordinary categories with at least one selected
            // treatment. INVISIBLE keeps its space, so the title does not shift.
            if (!item.favouriteCategory && !item.popularCategory) {
                if (item.selectedTreatmentsCount > 0) {
                    itemView.findViewById<TextView>(R.id.counterTv).visibility = View.VISIBLE
                } else {
                    itemView.findViewById<TextView>(R.id.counterTv).visibility = View.INVISIBLE
                }
            } else {
                itemView.findViewById<TextView>(R.id.counterTv).visibility = View.INVISIBLE
            }


            itemView.findViewById<TextView>(R.id.titleTv).text = item.name


            // setImageBitmap(null) clears an icon left over from a recycled favourite or popular
            // header.
            if (item.favouriteCategory)
                itemView.findViewById<ImageView>(R.id.typeIv).setImageResource(R.drawable.icon_star_b)
            else if (item.popularCategory)
                itemView.findViewById<ImageView>(R.id.typeIv).setImageResource(R.drawable.icon_fire_b)
            else
                itemView.findViewById<ImageView>(R.id.typeIv).setImageBitmap(null)


        }

        /**
         * super performs the adapter expansion, and the restyle follows once it has run.
         */
        override fun expandView(position: Int) {
            super.expandView(position)
            expandUpdate()
        }


        /**
         * These are the expanded colours, and collapsUpdate sets the same views back to their
         * collapsed colours.
         */
        private fun expandUpdate() {
            itemView.findViewById<ImageView>(R.id.arrowIv).setImageResource(R.drawable.baseline_expand_less_black_18dp)
            itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(Color.parseColor("#E5EFF0"))

            itemView.findViewById<ImageView>(R.id.arrowIv).setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY);
            itemView.findViewById<TextView>(R.id.counterTv).setTextColor(Color.parseColor("#FFC5DBDB"))
            itemView.findViewById<TextView>(R.id.titleTv).setTextColor(Color.parseColor("#000000"))

        }

        override fun collapseView(position: Int) {
            super.collapseView(position)
            collapsUpdate()
        }

        private fun collapsUpdate() {
            itemView.findViewById<ImageView>(R.id.arrowIv).setImageResource(R.drawable.outline_expand_more_white_18dp)
            itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(Color.parseColor("#FFFFFF"))

            itemView.findViewById<ImageView>(R.id.arrowIv).setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY);
            itemView.findViewById<TextView>(R.id.counterTv).setTextColor(Color.parseColor("#FF2B2B2B"))
            itemView.findViewById<TextView>(R.id.titleTv).setTextColor(Color.parseColor("#FF1C1C1C"))

        }

        /**
         * A click expands the header and a long click collapses it.
         */
        override fun isViewExpandableOnClick(): Boolean {
            return true
        }

        override fun isViewCollapsibleOnLongClick(): Boolean {
            return true
        }

        override fun shouldNotifyParentOnClick(): Boolean {
            return false
        }


    }
}
