/*
 * Holds one shop category parsed by Gson, with its items, an optional recommendation and flags
 * marking campaign, recently bought or recommended kinds.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Java serialization of this class also needs the item and recommendation objects to be
 * serializable.
 */
data class Category(

        @SerializedName("Id") var id: Int = 0,
        @SerializedName("Name") var name: String? = null,
        var items: MutableList<ShopItem>? = ArrayList(),
        var recommendation: Recommendation? = null,
        var isCampaignCategory: Boolean = false,
        var isRecentlyBoughtCategory: Boolean = false,
        var isRecommendedCategory: Boolean = false

): Serializable
