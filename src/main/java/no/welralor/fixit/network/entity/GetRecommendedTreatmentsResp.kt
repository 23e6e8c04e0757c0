package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Both fields default to null; this type does not extend BaseResponse.
 */
data class GetRecommendedTreatmentsResp(
        var RecommendedTreatments: List<Treatment>? = null,
        var RecommendationData: Recommendation? = null

) : Serializable
