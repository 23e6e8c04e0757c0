/*
 * Builds an edit request that reuses CreateAppointmentReq's fields with its own request version.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

class EditAppointmentReq : CreateAppointmentReq(), Serializable {
    init {
        // Runs after the superclass constructor, so this value replaces any version set there.
        requestVersion = "2.1"
    }

    companion object {
        /**
         * With ["a","b"] the result is "a,b,", including a trailing comma. Null or empty input
         * gives "".
         */
        fun getArrayAsStringWithComma(e: List<String>?): String {
            var result: String = ""
            if (e != null) for (s in e) {
                result += s.toString() + ","
            }
            return result
        }
    }
}
