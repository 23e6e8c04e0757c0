package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * GetAppointmentsResp response containing appointments
 * Bookings Array of appointments
 */
data class GetAppointmentsResp(@SerializedName("Bookings") var bookings: List<Appointment>?) : BaseResponse(), Serializable
