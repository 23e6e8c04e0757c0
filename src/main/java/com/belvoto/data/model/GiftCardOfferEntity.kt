/*
 * Serializable, Gson-mapped gift card offer record carrying merchant, pricing, validity range,
 * timing and display fields. Most fields carry @Expose, but the two that hold nested offers do
 * not. A Gson instance built to exclude unannotated fields therefore leaves them out of JSON,
 * while Java serialization still keeps them.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

import java.io.Serializable

open class GiftCardOfferEntity : Serializable {
    @Expose
    var availableForPurchaseTime: Long? = null

    @Expose
    var id: Long = 0

    @Expose
    var merchantId: Long? = null

    @Expose
    var rangeStart: Long = 0

    @Expose
    var rangeEnd: Long = 0

    @Expose
    var createdTime: Long = 0

    @Expose
    var modifiedTime: String? = null

    @Expose
    var usage: Usage? = null

    @Expose
    var description: String? = null

    @Expose
    var price: Double? = null

    @Expose
    var value: Double? = null

    @Expose
    var currency: String? = null

    @Expose
    var defaultPrice: Double? = null

    var giftCardOffer: GiftCardOfferEntity? = null

    /**
     * Starts at 365 unless deserialization or code sets another value.
     */
    @Expose
    var numberOfDaysCardIsValidFromPurchaseTime: Long = 365

    @Expose
    var deliveryFee: Long = 0

    @Expose
    var priceLocked: Boolean? = null

    @Expose
    var urlLogo: String? = null

    @Expose
    var urlGiftcardResource: String? = null

    @Expose
    var sectionId: Long? = null

    @Expose
    var subSectionId: Int? = null

    @Expose
    var merchantName: String? = null

    @Expose
    var name: String? = null

    @Expose
    var giftCardOfferId: Long = 0

    @Expose
    var expireForPurchaseTime: Long? = null

    @Expose
    var itemType: String? = null

    @Expose
    var itemId: Long = 0

    /**
     * Starts empty rather than null, so callers can iterate it without a null check.
     */
    var nominations: List<GiftCardOfferEntity> = ArrayList()
}
