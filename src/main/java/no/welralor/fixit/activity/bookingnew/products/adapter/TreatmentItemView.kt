/*
 * Wraps a Treatment with mutable row state; TreatmentRelatedAdapter reads isSelected for the
 * checkbox and isDisabled for dimming.
 */
package no.welralor.fixit.activity.bookingnew.products.adapter

import no.welralor.fixit.network.entity.Treatment

data class TreatmentItemView(var data: Treatment,
                             var selectedEmployeeId: String? = null,
                             var isSelected: Boolean = false,
                             var isDisabled: Boolean = false)
