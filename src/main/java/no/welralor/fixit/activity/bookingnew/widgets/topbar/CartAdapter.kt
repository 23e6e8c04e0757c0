/*
 * Shows the treatments in a booking cart as RecyclerView rows, one row per TreatmentSubItemData.
 * Whether a listener is given decides both the row layout and whether each row's remove button is
 * visible, so a null listener gives a read-only list.
 */
package no.welralor.fixit.activity.bookingnew.widgets.topbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import kotlinx.android.synthetic.main.list_item_treatment_cart.view.*
import no.welralor.fixit.R
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentItemListener
import no.welralor.fixit.activity.bookingnew.treatments.adapters.TreatmentSubItemData
import no.welralor.fixit.activity.bookingnew.treatments.adapters.ViewHolderEmployee
import no.welralor.fixit.network.entity.Treatment
import no.welralor.fixit.util.DateUtil
import no.welralor.fixit.util.setSafeClickListener

class CartAdapter(
    var items: List<TreatmentSubItemData>?,
    val listener: TreatmentItemListener?,
    val context: Context) : RecyclerView.Adapter<ViewHolderEmployee>() {

    /**
     * A null list shows as empty instead of failing.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolderEmployee {
        val v = LayoutInflater.from(context).inflate(
            if (listener != null) R.layout.list_item_treatment_cart else R.layout.list_item_treatment_in_cart,
            parent,
            false
        )
        return ViewHolderEmployee(v)
    }

    override fun onBindViewHolder(holder: ViewHolderEmployee, position: Int) {


        val data = items?.get(position)

        val treatment = data?.data

        holder.itemView.apply {
            // The click reports the position captured at bind time; a missing treatment is sent as
            // a default-constructed Treatment so the listener is never handed null.
            removeBtn?.setSafeClickListener {
                listener?.onTreatmentClick(treatment ?: Treatment(), position, holder.itemView, null)
            }

            name?.text = treatment?.name
            // A missing treatment or minutes value is formatted as 0 minutes.
            time?.text = DateUtil.formatMinutesAsHours(treatment?.minutes ?: 0)
            // The price depends on the employee selected for this row, not on the treatment alone.
            price?.text = data?.data?.getFormattedPriceByEmployeeId(data.selectedEmployeeId)

            // INVISIBLE rather than GONE keeps the button's space, so rows line up the same in
            // both modes.
            removeBtn.visibility = if (listener != null) View.VISIBLE else View.INVISIBLE

        }
    }
}
