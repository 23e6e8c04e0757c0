/*
 * Callback through which DaysAdapter reports a tapped day, its holder and its position.
 */
package no.welralor.fixit.activity.bookingnew.time.adapters

interface DaystripListener {

    fun onDayClicked(data: DateView, holder: ViewHolderDay?, position: Int)

}
