/*
 * Routes a tap on an action feed card by its item type: gift card types open the gift cards screen
 * on a tab, custom items open a link or go through app routing, and any other type does nothing.
 */
package no.welralor.fixit.activity

import android.content.Intent
import android.net.Uri
import no.welralor.fixit.activity.giftcard.GiftCardsActivity
import no.welralor.fixit.modelnew.Action
import no.welralor.fixit.modelnew.BaseModel
import no.welralor.fixit.util.ActionFeedAdapter

internal class ActionItemClickListener(private val mainActivity: MainActivity, private val actions: List<Action>) : ActionFeedAdapter.ItemClickListener {

    override fun onItemClick(item: Action, position: Int) {
        when (item.itemType) {
            Action.ActionItemType.BUY_GIFTCARD -> GiftCardsActivity.start(mainActivity, GiftCardsActivity.Companion.BUY_TAB, "Buy gift card from action card")
            Action.ActionItemType.GIFTCARD_BALANCE -> GiftCardsActivity.start(mainActivity, GiftCardsActivity.Companion.RECEIVED_TAB, "")
            // Only an actionType of 2 sends rawActionUrl to an ACTION_VIEW intent; any other value
            // routes actionUrl inside the app.
            Action.ActionItemType.CUSTOM -> if (item.actionType == 2) {
                val webIntent = Intent(Intent.ACTION_VIEW,
                        Uri.parse(item.rawActionUrl))
                mainActivity.startActivity(webIntent)
            } else {
                // The parameter is read from the constructor's list at the tapped position, not
                // from item, so that list must match the adapter's order.
                BaseModel.AppUrl.startRouting(mainActivity, item.actionUrl, actions[position].actionParameter, mainActivity.mFavoriteSite)
            }
            else -> {
            }
        }
    }
}
