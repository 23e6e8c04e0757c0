/*
 * Provides a full-width header row for FlexibleAdapter that cannot be dragged or selected, that
 * keeps a lazily created list of TreatmentSubItem children and that always reports itself as
 * expanded at level 0. The adapter inflates list_item_treatment_fav_header and builds an
 * ExpandableHeaderViewHolder through createViewHolder. It then calls bindViewHolder, which hands
 * the stored TreatmentItemView and listener to the holder. When the adapter expands or collapses
 * the row, the holder restyles its arrow, background and text colours. Clicks and long clicks on
 * the row do not toggle it.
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
import no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter.AbstractItem

class TreatmentFavExpandableHeader(id: String, var item: TreatmentItemView, val listener: TreatmentItemListener) :
    AbstractItem<TreatmentFavExpandableHeader.ExpandableHeaderViewHolder>(id),
    IExpandable<TreatmentFavExpandableHeader.ExpandableHeaderViewHolder, TreatmentSubItem>,
    IHeader<TreatmentFavExpandableHeader.ExpandableHeaderViewHolder> {

    /**
     * Starts true, and its only writer, setExpanded, also writes true, so isExpanded always
     * reports true.
     */
    private var mExpanded = true
    /**
     * Stays null until the first addSubItem, so getSubItems can return null as well as an empty
     * list.
     */
    private var mSubItems: MutableList<TreatmentSubItem>? = null

    init {
        isDraggable = false
        isHidden = false
        // Kotlin maps this to setExpanded(false), which still leaves mExpanded true.
        isExpanded = false
        isSelectable = false
    }

    override fun isExpanded(): Boolean {
        return mExpanded
    }

    // The header always stays expanded, whatever value is requested
    override fun setExpanded(expanded: Boolean) {
        mExpanded = true
    }

    override fun getSubItems(): List<TreatmentSubItem?>? {
        return mSubItems
    }

    fun hasSubItems(): Boolean {
        // False both when the list was never created and when it is empty.
        return mSubItems != null && mSubItems!!.size > 0
    }

    fun removeSubItem(item: TreatmentSubItem?): Boolean {
        // Removes the first equal element and returns false for a null argument, a list that does
        // not exist yet or no match.
        return if (item != null && mSubItems?.remove(item) == true) true else false
    }

    fun removeSubItem(position: Int): Boolean {
        // Valid indexes run from 0 to size minus 1; e.g. with 3 children, position 3 or -1 returns
        // false and changes nothing.
        return if (mSubItems != null && position >= 0 && position < mSubItems!!.size) {
            mSubItems!!.removeAt(position)
            true
        } else false
    }

    fun addSubItem(subItem: TreatmentSubItem) {
        if (mSubItems == null) {
            mSubItems = ArrayList()
        }
        mSubItems?.add(subItem)
    }

    fun addSubItem(position: Int, subItem: TreatmentSubItem) {
        // Any index outside 0 to size minus 1, including size itself, falls back to appending;
        // e.g. with 3 children, position 7 puts the new child at index 3, and the first child ever
        // added also goes through that fallback.
        if (mSubItems != null && position >= 0 && position < mSubItems!!.size) {
            mSubItems!!.add(position, subItem)
        } else addSubItem(subItem)
    }

    override fun getExpansionLevel(): Int {
        return 0
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_treatment_fav_header
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder?>>
    ): ExpandableHeaderViewHolder? {
        return ExpandableHeaderViewHolder(view, adapter)
    }

    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder?>>?,
        holder: ExpandableHeaderViewHolder?, position: Int, payloads: List<Any?>?
    ) {
        // Does nothing when the adapter passes a null holder, and the payloads are not used.
        holder?.bind(item, position, listener)
    }

    /**
     * If title1 is null, toString yields the text "null" rather than null.
     */
    private val title: String
        get() = title1.toString()

    private val subtitle: String
        get() = subtitle1.toString()

    private fun setSubtitle(s: String) {
        subtitle1 = s
    }

    override fun toString(): String {
        return "ExpandableHeaderItem[" + super.toString() + "//SubItems" + mSubItems + "]"
    }

    /**
     * Returning spanCount makes the header take the whole row of a grid at every position.
     */
    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount
    }


    class ExpandableHeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) :
        ExpandableViewHolder(view, adapter, true) {

        var item: TreatmentItemView = TreatmentItemView()

        init {
            // Makes the row cover every column when the list uses a staggered grid.
            setFullSpan(true)
        }

        fun bind(
            item: TreatmentItemView,
            position: Int,
            listener: TreatmentItemListener,
        ) {
        }

        override fun toggleExpansion() {
            super.toggleExpansion()
        }

        /**
         * Runs the library's expansion first and then applies the expanded styling.
         */
        override fun expandView(position: Int) {
            super.expandView(position)
            expandUpdate()
        }

        /**
         * Swaps in the expand-less arrow and repaints the background, arrow tint, counter text and
         * title text; collapsUpdate sets the same five properties back, so the two methods must
         * change together.
         */
        private fun expandUpdate() {
            itemView.findViewById<ImageView>(R.id.arrowIv)
                .setImageResource(R.drawable.outline_expand_less_white_18dp)

            itemView.findViewById<ConstraintLayout>(R.id.container)
                .setBackgroundColor(Color.parseColor("#639DA2"))

            // MULTIPLY blends the tint with the drawable's own pixels instead of replacing them.
            itemView.findViewById<ImageView>(R.id.arrowIv)
                .setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY)

            itemView.findViewById<TextView>(R.id.counterTv)
                .setTextColor(Color.parseColor("#FFC5DBDB"))

            itemView.findViewById<TextView>(R.id.titleTv)
                .setTextColor(Color.parseColor("#FFFFFF"))
        }

        /**
         * Runs the library's collapse first and then restores the collapsed styling.
         */
        override fun collapseView(position: Int) {
            super.collapseView(position)
            collapsUpdate()
        }

        private fun collapsUpdate() {
            itemView.findViewById<ImageView>(R.id.arrowIv)
                .setImageResource(R.drawable.outline_expand_more_white_18dp)

            itemView.findViewById<ConstraintLayout>(R.id.container)
                .setBackgroundColor(Color.parseColor("#FFFFFF"))

            itemView.findViewById<ImageView>(R.id.arrowIv)
                .setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY)

            itemView.findViewById<TextView>(R.id.counterTv)
                .setTextColor(Color.parseColor("#FF2B2B2B"))

            itemView.findViewById<TextView>(R.id.titleTv)
                .setTextColor(Color.parseColor("#FF1C1C1C"))
        }


        /**
         * A tap on the row does not expand or collapse it.
         */
        override fun isViewExpandableOnClick(): Boolean {
            return false
        }

        /**
         * A long press does not collapse it.
         */
        override fun isViewCollapsibleOnLongClick(): Boolean {
            return false
        }

        /**
         * A click on the row is not passed on to the parent.
         */
        override fun shouldNotifyParentOnClick(): Boolean {
            return false
        }
    }

}
