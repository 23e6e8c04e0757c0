/*
 * Request body naming a gift card and a saved card by their ids.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

class PayWithSavedCardRequest(@field:Expose var giftcardId: Long?, @field:Expose var cardId: Int?)
