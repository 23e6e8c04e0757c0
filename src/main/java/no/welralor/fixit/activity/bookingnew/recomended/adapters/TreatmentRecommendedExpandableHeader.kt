/*
 * Shows one Recommendation as a list header for FlexibleAdapter: the employee's first name and
 * department, the recommendation text and a photo. The header cannot be dragged or selected. It
 * also keeps a lazily created list of TreatmentSubItem children, which the adapter reads through
 * getSubItems and callers change with the add and remove helpers. The nested view holder fills the
 * layout in bind. It recolours the arrow, background and text when the library expands or
 * collapses the row, while clicks and long clicks never toggle it.
 */
package no.welralor.fixit.activity.bookingnew.recomended.adapters

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Picasso

import de.hdodenhof.circleimageview.CircleImageView

import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IExpandable
import eu.davidea.flexibleadapter.items.IFlexible
import eu.davidea.flexibleadapter.items.IHeader
import eu.davidea.viewholders.ExpandableViewHolder

import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemView
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItem
import no.welralor.fixit.activity.bookingnew.widgets.flexibleadapter.AbstractItem
import no.welralor.fixit.network.entity.Recommendation

/**
 * item is read only in bindViewHolder, so a replaced Recommendation appears on the next bind.
 */
class TreatmentRecommendedExpandableHeader(id : String, var item : Recommendation?, val listener: Any) : AbstractItem<TreatmentRecommendedExpandableHeader.ExpandableHeaderViewHolder>(id), IExpandable<TreatmentRecommendedExpandableHeader.ExpandableHeaderViewHolder, TreatmentSubItem>, IHeader<TreatmentRecommendedExpandableHeader.ExpandableHeaderViewHolder> {
    private var mExpanded = true
    private var mSubItems: MutableList<TreatmentSubItem>? = null

    init {
        this.setDraggable(false)
        this.setHidden(false)
        this.setExpanded(false)
        this.setSelectable(false)
    }

    override fun isExpanded(): Boolean {
        return this.mExpanded
    }

    override fun setExpanded(expanded: Boolean) {
        this.mExpanded = true
    }

    /**
     * Returning 0 marks the header as top-level in the expansion tree.
     */
    override fun getExpansionLevel(): Int {
        return 0
    }

    /**
     * Returns null, not an empty list, until the first addSubItem, so callers must handle null.
     */
    override fun getSubItems(): List<TreatmentSubItem>? {
        return this.mSubItems
    }

    /**
     * True only when at least one sub item exists.
     */
    fun hasSubItems(): Boolean {
        return this.mSubItems != null && this.mSubItems!!.size > 0
    }

    /**
     * Returns false instead of throwing when either the item or the list is null.
     */
    fun removeSubItem(item: TreatmentSubItem?): Boolean {
        return if (item == null) false else this.mSubItems?.remove(item) == true
    }

    /**
     * Out-of-range positions, such as -1 or size, return false and change nothing.
     */
    fun removeSubItem(position: Int): Boolean {
        return if (this.mSubItems != null && position >= 0 && position < this.mSubItems!!.size) {
            this.mSubItems!!.removeAt(position)
            true
        } else {
            false
        }
    }

    fun addSubItem(subItem: TreatmentSubItem) {
        if (this.mSubItems == null) {
            this.mSubItems = ArrayList()
        }

        this.mSubItems?.add(subItem)
    }

