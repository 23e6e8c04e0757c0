/*
 * Gift card lifecycle states, parsed from strings via fromString.
 */
package com.belvoto.data.model

enum class GiftCardStatus {
    VALID,
    USED,
    PENDING,
    PAYMENT_FAILED,
    CANCELED;


    companion object {

        /**
         * Null or empty input yields null; an unknown name makes valueOf throw
         * IllegalArgumentException.
         */
        fun fromString(str: String?): GiftCardStatus? {
            return if (str.isNullOrEmpty()) {
                null
            } else GiftCardStatus.valueOf(str)
        }
    }
}
