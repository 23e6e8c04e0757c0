/*
 * Groups sent, received and scanned gift cards. Each list starts empty, so one that is never
 * assigned reads as empty rather than null.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

class MyGiftCards {

    @Expose
    val giftCardsSent: List<GiftCardEntity> = ArrayList()

    @Expose
    val giftCardsReceived: List<GiftCardEntity> = ArrayList()

    @Expose
    val giftCardsScanned: List<GiftCardScanned> = ArrayList()
}
