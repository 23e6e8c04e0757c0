package no.welralor.fixit.network.entity

import android.os.Debug
import java.io.Serializable

class Site(
        var ChainId: Int? = null,
        var MapUrl: String? = null,
        var ShowPrice: Boolean? = null,
        var CollectAtStoreEnabled: Boolean? = null,
        var SendSmsConfirmation: Boolean? = null,
        var HideEmployees: Boolean? = null,
        var DayReminderLimit: Int? = null,
        var HourReminderLimit: Int? = null,
        var ReminderInfoText: String? = null,
        var CancelText: String? = null,
        var CancelTitle: String? = null,
        var Phone: String? = null,
        var Employees: MutableList<Employee?>? = ArrayList(),
        var BookingHoursConfig: Int? = null,
        var CancelationHoursConfig: Int? = null,
        var Description: String? = null,
        var ProductReservationPickUpText: String? = null,
        var Name: String? = null,
        var SiteIdInt: Int? = null,
        var SiteID: String? = null,
        var ImageUrl: String? = null,
        var ExtraTextTreatments: String? = null,
		var ProductReservationPickUpMinutes: Int? = 60,
		var ProductReservationGraceDays: Int? = 60
) : Serializable {

    /**
     * Always false while a debugger is attached, whatever SendSmsConfirmation says.
     */
    fun isSendSmsConfirmation() = !Debug.isDebuggerConnected() == true && SendSmsConfirmation == true

    fun getEmployeeWithID(employeeID: String?): Employee? {
        // A null ID returns null instead of matching an employee whose ID is null.
        if (employeeID == null) return null
        // Employees defaults to an empty list; setting it to null makes this and getEmployeeIDs
        // throw.
        return Employees!!.firstOrNull { employeeID == it?.employeeID }
    }

    fun getEmployeeIDs() = Employees!!.map { it?.employeeID }
}
