/*
 * Holds one gift card's data as a serializable model whose constructor fields carry Gson's
 * @Expose, so a Gson built to honour that annotation reads and writes them. The body properties
 * lack @Expose and stay out of such JSON. Being outside the constructor, they are also left out of
 * the data class's equals, hashCode and copy. Two nested comparators order lists of cards by
 * delivery and expiry or by creation time.
 */
package com.belvoto.data.model

import android.os.Build
import com.google.gson.annotations.Expose
import java.io.Serializable
import java.util.Comparator
import java.util.Date

data class GiftCardEntity(

    @field:Expose
    var id: Long = 0L,

    @field:Expose
    var remoteId: Long = 0L,

    @field:Expose
    var giftCardOfferId: Long = 0L,

    @field:Expose
    var giftCardHash: String? = null,

    @field:Expose
    var merchantName: String? = null,

    @field:Expose
    var giftCardOfferName: String? = null,

    @field:Expose
    var valueRemains: Double = 0.0,

    @field:Expose
    var valueInitial: Double = 0.0,

    @field:Expose
    var giftCardStatus: GiftCardStatus? = null,

    @field:Expose
    var deliveryStatus: DeliveryStatus? = null,

    @field:Expose
    var phoneNumberFullReceiver: String? = null,

    @field:Expose
    var receiverUserId: Long? = null,

    @field:Expose
    var nameReceiver: String? = null,

    @field:Expose
    var deliverAtTime: Date? = null,

    @field:Expose
    var currencyCode: DigCurrency? = null,

    @field:Expose
    var priceToPay: Double = 0.0,

    @field:Expose
    var deliveryFee: Double = 0.0,

    @field:Expose
    var resourceType: ResourceType? = null,

    @field:Expose
    var mediaResourceFee: Double = 0.0,

    @field:Expose
    var cardGivenByUserId: Long? = null,

    @field:Expose
    var usage: Usage? = null,

    @field:Expose
    var cardGivenByUserName: String? = null,

    @field:Expose
    var messageToReceiver: String? = null,

    @field:Expose
    var giftCardResourceUrl: String? = null,

    @field:Expose
    var mediaResource: MediaResource? = null,

    @field:Expose
    var giveaway: Giveaway? = null,

    @field:Expose
    var createdTime: Date? = null,

    @field:Expose
    var usedTime: Date? = null,

    @field:Expose
    var statusChangedTime: Date? = null,

    @field:Expose
    var validUntilTime: Date? = null,

    @field:Expose
    var totalProductFee: Double = 0.0
): Serializable {

    // Like isHeader, isBackSide and type below, this is display state set after construction and
    // reset to its default by copy().
    var sortOrder: Int = 0

    var isHeader: Boolean = false

    var isBackSide: Boolean = false

    var type: GiftCardType? = null

    // Any nonzero count, including a negative one, gives true; a missing giveaway gives false.
    fun hasValidGiveaway(): Boolean {
        return giveaway?.let {
            0 != it.numberOfGiveawaysLeft
        } ?: false
    }

    class ExpirationComparator : Comparator<GiftCardEntity> {
        override fun compare(card: GiftCardEntity, otherCard: GiftCardEntity): Int {

            // A DELIVERED card sorts ahead of one that is not, and two DELIVERED cards compare
            // as equal, without looking at expiry.
            return if (card.deliveryStatus == DeliveryStatus.DELIVERED) {
                if (otherCard.deliveryStatus == DeliveryStatus.DELIVERED) 0 else -1
            } else if (otherCard.deliveryStatus == DeliveryStatus.DELIVERED) {
                1
            } else {
                // Only reached when neither card is DELIVERED, so the earlier validUntilTime sorts
                // first. A null validUntilTime throws NullPointerException. Below KitKat every
                // pair returns 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    card.validUntilTime!!.compareTo(otherCard.validUntilTime!!)
                } else {
                    1
                }
            }
        }
    }

    class CreatedComparator : Comparator<GiftCardEntity> {
        /**
         * Orders oldest createdTime first. A null createdTime throws NullPointerException. Below
         * KitKat every pair returns 1, whatever the order of the arguments.
         */
        override fun compare(lhs: GiftCardEntity, rhs: GiftCardEntity): Int {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                lhs.createdTime!!.compareTo(rhs.createdTime!!)
            } else {
                1
            }
        }
    }

    companion object {

        val URI_PATH_DELIVERED = "delivered"
    }
}
