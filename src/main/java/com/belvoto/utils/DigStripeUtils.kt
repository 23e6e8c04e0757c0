/*
 * Builds Stripe payment sources for buying a gift card with 3D Secure. A caller first sets the
 * target gift card and save flag, optionally a listener, then calls makeThreeDRequest, which
 * blocks on two synchronous Stripe network requests. A card source is created first; only if its
 * card reports 3D Secure as required or optional is a second 3D Secure source built from it. That
 * second source carries the gift card id, save flag, amount, currency and a return URL. The result
 * wraps it, or null when not eligible, together with the eligibility flag.
 */
package com.belvoto.utils

import android.content.Context
import com.belvoto.BelvoTo
import com.belvoto.R
import com.belvoto.controllers.GiftCardPaymentService
import com.belvoto.data.model.GiftCardEntity
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.Source
import com.stripe.android.model.SourceParams
import com.stripe.android.model.SourceTypeModel

class DigStripeUtils(
    internal var context: Context,
    var publishableKey: String = "YOUR_STRIPE_PUBLISHABLE_KEY"
) {
    interface CallbackListener {
        fun onError(error: String)
    }

    private val stripe: Stripe
    var giftcardToPurchase: GiftCardEntity? = null

    internal var callbackListener: CallbackListener? = null
    private var isSaveCard: Boolean = false

    init {
        stripe = Stripe(context, publishableKey)
    }

    @Throws(Exception::class)
    fun makeThreeDRequest(cardSourceParams: SourceParams): GiftCardPaymentService.SourceWrapper {
        val cardSource = stripe.createSourceSynchronous(cardSourceParams)
        var threeDSecureSource : Source? = null

        if (cardSource != null && isThreeDSecureEligible(cardSource)) {
            threeDSecureSource = makeThreeDSecureRequest(cardSource)
            println(threeDSecureSource)
        } else  {
            // Reached when the card source is null or not eligible; with no listener set, nothing
            // is reported.
            callbackListener?.onError(context.getString(R.string.please_use_three_d_secure_card))
        }

        // Eligibility is checked again on the card source, giving false when it is null.
        return GiftCardPaymentService.SourceWrapper(threeDSecureSource, isThreeDSecureEligible(cardSource))
    }

    private fun isThreeDSecureEligible(source: Source?): Boolean {
        // The safe cast yields null for non-card sources, making both comparisons below false.
        val sourceCard = (source?.sourceTypeModel as? SourceTypeModel.Card)

        return SourceTypeModel.Card.ThreeDSecureStatus.Required ==
                sourceCard?.threeDSecureStatus  ||
                SourceTypeModel.Card.ThreeDSecureStatus.Optional ==
                sourceCard?.threeDSecureStatus
    }

    @Throws(Exception::class)
    private fun makeThreeDSecureRequest(cardSource: Source?): Source? {
        val threeDSecureParams = buildThreeDSecureParams(cardSource)
        return stripe.createSourceSynchronous(threeDSecureParams)
    }

    private fun buildThreeDSecureParams(cardSource: Source?): SourceParams {
        var metadaMap : MutableMap<String, String> = HashMap()
        // A missing id is stored as the text "null".
        metadaMap["giftCardId"] = giftcardToPurchase?.id.toString()
        metadaMap["save"] = isSaveCard.toString()

        val threeDSecureParams = SourceParams.createThreeDSecureParams(
            giftcardToPurchase!!.priceToPay.toLong() * 100,
            giftcardToPurchase!!.currencyCode.toString(),
            "${RETURN_SCHEMA}${RETURN_HOST_ASYNC}",
            cardSource!!.id ?: ""
        )
        threeDSecureParams.metadata = metadaMap
        // After this block apiParameterMap also holds statement_descriptor.
        if (threeDSecureParams.apiParameterMap != null) {
            // The parameters are copied into a mutable map so a key can be added before assigning
            // them back.
            val apiParameters = threeDSecureParams.apiParameterMap?.toMutableMap()
            apiParameters?.put("statement_descriptor", BelvoTo.statmentDescriptor)

            if (apiParameters != null) {
                threeDSecureParams.apiParameterMap = apiParameters
            }
        }

        return threeDSecureParams
    }

    fun setSaveCard(b: Boolean) {
        isSaveCard = b
    }

    fun setGiftCardTarget(targetGiftCardToCharge: GiftCardEntity?) {
        giftcardToPurchase = targetGiftCardToCharge
    }

    fun createToken(card: Card) {

    }

    fun setListener(callbackListener: CallbackListener) {
        this.callbackListener = callbackListener
    }

    companion object {
        private val RETURN_SCHEMA = "diggecard://"
        /**
         * Built once, when the companion object is initialized, so the licensee name is read only
         * at that moment.
         */
        private val RETURN_HOST_ASYNC = "async?redirect_merchant_name=" + BelvoTo.licenseeName
    }

}
