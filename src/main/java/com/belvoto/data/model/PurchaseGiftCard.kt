/*
 * Collects a gift card order: the chosen offer, receiver name and phone, message, initial value,
 * delivery time and media type. Every field defaults to null, so an order can be created empty and
 * filled in step by step. Being a data class, it also provides copy and value equality.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose
import java.io.Serializable
import java.util.Date

data class PurchaseGiftCard(
    @Expose(serialize = true, deserialize = true) var giftCardOfferId: Long? = null,
    @Expose(serialize = true, deserialize = true) var nameReceiver: String? = null,
    @Expose(serialize = true, deserialize = true) var phoneNumberFullReceiver: String? = null,
    @Expose(serialize = true, deserialize = true) var messageToReceiver: String? = null,
    @Expose(serialize = true, deserialize = true) var valueInitial: Double? = null,
    @Expose(serialize = true, deserialize = true) var deliverAtTime: Date? = null,
    @Expose(serialize = true, deserialize = true) var resourceType: ResourceType? = null
) : Serializable
