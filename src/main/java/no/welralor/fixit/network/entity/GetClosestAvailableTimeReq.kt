/*
 * Request naming employees, treatments, site and a wanted time, all as nullable strings. The
 * companion convertDate builds the wantedTime text from a Joda DateTime.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

import org.joda.time.DateTime
import org.joda.time.format.DateTimeFormat

data class GetClosestAvailableTimeReq(
    var employees: String?,
    var treatments: String?,
    var site: String?,
    var wantedTime: String?
) : BaseResponse(), Serializable {


    companion object {
        /**
         * Prints the DateTime in its own zone as year-month-day, a space, then 24-hour
         * hour:minute.
         */
        fun convertDate(localDate: DateTime): String {
            val formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm")
            return formatter.print(localDate)
        }
    }
}
