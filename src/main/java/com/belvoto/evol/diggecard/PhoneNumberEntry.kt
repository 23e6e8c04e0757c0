package com.belvoto.evol.diggecard

/**
 * One phone number of a contact. Equality and hash use only the number, so the same number stored
 * twice counts once in a set.
 */
class PhoneNumberEntry {
    var id: Int = 0
    var name: String? = null
    var number: String? = null
    var type: String? = null

    override fun equals(other: Any?): Boolean {
        if (other !is PhoneNumberEntry) {
            return false
        }
        return other.number == number
    }

    override fun hashCode(): Int {
        return number?.hashCode() ?: 0
    }
}
