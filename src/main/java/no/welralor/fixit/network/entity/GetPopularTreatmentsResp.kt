/*
 * Holds the treatment list Gson maps from the JSON key "Treatments", null when missing.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetPopularTreatmentsResp(

        @SerializedName("Treatments") val treatments: List<Treatment>? = null

) : Serializable
