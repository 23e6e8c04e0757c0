/*
 * Click handler for the book button on the recently-bought feed. It sends a booking analytics
 * event, then passes the activity and the RecentlyBought list it was built with to
 * BookingFlowNavigator to start booking from those earlier purchases.
 */
package no.welralor.fixit.activity

import android.view.View

import androidx.appcompat.app.AppCompatActivity

import no.welralor.fixit.activity.bookingnew.delegation.BookingFlowNavigator
import no.welralor.fixit.modelnew.RecentlyBought
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.analytics

internal class BookRecentlyBoughtClickListener(private val activity: MainActivity, private val items: List<RecentlyBought>) :
  (View) -> Unit {
  override fun invoke(view: View) {
    analytics.send(ActionAnalyticType.booking_home_previouslyBought_book, "Booking from earlier purchase")
    BookingFlowNavigator.navigateFromtRecentlyBoughtFeed(activity as AppCompatActivity, items)
  }
}
