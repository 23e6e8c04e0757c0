package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * BooleanValue is false unless a value is supplied.
 */
class ValidateAppointmentResp(
        val BooleanValue: Boolean = false
) : BaseResponse(), Serializable
