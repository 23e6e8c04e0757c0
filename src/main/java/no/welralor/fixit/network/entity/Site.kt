/*
 * Gson-mapped settings for one site, with employee lookup helpers and a gate on SMS confirmations.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import android.os.Debug
import java.io.Serializable

/**
 * Because every parameter has a default, Kotlin emits a no-argument constructor, so Gson can start
 * from these defaults and keep them for keys absent from the JSON.
 */
class Site(
        @SerializedName("ChainId") var chainId: Int? = null,
        @SerializedName("MapUrl") var mapUrl: String? = null,
        @SerializedName("ShowPrice") var showPrice: Boolean? = null,
        @SerializedName("CollectAtStoreEnabled") var collectAtStoreEnabled: Boolean? = null,
        @SerializedName("SendSmsConfirmation") var sendSmsConfirmation: Boolean? = null,
        @SerializedName("HideEmployees") var hideEmployees: Boolean? = null,
        @SerializedName("DayReminderLimit") var dayReminderLimit: Int? = null,
        @SerializedName("HourReminderLimit") var hourReminderLimit: Int? = null,
        @SerializedName("ReminderInfoText") var reminderInfoText: String? = null,
        @SerializedName("CancelText") var cancelText: String? = null,
        @SerializedName("CancelTitle") var cancelTitle: String? = null,
        @SerializedName("Phone") var phone: String? = null,
        @SerializedName("Employees") var employees: MutableList<Employee?>? = ArrayList(),
        @SerializedName("BookingHoursConfig") var bookingHoursConfig: Int? = null,
        @SerializedName("CancelationHoursConfig") var cancelationHoursConfig: Int? = null,
        @SerializedName("Description") var description: String? = null,
        @SerializedName("ProductReservationPickUpText") var productReservationPickUpText: String? = null,
        @SerializedName("Name") var name: String? = null,
        @SerializedName("SiteIdInt") var siteIdInt: Int? = null,
        @SerializedName("SiteID") var siteID: String? = null,
        @SerializedName("ImageUrl") var imageUrl: String? = null,
        @SerializedName("ExtraTextTreatments") var extraTextTreatments: String? = null,
		@SerializedName("ProductReservationPickUpMinutes") var productReservationPickUpMinutes: Int? = 60,
		@SerializedName("ProductReservationGraceDays") var productReservationGraceDays: Int? = 60
) : Serializable {

    // Returns false whenever a debugger is attached, and a null sendSmsConfirmation counts as
    // false.
    val isSendSmsConfirmation get() = !Debug.isDebuggerConnected() == true && sendSmsConfirmation == true

    // A null ID returns null before the list is touched; otherwise employees is asserted non-null
    // with !!, so a null list throws, and the first employee with an equal employeeID wins.
    fun getEmployeeWithID(employeeID: String?): Employee? {
        if (employeeID == null) return null
        return employees!!.firstOrNull { employeeID == it?.employeeID }
    }

    // Null entries in employees map to null IDs, so the result keeps the list's size and order.
    val employeeIDs get() = employees!!.map { it?.employeeID }
}
