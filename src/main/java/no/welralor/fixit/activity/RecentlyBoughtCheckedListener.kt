/*
 * Keeps a shared list of checked recently-bought items in step with the adapter and switches
 * between two order buttons. The real button shows only while at least one item is checked;
 * otherwise the stub shows.
 */
package no.welralor.fixit.activity

import android.view.View
import android.widget.Button

import no.welralor.fixit.R
import no.welralor.fixit.modelnew.RecentlyBought
import no.welralor.fixit.util.RecentlyBoughtAdapter

class RecentlyBoughtCheckedListener(
  private val items: MutableList<RecentlyBought>,
  private val activity: MainActivity
) : RecentlyBoughtAdapter.ItemCheckedChangeListener {
  override fun onItemsChangedEvent(list: List<RecentlyBought>) {
    // The list is refilled in place rather than replaced, so every holder of the same MutableList
    // sees the new selection.
    items.clear()
    items.addAll(list)
    if (list.isNotEmpty()) {
      activity.findViewById<Button>(R.id.recentlyBoughtFeedBestillStub).visibility = View.GONE
      activity.findViewById<Button>(R.id.recentlyBoughtFeedBestill).visibility = View.VISIBLE
    } else {
      activity.findViewById<Button>(R.id.recentlyBoughtFeedBestillStub).visibility = View.VISIBLE
      activity.findViewById<Button>(R.id.recentlyBoughtFeedBestill).visibility = View.GONE
    }
  }
}
