/*
 * Extends the appointment list adapter so that some rows can be clicked: treatments with a
 * description, every shop item, and the row whose object is the string "comment".
 */
package no.welralor.fixit.activity.bookingnew.summary

import android.text.TextUtils
import no.welralor.fixit.network.entity.Appointment
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.ShopItem
import no.welralor.fixit.network.entity.Treatment

class BookingSummaryItemAdapter(private val activity: BookingSummaryActivity, private val booking: Booking?, list: ArrayList<Appointment.Item>) : AppointmentItemListNewAdapter(activity, list) {

    override fun isEnabled(position: Int): Boolean {
        val item = getItem(position)
        return if (item!!.`object` is Treatment) {
            // The site's showPrice flag, which is true when the booking or site is null, chooses
            // the description form; an empty description leaves the row disabled.
            !TextUtils.isEmpty((item.`object` as Treatment).getDescriptionWithPrice(booking?.site?.showPrice ?: true))
        } else if (item.`object` is ShopItem) {
            true
        } else item.`object` is String && item.`object` == "comment"
    }

    override fun areAllItemsEnabled(): Boolean {
        return false
    }
}
