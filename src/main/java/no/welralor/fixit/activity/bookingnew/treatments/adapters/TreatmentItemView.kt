/*
 * Holds one treatment category for the booking list: its name, its treatments, an optional
 * recommendation and display flags. It implements Serializable so it can go through Java
 * serialization.
 */
package no.welralor.fixit.activity.bookingnew.treatments.adapters

import java.io.Serializable
import java.util.UUID

import no.welralor.fixit.network.entity.Recommendation
import no.welralor.fixit.network.entity.Treatment

data class TreatmentItemView(
    var name: String? = null,
    var treatments: List<Treatment>? = ArrayList(),
    var recommendation: Recommendation? = null,
    var extraTextTreatmentsCategory: Boolean = false,
    var favouriteCategory: Boolean = false,
    var extraTextTreatments: String? = null,
    var popularCategory: Boolean = false,
    var id: String = UUID.randomUUID().toString(),
    var isExpanded: Boolean = false,
) : Serializable {

    /**
     * Counted again on each read, and a null treatments list gives 0.
     */
    val selectedTreatmentsCount: Int get() {
        var count = 0
        treatments?.let { treatments ->
            for (treatment in treatments) {
                if (treatment.isSelected)
                    count++
            }
        }
        return count
    }

}
