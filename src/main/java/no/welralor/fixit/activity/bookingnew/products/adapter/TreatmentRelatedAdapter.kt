/*
 * Shows TreatmentItemView rows, each with a checkbox, name, duration, price for one employee and a
 * thumbnail, and dims rows marked disabled. The adapter-wide selectedEmployeeId picks the price
 * shown. The items list, that id and the listener are mutable properties. Three controls per row
 * call the same listener method and differ only in the isOpen flag.
 */
package no.welralor.fixit.activity.bookingnew.products.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.checkbox.MaterialCheckBox
import com.squareup.picasso.Picasso
import no.welralor.fixit.R
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.setSafeClickListener

class TreatmentRelatedAdapter(var items: List<TreatmentItemView>,
                              var selectedEmployeeId: String? = null,
                              var listener: ItemRelatedClickListener) : RecyclerView.Adapter<TreatmentRelatedAdapter.ProductHolder>() {

    class ProductHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductHolder {
        return ProductHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_item_related_treatment, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ProductHolder, position: Int) {
        val item = items[position].data
        val viewModel = items[position]

        // Alpha is set in both branches because holders are recycled. A disabled row is dimmed to
        // 0.3 but stays clickable, and the disabled flag goes to the listener instead.
        if (viewModel.isDisabled) holder.itemView.alpha = 0.3F else holder.itemView.alpha = 1F

        holder.itemView.findViewById<MaterialCheckBox>(R.id.checkbox).isChecked = viewModel.isSelected
        holder.itemView.findViewById<TextView>(R.id.titleTv).text = item.name
        holder.itemView.findViewById<TextView>(R.id.timeTv).text = DateUtil.formatMinutesAsHours(item.minutes)
        // The price uses the adapter's selectedEmployeeId, not the per-row
        // TreatmentItemView.selectedEmployeeId.
        holder.itemView.findViewById<TextView>(R.id.priceTv).text = item.getFormattedPriceByEmployeeId(selectedEmployeeId)

        // The same thumb fills both image views; without a thumb both get the placeholder.
        item.findImageMedia()?.thumb?.let {
            // Picasso's into returns Unit, so the let result is never null and the run block below
            // runs only when there is no thumb.
            Picasso.get().load(it).into(holder.itemView.findViewById<ImageView>(R.id.image))
            Picasso.get().load(it).into(holder.itemView.findViewById<ImageView>(R.id.image2))
        } ?: run {
            // Cancelling first stops a pending load from an earlier bind of this recycled holder
            // from overwriting the placeholder.
            Picasso.get().cancelRequest(holder.itemView.findViewById<ImageView>(R.id.image))
            Picasso.get().cancelRequest(holder.itemView.findViewById<ImageView>(R.id.image2))
            holder.itemView.findViewById<ImageView>(R.id.image).setImageResource(R.drawable.produkter_empty)
            holder.itemView.findViewById<ImageView>(R.id.image2).setImageResource(R.drawable.produkter_empty)
        }

        // The select button reports isOpen false, while the info button and the image below report
        // true.
        holder.itemView.findViewById<LinearLayout>(R.id.selectBtn).setSafeClickListener {
            listener.onRelatedTreatmentClick(
                    item,
                    position,
                    holder.itemView.findViewById(R.id.titleTv),
                    holder.itemView.findViewById(R.id.image),
                    false,
                    viewModel.isDisabled
            )
        }

        holder.itemView.findViewById<ImageView>(R.id.infoBnt).setSafeClickListener {
            listener.onRelatedTreatmentClick(
                    item,
                    position,
                    holder.itemView.findViewById(R.id.titleTv),
                    holder.itemView.findViewById(R.id.image),
                    true,
                    viewModel.isDisabled
            )
        }

        // Tapping the image does exactly what the info button does.
        holder.itemView.findViewById<ImageView>(R.id.image).setSafeClickListener {
            listener.onRelatedTreatmentClick(
                    item,
                    position,
                    holder.itemView.findViewById(R.id.titleTv),
                    holder.itemView.findViewById(R.id.image),
                    true,
                    viewModel.isDisabled
            )
        }
    }

    /**
     * One callback serves all three row controls; position and disabled are the values captured
     * when the row was bound.
     */
    interface ItemRelatedClickListener {
        fun onRelatedTreatmentClick(current: Treatment,
                                    position: Int,
                                    titleTv: TextView,
                                    image: ImageView,
                                    isOpen: Boolean,
                                    disabled: Boolean)
    }
}
