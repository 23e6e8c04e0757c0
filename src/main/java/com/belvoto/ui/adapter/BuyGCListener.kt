/*
 * Callback that a list of gift card offers invokes when one is picked for purchase.
 */
package com.belvoto.ui.adapter

import com.belvoto.data.model.GiftCardOfferEntity

interface BuyGCListener {
    fun onBuyCardClick(card: GiftCardOfferEntity)
}
