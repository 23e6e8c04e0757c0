/*
 * Groups a named list of treatments with an optional recommendation, a list of checked integers
 * and four boolean category flags; every field is mutable and defaults to null or false.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable
import no.welralor.fixit.model.vo.Recommendation

data class TreatmentCategory(
        var treatments: ArrayList<Treatment>? = null,
        var recommendation: Recommendation? = null,
        var name: String? = null,
        var extraTextTreatments: String? = null,
        var checked: ArrayList<Int>? = null,
        var favouriteCategory: Boolean = false,
        var popularCategory: Boolean = false,
        var recommendedCategory: Boolean = false,
        var extraTextTreatmentsCategory: Boolean = false) : Serializable
