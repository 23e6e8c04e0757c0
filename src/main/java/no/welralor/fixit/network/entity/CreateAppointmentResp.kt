/*
 * Response wrapper; Gson fills appointment from the "Appointment" JSON key.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class CreateAppointmentResp(@SerializedName("Appointment") var appointment: Appointment? = null) : BaseResponse(), Serializable
