/*
 * Six currencies, named by their three-letter ISO 4217 codes.
 */
package com.belvoto.data.model

enum class DigCurrency {
    NOK,
    USD,
    EUR,
    GBP,
    SEK,
    DKK
}
