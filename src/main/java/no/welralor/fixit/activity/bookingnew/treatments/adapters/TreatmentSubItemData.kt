/*
 * Pairs a Treatment with the selected employee and view context for binding.
 */
package no.welralor.fixit.activity.bookingnew.treatments.adapters

import no.welralor.fixit.network.entity.Treatment

data class TreatmentSubItemData(
    var data: Treatment,
    var selectedEmployeeId: String? = null,
    var treatmentView: TreatmentItemView? = null,
)
