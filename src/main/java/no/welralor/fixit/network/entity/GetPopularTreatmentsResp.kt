package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Treatments defaults to null, so callers must handle an absent list.
 */
data class GetPopularTreatmentsResp(

        val Treatments: List<Treatment>? = null

) : Serializable
