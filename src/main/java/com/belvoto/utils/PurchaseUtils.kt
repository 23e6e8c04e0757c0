/*
 * Validates purchase form input and assembles a PurchaseGiftCard from it. Each field is checked on
 * its own, and failures are gathered into one map from field key to localized message. A
 * ClientValidationException carrying that map is thrown only after every check has run, so one
 * call reports all problems at once.
 */
package com.belvoto.utils

import com.belvoto.R
import com.belvoto.data.model.Contact
import com.belvoto.data.model.PurchaseGiftCard
import com.belvoto.data.model.ResourceType
import com.belvoto.data.model.TimeDate
import com.belvoto.evol.diggecard.ClientValidationException
import com.belvoto.evol.diggecard.StringUtils

class PurchaseUtils(internal var mStringUtils: StringUtils) {
    @Throws(ClientValidationException::class)
    fun buildPurchaseGiftCard(giftCardId: Long?,
                              contact: Contact?,
                              amountStr: String,
                              message: String,
                              resourceType: ResourceType?,
                              timeDate: TimeDate?): PurchaseGiftCard {

        // Keyed by field name, with one entry per failing check.
        val clientErrors = hashMapOf<String, String>()

        val purchaseGiftCard = PurchaseGiftCard()
        purchaseGiftCard.resourceType = resourceType


        //Check if amount is not null
        val amount = PriceHelper.getPrice(amountStr)
        // Uses the locale-free parser, so "" or "12,5" yield null and an amount error, while
        // "12.5" passes.
        if (amount != null) {
            purchaseGiftCard.valueInitial = amount
        } else clientErrors["amount"] = mStringUtils.getString(R.string.activity_purchase_validation_amount)

        //Check if giftCardId is not null
        if(giftCardId != null) {
            purchaseGiftCard.giftCardOfferId = giftCardId
        } else clientErrors["giftCardId"] = mStringUtils.getString(R.string.activity_purchase_validation_giftcard)

        //Check if the receiver has a phone number
        if (contact != null && contact.phoneNumber != null && contact.phoneNumber!!.isNotEmpty()) {
            purchaseGiftCard.phoneNumberFullReceiver = contact.phoneNumber
            purchaseGiftCard.nameReceiver = contact.displayName
        } else clientErrors["phoneNumberReceiver"] = mStringUtils.getString(R.string.activity_purchase_validation_receiver_phonenumber)

        purchaseGiftCard.messageToReceiver = message
        //Check see if both date and time is known

        if (timeDate != null) {
            if (!timeDate.isDateAndTimeNull()) {
                // Date without time flags time, and time without date flags date. With both set,
                // or with neither (the outer else), asDate becomes the delivery time. A null
                // timeDate leaves deliverAtTime unset.
                if (timeDate.hasDate() && !timeDate.hasTime()) {
                    clientErrors["time"] = mStringUtils.getString(R.string.activity_purchase_validation_time)
                } else if (!timeDate.hasDate() && timeDate.hasTime()) {
                    clientErrors["date"] = mStringUtils.getString(R.string.activity_purchase_validation_date)
                } else purchaseGiftCard.deliverAtTime = timeDate.asDate
            } else purchaseGiftCard.deliverAtTime = timeDate.asDate
        }
        // The partly filled object is discarded when any error was recorded.
        if (!clientErrors.isEmpty()) throw ClientValidationException(clientErrors)

        return purchaseGiftCard
    }
}
