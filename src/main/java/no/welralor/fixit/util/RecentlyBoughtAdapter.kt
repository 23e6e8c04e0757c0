/*
 * Shows recently bought items as rows with a checkbox and keeps the checked items in checkedItems,
 * which outlasts view recycling. Each bind restores the checkbox from that list before it attaches
 * the handlers. Checking the box or tapping the row adds or removes the item and reports the
 * current list. An item that cannot be reserved cannot stay checked; its reserveText is shown as a
 * toast when it is not empty.
 */
package no.welralor.fixit.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_recently_bought.view.*
import no.welralor.fixit.R
import no.welralor.fixit.modelnew.RecentlyBought

class RecentlyBoughtAdapter(
    private val listener: ItemCheckedChangeListener,
    internal val items: List<RecentlyBought>
) : RecyclerView.Adapter<RecentlyBoughtAdapter.RecentlyBoughtHolder>() {

    /**
     * Holds the current selection. The listener gets this same list, not a copy, so it sees every
     * later change.
     */
    internal val checkedItems = mutableListOf<RecentlyBought>()

    class RecentlyBoughtHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    interface ItemCheckedChangeListener{
        fun onItemsChangedEvent(items: List<RecentlyBought>)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecentlyBoughtHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_recently_bought, parent, false)
        return RecentlyBoughtHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecentlyBoughtHolder, position: Int) {
        val item = items[position]

        Picasso.get()
            .load(item.imageUrl)
            .into(holder.itemView.imageView)
        holder.itemView.title.text = item.text
        // The old listener is removed first so that restoring the checked state of a reused holder
        // does not fire the previous row's handler and change checkedItems.
        holder.itemView.checkbox.setOnCheckedChangeListener(null)
        holder.itemView.checkbox.isChecked = checkedItems.contains(item)

        holder.itemView.checkbox.setOnCheckedChangeListener { button, isChecked ->
            if (isChecked && !item.isCanReserve) {
                if (item.reserveText.isNotEmpty()) {
                    Toast.makeText(holder.itemView.context, item.reserveText, Toast.LENGTH_SHORT)
                        .show()
                }
                // Setting the box back to false runs this listener again with isChecked false.
                // Removing the item then does nothing, because it was never added.
                holder.itemView.checkbox.isChecked = false
            } else if (isChecked) checkedItems.add(items[position])
            else checkedItems.remove(items[position])
            listener.onItemsChangedEvent(checkedItems)
        }
        holder.itemView.setSafeClickListener{
            // Toggling the checkbox already runs the checked-change listener above
            holder.itemView.checkbox.isChecked = !holder.itemView.checkbox.isChecked
            if (holder.itemView.checkbox.isChecked && !item.isCanReserve) {
                if (item.reserveText.isNotEmpty()) {
                    Toast.makeText(holder.itemView.context, item.reserveText, Toast.LENGTH_SHORT)
                        .show()
                }
                holder.itemView.checkbox.isChecked = false
            } else if (holder.itemView.checkbox.isChecked) {
                // The contains check is needed because the toggle above has already added the item
                // through the checkbox listener. Without it, the list would hold the item twice.
                if (!checkedItems.contains(items[position])) checkedItems.add(items[position])
            } else checkedItems.remove(items[position])
            listener.onItemsChangedEvent(checkedItems)
        }
    }
}
