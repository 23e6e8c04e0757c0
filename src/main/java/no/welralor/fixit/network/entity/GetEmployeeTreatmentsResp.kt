/*
 * Reply in which Gson maps the JSON key Treatments into a nullable list.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetEmployeeTreatmentsResp(
    @SerializedName("Treatments") var treatments: List<Treatment>? = null
) : Serializable
