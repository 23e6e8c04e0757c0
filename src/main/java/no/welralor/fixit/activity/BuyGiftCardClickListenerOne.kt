/*
 * Click handler that opens GiftCardsActivity on its received tab with a source label, and returns
 * whatever GiftCardsActivity.start returns.
 */
package no.welralor.fixit.activity

import android.view.View
import no.welralor.fixit.activity.giftcard.GiftCardsActivity

internal class BuyGiftCardClickListenerOne(private val activity: MainActivity) : (View) -> Any? {
  override fun invoke(view: View): Any? {
    return GiftCardsActivity.start(
      activity,
      GiftCardsActivity.RECEIVED_TAB,
      "Buy gift card from action card"
    )
  }
}
