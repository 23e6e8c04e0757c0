/*
 * Response with a required id, client secret and status, plus a gift card that may be null.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class StripeSecretResponse(

       @Expose val id: String,
       @Expose val clientSecret: String,
       @Expose val status: String,
       @Expose val giftCard: GiftCardEntity?) : Serializable {
}
