/*
 * Wraps the WorkTime list Gson reads from the JSON key "SalonWorkTime".
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetSalonWorkTimeResp(

        @SerializedName("SalonWorkTime") val salonWorkTime: List<WorkTime>

): Serializable
