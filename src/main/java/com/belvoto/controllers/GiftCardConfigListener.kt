/*
 * Callbacks for a gift card configuration screen. They report store taps with merchant info and a
 * configuration error with its message. They also report a purchase result carrying the card,
 * media, offer and purchase, and any of these may be null.
 */
package com.belvoto.controllers

import com.belvoto.data.model.GiftCardEntity
import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.Media
import com.belvoto.data.model.MerchantInfoEntity
import com.belvoto.data.model.PurchaseGiftCard

interface GiftCardConfigListener {
    fun onMoreStoreClick(merchantInfo: MerchantInfoEntity?)

    fun onStoreClick(merchantInfo: MerchantInfoEntity?)

    fun onConfigError(giftCardOfferBean: GiftCardOfferEntity?, error: String?)

    fun onPurchaseResult(giftCardEntity: GiftCardEntity?, media: Media?, giftCardOfferEntity: GiftCardOfferEntity?, mPurchaseGiftCard: PurchaseGiftCard?)
}
