/*
 * Pairs the recommended treatment list with recommendation data, both nullable and filled by Gson
 * from their JSON keys; does not extend BaseResponse.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetRecommendedTreatmentsResp(
        @SerializedName("RecommendedTreatments") var recommendedTreatments: List<Treatment>? = null,
        @SerializedName("RecommendationData") var recommendationData: Recommendation? = null

) : Serializable
