/*
 * Request holding a customer id and from/to indices, all non-null strings.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class GetAppointmentsReq(
    var customerid: String,
    var indexFrom: String,
    var indexTo: String
) : Serializable
