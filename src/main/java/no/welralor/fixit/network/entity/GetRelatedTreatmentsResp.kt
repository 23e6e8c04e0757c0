/*
 * Carries treatments with an employee id and minutes available; no defaults, so every constructor
 * call must pass all three nullable values.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class GetRelatedTreatmentsResp(

        @SerializedName("EmployeeId") val employeeId: String?,
        @SerializedName("MinutesAvailable") val minutesAvailable: Int?,
        @SerializedName("Treatments") val treatments: List<Treatment>?

) : BaseResponse(), Serializable
