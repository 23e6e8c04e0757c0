/*
 * Serializable phone contact whose identity is its contactId alone: equals and hashCode ignore
 * name, phone and URIs, so two contacts with the same id count as one in sets and maps.
 */
package com.belvoto.data.model

import java.io.Serializable
import java.net.URI

class Contact : Serializable {
    var uri: URI? = null
    var contactId: Int = 0
    var displayName: String? = null
    var phoneNumber: String? = null
    var photoUri: URI? = null

    /**
     * Null and any non-Contact object compare unequal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Contact) {
            return false
        }
        val contact = other as Contact?
        return contact!!.contactId == contactId
    }

    override fun hashCode(): Int {
        return contactId.hashCode()
    }

    /**
     * Null fields print as the text null.
     */
    override fun toString(): String {
        return String.format("Contact id = %s, name = %s, phone = %s, photoUri = %s",
                contactId, displayName, phoneNumber, photoUri
        )
    }

    companion object
}
