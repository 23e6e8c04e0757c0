/*
 * Scanned gift card details, sortable by expiration date; only mediaResource carries @Expose.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

import java.util.Date

class GiftCardScanned : Comparable<GiftCardScanned> {
    var note: String? = null
    var shopName: String? = null
    var giftcardValue: Double = 0.toDouble()
    var giftSender: String? = null
    var expirationDate: Date? = null
    var reminderDate: Date? = null

    @Expose
    var mediaResource: MediaResource? = null

    /**
     * Sorts ascending by expiration time; both cards need a non-null expirationDate, or !! throws.
     */
    override fun compareTo(another: GiftCardScanned): Int {
        return expirationDate!!.time.compareTo(another.expirationDate!!.time)
    }
}
