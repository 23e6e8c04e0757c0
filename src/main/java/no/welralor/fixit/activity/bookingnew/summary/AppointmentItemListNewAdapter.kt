/*
 * Renders appointment line items as list rows: a header, footer or item layout is chosen from each
 * item's type, and its views are looked up once and cached in a ViewHolder kept in the row's tag.
 * Binding builds the row text from the item's name and amount, puts the formatted price in the
 * sub-text view, and shows a struck-through old price when the normal price is higher. The history
 * flag and the item's own flags then adjust the text, and any price or sub-text view left empty is
 * hidden. The LayoutInflater lives in the companion object, so all instances share it.
 */
package no.welralor.fixit.activity.bookingnew.summary

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import java.math.BigDecimal
import no.welralor.fixit.R
import no.welralor.fixit.network.entity.Appointment
import no.welralor.fixit.util.NumberUtil

@SuppressLint("SetTextI18n")
open class AppointmentItemListNewAdapter(context: Context, objects: List<Appointment.Item>) :
    ArrayAdapter<Appointment.Item>(context, R.layout.appointment_detail_list_new_item, R.id.list_item_main_text, objects) {
    var stretchLastItem: Boolean = false
    /**
     * When true, bonus withdrawal rows get an extra bonus line; when false, the isT and isTP rows
     * get minutes or a piece count instead.
     */
    var isHistory: Boolean = false

    init {
        // This writes to the shared companion field, so each new adapter replaces the inflater for
        // every existing instance with one from its own context.
        inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val item = getItem(position)
        var holder: ViewHolder
        // A row is reused only if its tag holds a ViewHolder; otherwise a layout matching the item
        // type is inflated, and getItemViewType keeps recycled rows on the same layout.
        if (convertView == null || convertView.tag == null || convertView.tag !is ViewHolder) {
            if (item!!.type === Appointment.Item.TYPE_HEADER)
                convertView = inflater!!.inflate(R.layout.appointment_detail_list_new_header, parent, false)
            else if (item.type === Appointment.Item.TYPE_FOOTER || item.type === Appointment.Item.TYPE_FOOTER_GROUPED)
                convertView = inflater!!.inflate(R.layout.appointment_detail_list_new_footer, parent, false)
            else
                convertView = inflater!!.inflate(R.layout.appointment_detail_list_new_item, parent, false)

            holder = ViewHolder()
            holder.name = convertView!!.findViewById<View>(R.id.list_item_main_text) as TextView
            holder.time = convertView.findViewById<View>(R.id.list_item_sub_text) as TextView
            holder.currency = convertView.findViewById<View>(R.id.list_item_currency_text) as TextView
            // Not every layout has an old price view
            holder.oldPriceTv = convertView.findViewById<View>(R.id.oldPrice) as? TextView
            holder.infoIcon = convertView.findViewById<View>(R.id.list_item_infobutton) as ImageView
            holder.separator = convertView.findViewById<View>(R.id.list_item_separator)
            convertView.tag = holder
        } else
            holder = convertView.tag as ViewHolder

        val discountColor = ContextCompat.getColor(context, R.color.DiscountBackground)

        val name = holder.name as TextView
        val time = holder.time
        val price = holder.currency as TextView
        name.setCompoundDrawables(null, null, null, null)
        // Restores sub-text visibility for non-header rows, because binding a recycled row may
        // have hidden it at the end of getView.
        if (item == null || !item.isHeader)
            if (time != null)
                time.visibility = View.VISIBLE
        price.visibility = View.VISIBLE

        var indent = ""
        // Grouped rows get a three-space indent, which lines up the bonus line added for history
        // rows.
        if (item!!.type === Appointment.Item.TYPE_FOOTER_GROUPED || item.type === Appointment.Item.TYPE_ITEM_GROUPED) {
            name.setLines(2)
            indent = "   "
        }

        val amount = item.amount
        // A null price counts as zero, so the comparison below still works; for example, a null
        // price with normal price 200 shows 200 as the old price.
        val totalPrice = if (item.price != null) item.price else BigDecimal(0)
        val normalPrice = if (item.normalPrice != null) item.normalPrice else BigDecimal(0)
        val currency = "kr"
        var itemText = item.name
        var priceText = ""
        if (item.price != null) {
            // For example, amount 3 and name "Wash" gives "3 Wash"; donations and single items
            // keep the plain name.
            if (!item.isDonation && amount > 1) {
                itemText = amount.toString() + " " + itemText
            }
            priceText = if (item.price != null) NumberUtil.getFormattedCurrency(totalPrice!!, true, false) else ""
        }

        var oldPriceText = ""
        // The old price appears only when the normal price is strictly greater: normal 500 with
        // price 400 shows it, while equal prices show nothing.
        if (normalPrice!!.compareTo(totalPrice!!) > 0) {
            oldPriceText = NumberUtil.getFormattedCurrency(normalPrice, true, false)
        }

        name.text = itemText
        val oldPriceTv = holder.oldPriceTv
        if (oldPriceText != null && oldPriceText.length > 0) {
            oldPriceTv?.visibility = View.VISIBLE
            // ORs in the strike-through flag so the row's other paint flags are kept.
            oldPriceTv?.paintFlags = oldPriceTv!!.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
            oldPriceTv?.text = oldPriceText
            if (time != null) {
                time.setTextColor(discountColor)
            }
        } else {
			oldPriceTv?.visibility = View.GONE
            if (time != null) {
                time.setTextColor(Color.parseColor("#FF212324"))
            }
        }

        // The sub-text view holds the price, not a time; header rows keep whatever the layout
        // gives them.
        if ((priceText != null && priceText.length > 0) && !item.isHeader && time != null)
            time.text = priceText

        if (isHistory) {
            if (item.isBonusWithdrawal) {
                name.text = itemText + "\n" + indent + "(bonusuttak: " + item.bonusUsed + "p)"
                // The leading " \n" moves price and currency down to the second line, beside the
                // bonus text.
                time!!.text = " \n" + priceText
                price.text = " \n" + currency
            }
        } else {
            if (item.isT) {
                price.visibility = View.VISIBLE
                price.text = item.formattedMinutes
                if (time != null)
                    // Adds "fra " before the price only when the price is above zero.
                    time.text = (if (totalPrice.compareTo(BigDecimal(0)) > 0) "fra " else "") + priceText
            } else if (item.isTP) {
                price.text = amount.toString() + " stk"
            }
        }

        if (name.text != null) {
            // The line count is reset from the final text, because recycled rows may carry an
            // earlier setLines value.
            name.setLines(if (name.text.toString().contains("\n")) 2 else 1)
        }

        // Empty views are hidden so they take no space; a later bind makes them visible again.
        if (TextUtils.isEmpty(price.text))
            price.visibility = View.GONE
        if (TextUtils.isEmpty(time!!.text))
            time.visibility = View.GONE

        return convertView
    }

    override fun getViewTypeCount(): Int {
        // getItemViewType returns the item's type directly, so every type value must lie in 0 to 4
        // for ListView recycling.
        return 5
    }

    override fun getItemViewType(position: Int): Int {
        val c = getItem(position)
        return c!!.type
    }

    /**
     * No row is clickable here; subclasses enable rows one by one.
     */
    override fun isEnabled(position: Int): Boolean {
        return false
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }

    /**
     * Filled once per inflated row, so later binds skip findViewById; oldPriceTv stays null in
     * layouts without that view.
     */
    class ViewHolder {
        var name: TextView? = null
        var time: TextView? = null
        var currency: TextView? = null
        var oldPriceTv: TextView? = null
        var infoIcon: ImageView ? = null
        var separator: View? = null
    }

    companion object {
        protected var inflater: LayoutInflater? = null
    }
}
