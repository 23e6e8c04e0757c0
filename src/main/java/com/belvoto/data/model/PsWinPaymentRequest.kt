/*
 * Request body with a PIN code and the gift card id it goes with.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

class PsWinPaymentRequest(@field:Expose var pinCode: String, @field:Expose var giftCardId: Long?)
