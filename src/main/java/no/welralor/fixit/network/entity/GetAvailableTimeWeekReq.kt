/*
 * Week-availability request keyed by a Monday date string; companion helpers render a Date or Joda
 * LocalDate as yyyy-MM-dd text for it.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable
import java.util.Date

import no.welralor.fixit.util.DateUtil

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

data class GetAvailableTimeWeekReq(
    var employees: String?,
    var treatments: String?,
    var dateMonday: String?,
    var site: String?,
    var existingAppointmentId: String? = null
) : Serializable {
    companion object {
        /**
         * Date overload goes through DateUtil's formatter, using the same pattern as the LocalDate
         * one.
         */
        fun convertDate(date: Date): String {
            return DateUtil
                .getDateShortFormat("yyyy-MM-dd")
                .format(date)
        }

        fun convertDate(localDate: LocalDate): String {
            return DateTimeFormat.forPattern("yyyy-MM-dd").print(localDate)
        }
    }
}
