package no.welralor.fixit.activity.bookingnew.treatments.adapters

import no.welralor.fixit.network.entity.Employee

/**
 * When called, item.isSelected is already toggled; position is the bind-time position.
 */
interface EmployeeStripListener {
    /**
     * Called when the holder is clicked
     *
     */
    fun onEmployeeClicked(item: Employee, holder: ViewHolderEmployee, position: Int)
}