    /**
     * A position outside 0 until size appends instead; with three items, position 3 or -1 adds the
     * item as the fourth.
     */
    fun addSubItem(position: Int, subItem: TreatmentSubItem) {
        if (this.mSubItems != null && position >= 0 && position < this.mSubItems!!.size) {
            this.mSubItems!!.add(position, subItem)
        } else {
            this.addSubItem(subItem)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_treatment_recommended_header
    }

    override fun createViewHolder(
        view: View,
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>
    ): ExpandableHeaderViewHolder {
        return ExpandableHeaderViewHolder(view, adapter)
    }

    /**
     * Only the Recommendation is bound; payloads and sub items do not affect the view.
     */
    override fun bindViewHolder(
        adapter: FlexibleAdapter<IFlexible<RecyclerView.ViewHolder>>,
        holder: ExpandableHeaderViewHolder?,
        position: Int,
        payloads: List<Any>?
    ) {
        holder?.bind(item, position)
    }

    private fun getTitle(): String {
        return this.title1.toString()
    }

    private fun getSubtitle(): String {
        return this.subtitle1.toString()
    }

    private fun setSubtitle(subtitle: String) {
        this.subtitle1 = subtitle
    }

    override fun toString(): String {
        return "ExpandableHeaderItem[" + super.toString() + "//SubItems" + this.mSubItems + "]"
    }

    /**
     * Takes the full span count so the header fills a whole row in a grid.
     */
    override fun getSpanSize(spanCount: Int, position: Int): Int {
        return spanCount
    }


    /**
     * The true argument marks the holder as a sticky header in FlexibleAdapter.
     */
    class ExpandableHeaderViewHolder(view: View, adapter: FlexibleAdapter<*>) : ExpandableViewHolder(view, adapter, true) {

        init {
            // Full span makes the row cover every column of a staggered grid.
            this.setFullSpan(true)
        }

        var item : TreatmentItemView = TreatmentItemView()

        fun bind(item : Recommendation?, position: Int) {
            // Kotlin string templates print null fields as "null", and the trailing line breaks
            // pad the text view.
            itemView.findViewById<TextView>(R.id.organizationTv).text = "${item?.employeeFirstName}, \n ${item?.departmentName}\n\n"
            itemView.findViewById<TextView>(R.id.messageTv).text = item?.recomendationText
            // With an image URL, Picasso loads the photo after prefixing "http:". Without one, the
            // employee_stub drawable is set, which also replaces a photo left behind by a recycled
            // holder.
            item?.imageUrl?.let {
                Picasso.get().load("http:${item?.imageUrl}").into(itemView.findViewById<CircleImageView>(R.id.image))

            } ?: run {
                itemView.findViewById<CircleImageView>(R.id.image).setImageResource(R.drawable.employee_stub)
            }
        }


        override fun toggleExpansion() {
            super.toggleExpansion()
        }

        /**
         * Lets the library change the expansion state first, then restyles the row to match.
         */
        override fun expandView(position: Int) {
            super.expandView(position)
            expandUpdate()
        }

        /**
         * Shows the expanded look: a less-arrow icon, a coloured background and light text and
         * arrow tints.
         */
        private fun expandUpdate() {
            itemView.findViewById<ImageView>(R.id.arrowIv).setImageResource(R.drawable.outline_expand_less_white_18dp)
            itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(Color.parseColor("#639DA2"))
            itemView.findViewById<ImageView>(R.id.arrowIv).setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.MULTIPLY)
            itemView.findViewById<TextView>(R.id.counterTv).setTextColor(Color.parseColor("#FFC5DBDB"))
            itemView.findViewById<TextView>(R.id.titleTv).setTextColor(Color.parseColor("#FFFFFF"))

        }

        override fun collapseView(position: Int) {
            super.collapseView(position)
            collapsUpdate()
        }

        /**
         * Restores the collapsed look: a more-arrow icon, a white background and dark text and
         * arrow tints.
         */
        private fun collapsUpdate() {
            itemView.findViewById<ImageView>(R.id.arrowIv).setImageResource(R.drawable.outline_expand_more_white_18dp)
            itemView.findViewById<ConstraintLayout>(R.id.container).setBackgroundColor(Color.parseColor("#FFFFFF"))
            itemView.findViewById<ImageView>(R.id.arrowIv).setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.MULTIPLY)
            itemView.findViewById<TextView>(R.id.counterTv).setTextColor(Color.parseColor("#FF2B2B2B"))
            itemView.findViewById<TextView>(R.id.titleTv).setTextColor(Color.parseColor("#FF1C1C1C"))
        }


        // Clicks never expand or collapse this header

        override fun isViewExpandableOnClick(): Boolean {
            return false
        }

        override fun isViewCollapsibleOnLongClick(): Boolean {
            return false
        }

        /**
         * Clicks on this header are not passed on to the parent adapter either.
         */
        override fun shouldNotifyParentOnClick(): Boolean {
            return false
        }

    }

}
