/*
 * Work-time query where date, site and day count are all strings; numberOfDays is optional.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class GetSalonWorkTimeReq(
        var date: String?,
        var site: String?,
        var numberOfDays: String? = null
) : Serializable
