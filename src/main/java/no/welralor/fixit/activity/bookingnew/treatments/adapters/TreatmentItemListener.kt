/*
 * Callback for a tapped treatment, which receives the treatment, its position, the tapped view and
 * an optional expandable header.
 */
package no.welralor.fixit.activity.bookingnew.treatments.adapters

import android.view.View

import no.welralor.fixit.network.entity.Treatment

interface TreatmentItemListener {
    fun onTreatmentClick(
        currentTreatment: Treatment,
        position: Int,
        itemView: View,
        header: TreatmentExpandableHeader?
    )
}
