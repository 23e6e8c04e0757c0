/*
 * Turns a Booking into the flat, serializable fields of an appointment-creation request as soon as
 * booking is assigned. The setter copies ids, reminders, comment and date across. It also removes
 * entries from the Booking's own recommendation lists that are no longer among its shop items or
 * treatments, so the passed object is changed. Only id sets of the recommendations are kept here,
 * and booking reads back null.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable
import java.util.Date

import no.welralor.fixit.util.DateUtil

open class CreateAppointmentReq() : BaseRequest(), Serializable {
    var employees: String? = null
    var treatments: String? = null
    var customerId: String? = null
    var customerID: String? = null

    // Attention! (emptySet() == non-changeable) uhhhh!
    var booking: Booking? = null
        set(value) {
            // Each id gets a trailing comma, e.g. ["a","b"] gives "a,b,"; a null list gives "".
            employees = getArrayAsStringWithComma(value?.employeesIds)
            treatments = getArrayAsStringWithComma(value?.treatmentsIds)
            customerId = value?.customerID
            customerID = value?.customerID
            site = value?.site?.siteID
            existingAppointmentId = value?.appointmentID
            comment = value?.comment
            campaignIds = null
            products = SimpleProductBooking.fromBooking(value)
            donations = DonationCampaignEntry.fromBooking(value)
            lockedOnEmployee = if (value?.lockedOnEmployee == true) 1 else 0

            // A chosen employee forces lockedOnEmployee to 1 and keeps the employees string set
            // above; otherwise employees is replaced by the ids of employees who have all
            // treatments.
            value?.selectedEmployeeID?.let {
                lockedOnEmployee = 1
            } ?: run {
                val employeeIDsWhoHasAllTreatments = value?.employeeIDsWhoHasAllTreatments?.toMutableList()
                employees = getArrayAsStringWithComma(employeeIDsWhoHasAllTreatments)
            }

            hourReminder = value?.hourReminder ?: 1
            dayReminder = value?.dayReminder ?: 1
            // A missing date falls back to Date(0), the epoch.
            date = DateUtil.getDateShort("yyyy-MM-dd HH:mm:ss", value?.date?.millis?.let { Date(it) } ?: Date(0))
            requestVersion = "2.6"
            // clean invalid items
            val items = value?.shopItems?.map { it?.shopItem }
            val recheckProducts = value?.usedProductRecommendations
            // When items is null the comparison yields null, not false, so nothing is pruned;
            // removal walks a copy so the underlying collection can shrink during the loop.
            if (items?.containsAll(recheckProducts ?: emptyList<ShopItem>()) == false) {
                recheckProducts?.toList()?.forEach {
                    if (!items.contains(it)) {
                        value.usedProductRecommendations?.remove(it)
                    }
                }
            }
            val treatments = value?.treatmentsEntities
            val recheckTreatements = value?.usedTreatmentRecommendations
            if (treatments?.containsAll(recheckTreatements ?: emptyList<Treatment>()) == false) {
                recheckTreatements?.toList()?.forEach {
                    // Null entries are left in place.
                    if (it != null && !treatments.contains(it)) {
                        value.usedTreatmentRecommendations?.remove(it)
                    }
                }
            }


            usedProductRecommendations = value?.usedProductRecommendations?.map { it?.itemId }?.toSet()
            usedTreatmentRecommendations = value?.usedTreatmentRecommendations?.map { it?.treatmentID }?.toSet()

            // The getter therefore always returns null; only the derived fields carry the
            // booking's data.
            field = null
        }

    /**
     * A null element is written as "null," by the string template.
     */
    private fun getArrayAsStringWithComma(e: List<String?>?): String {
        var result = ""
        e?.forEach {
            result += "$it,"
        }
        return result
    }

    var comment: String? = null
    var site: String? = null
    var hourReminder: Int = 1
    var dayReminder: Int = 1
    var lockedOnEmployee: Int = 1
    var date: String? = null
    var existingAppointmentId: String? = null
    var products: List<SimpleProductBooking>? = null
    var donations: List<DonationCampaignEntry>? = null
    var campaignIds: String? = null
    var usedTreatmentRecommendations : Set<String?>? = emptySet()
    var usedProductRecommendations : Set<String?>? = emptySet()
}
