/*
 * Immutable request of gift card and buyer fields, each defaulting to null, so callers pass only
 * what they have.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose
import java.io.Serializable

data class StripeSecretReq(
        @Expose val giftCardId: String? = null,
        @Expose val giftCardHash: String? = null,
        @Expose val email: String? = null,
        @Expose val firstName: String? = null,
        @Expose val lastName: String? = null
) : Serializable
