package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Serializing this requires each Treatment in the list to be serializable too.
 */
data class GetEmployeeTreatmentsResp(
    var Treatments: List<Treatment>? = null
) : Serializable
