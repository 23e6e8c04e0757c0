/*
 * Callbacks that GiftCardService fires for store taps, for a validated offer when buy is pressed,
 * and for errors. Valid-offer and error calls carry the layout's current offer id.
 */
package com.belvoto.controllers

import com.belvoto.data.model.GiftCardOfferEntity
import com.belvoto.data.model.MerchantInfoEntity

interface GiftCardListener {
    fun onMoreStoreClick(merchantInfo: MerchantInfoEntity?)

    fun onStoreClick(merchantInfo: MerchantInfoEntity?)

    fun onConfigResult(giftCardOfferBean: GiftCardOfferEntity?, offerId: Long?)

    fun onConfigError(giftCardOfferBean: GiftCardOfferEntity?, offerId: Long?, error: String)
}
