/*
 * Response carrying one flag that Gson maps from the JSON key BooleanValue; it is false when the
 * key is absent.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ValidateAppointmentResp(
        @SerializedName("BooleanValue") val booleanValue: Boolean = false
) : BaseResponse(), Serializable
