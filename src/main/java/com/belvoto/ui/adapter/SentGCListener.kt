/*
 * Callbacks from gift card lists for buying an offer, using a card and opening a card.
 */
package com.belvoto.ui.adapter

import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity

interface SentGCListener {
    fun onBuyCardClick(card: GiftCardOfferEntity)
    fun onUseCardClick(card: GiftCardEntity)
    fun onCardViewed()
}
