package no.welralor.fixit.activity.bookingnew.widgets

import no.welralor.fixit.activity.bookingnew.treatments.adapters.ViewHolderEmployee
import no.welralor.fixit.network.entity.Employee

/**
 * Told which employee was picked in the employee strip; null means all employees.
 */
interface EmployeeSelectListener {
    fun onSelectEmployee(data: Employee?, holder: ViewHolderEmployee? = null, position: Int = 0)
}
