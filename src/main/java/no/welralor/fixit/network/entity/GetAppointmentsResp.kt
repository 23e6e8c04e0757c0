package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * GetAppointmentsResp response containing appointments
 * Bookings Array of appointments
 */
data class GetAppointmentsResp(var Bookings: List<Appointment>?) : BaseResponse(), Serializable
