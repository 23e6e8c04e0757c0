package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * No defaults: every constructor argument must be passed, though each may be null.
 */
class GetRelatedTreatmentsResp(

        val EmployeeId: String?,
        val MinutesAvailable: Int?,
        val Treatments: List<Treatment>?

) : BaseResponse(), Serializable
