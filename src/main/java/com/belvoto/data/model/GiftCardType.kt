/*
 * Two gift card kinds: RECEIVED and SENT.
 */
package com.belvoto.data.model

enum class GiftCardType {
    RECEIVED,
    SENT
}
