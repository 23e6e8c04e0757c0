package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * A plain class rather than data class: equality compares identity, no copy().
 */
class GetRecommendedProductsResp(
        var RecentlyBoughtProducts: List<Product>? = null,
        var RecommendedProducts: List<Product>? = null,
        var RecommendationData: Recommendation? = null
): BaseResponse(), Serializable
