package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Serializable: ShopItem and Recommendation must be too, or writing it throws
 * NotSerializableException.
 */
data class Category(

        var Id: Int = 0,
        var Name: String? = null,
        var items: MutableList<ShopItem>? = ArrayList(),
        var recommendation: Recommendation? = null,
        var campaignCategory: Boolean = false,
        var recentlyBoughtCategory: Boolean = false,
        var recommendedCategory: Boolean = false

): Serializable
