/*
 * Callbacks through which TopBarCartLayout reports treatment clicks and employee-image clicks to
 * its host.
 */
package no.welralor.fixit.activity.bookingnew.widgets.topbar

import no.welralor.fixit.network.entity.Treatment

interface TreatmentCarListener {
    fun onTreatmentRemovedFromCart(currentTreatment: Treatment, total: Int)
    fun onEmployeeIconClicked()
}
