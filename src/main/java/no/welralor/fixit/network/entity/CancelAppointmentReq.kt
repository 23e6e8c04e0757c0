/*
 * Request payload naming the appointment id and site to cancel.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class CancelAppointmentReq(var appointmentid:String,var site: String) : BaseRequest(), Serializable
