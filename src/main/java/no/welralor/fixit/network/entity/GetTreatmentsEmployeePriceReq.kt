/*
 * Holds nullable employee, treatment and site strings, serializable and built on BaseResponse.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class GetTreatmentsEmployeePriceReq(
    var employees: String?,
    var treatments: String?,
    var site: String?
) : BaseResponse(), Serializable
