/*
 * Holds one item's data as a mutable, Serializable record. Every constructor field has a default,
 * so an empty instance can be built and filled in later.
 */
package com.belvoto.evol.diggecard

import com.belvoto.data.model.Media
import com.belvoto.data.model.ResourceType
import java.io.Serializable

data class SingleItemModel(
    var id: Int = 0,
    var modifiedTime: String? = null,
    var createdTime: Long = 0,
    var itemId: Long = 0,
    var itemType: String = "",
    var description: String? = null,
    var name: String? = null,
    var merchantName: String? = null,
    var urlLogo: String? = null,
    var urlGiftcardResource: String? = null,
    var sectionId: Long? = null,
    var merchantId: Long = 0,
    var price: Double? = null,
    var currency: String? = null,
    var priceLocked: Boolean? = null,
    var subSectionId: Int? = null) : Serializable{
    /**
     * These body properties are left out of the generated equals, hashCode, toString and copy, so
     * two items that differ only here compare equal.
     */
    var backSide: Boolean = false
    var congrat = ""
    var media: Media? = Media(null, ResourceType.NONE, null)
}
