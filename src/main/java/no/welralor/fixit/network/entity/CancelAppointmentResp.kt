/*
 * Cancellation response adding no fields of its own beyond BaseResponse.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

class CancelAppointmentResp: BaseResponse(), Serializable
