/*
 * Giveaway states: ACTIVE, CANCELED or FINISHED.
 */
package com.belvoto.data.model

enum class GiveAwayStatus {
    ACTIVE,
    CANCELED,
    FINISHED
}
