/*
 * Carries nullable treatments and appointment id strings, plus a helper that joins a list into
 * comma text.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

open class LogRelatedTreatmentsBookedReq(
    var treatments: String? = null,
    var appointmentId: String? = null

) : BaseRequest(), Serializable {
    companion object {
        /**
         * Each item gets a trailing comma, so ["a","b"] gives "a,b,"; null or empty input gives
         * "".
         */
        fun getArrayAsStringWithComma(e: List<String>?): String {
            var data = ""
            if (e != null) {
                for (line in e)
                    data += "$line,"
            }
            return data
        }

    }
}
