/*
 * Request for the next available date given employees, treatments, site and a start date, all as
 * nullable strings. The companion convertDate builds the startDate text.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

import org.joda.time.LocalDate
import org.joda.time.format.DateTimeFormat

data class GetNextAvailableDateReq(
    var employees: String?,
    var treatments: String?,
    var site: String?,
    var startDate: String?
) : BaseResponse(), Serializable {


    companion object {
        /**
         * Formats a date-only value as year-month-day, with no time part.
         */
        fun convertDate(localDate: LocalDate): String {
            val formatter = DateTimeFormat.forPattern("yyyy-MM-dd")
            return formatter.print(localDate)
        }
    }
}
