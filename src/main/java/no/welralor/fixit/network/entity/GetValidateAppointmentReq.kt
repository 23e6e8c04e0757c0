/*
 * Holds an employee id, treatment ids, an integer site id and a start time, all nullable.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class GetValidateAppointmentReq(

    var employeeId: String?,
    var treatmentsIds: String?,
    var siteIdInt: Int?,
    var startTime: String?

) : BaseResponse(), Serializable
