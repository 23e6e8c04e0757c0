/*
 * Pairs a merchant id with a card count, with data-class equality.
 */
package com.belvoto.data.model

import java.io.Serializable

data class MerchCounter(var merchantId: String?, var cardsCount: Int) : Serializable
