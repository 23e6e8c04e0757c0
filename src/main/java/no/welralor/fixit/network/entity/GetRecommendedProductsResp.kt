/*
 * Holds recently bought and recommended product lists plus recommendation data, each from its own
 * JSON key; a plain class, so equality is by identity.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetRecommendedProductsResp(
        @SerializedName("RecentlyBoughtProducts") var recentlyBoughtProducts: List<Product>? = null,
        @SerializedName("RecommendedProducts") var recommendedProducts: List<Product>? = null,
        @SerializedName("RecommendationData") var recommendationData: Recommendation? = null
): BaseResponse(), Serializable
