/*
 * Contract through which a recommendation page exposes its picked treatments and the
 * recommendation response it loaded.
 */
package no.welralor.fixit.activity.bookingnew.recomended

import no.welralor.fixit.network.entity.GetRecommendedTreatmentsResp
import no.welralor.fixit.network.entity.Treatment

interface FragmentShareRecommendations {
    fun getSharedRecommendations(): MutableSet<Treatment>
    fun getRecommendedEntity(): GetRecommendedTreatmentsResp?
}
