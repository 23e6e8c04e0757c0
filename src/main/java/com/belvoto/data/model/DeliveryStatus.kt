/*
 * Two delivery states with a parser from text.
 */
package com.belvoto.data.model

enum class DeliveryStatus {
    OPENED,
    DELIVERED;

    companion object {
        fun fromString(str: String?): DeliveryStatus? {
            // Null or empty text yields null; any other text must match a constant name exactly,
            // or valueOf throws.
            if (str != null && !str.isEmpty()) {
                return DeliveryStatus.valueOf(str)
            }

            return null
        }
    }
}
