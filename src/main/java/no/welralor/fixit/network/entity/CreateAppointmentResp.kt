package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Wraps the appointment returned by the server, or null if none.
 */
data class CreateAppointmentResp(var Appointment: Appointment? = null) : BaseResponse(), Serializable
