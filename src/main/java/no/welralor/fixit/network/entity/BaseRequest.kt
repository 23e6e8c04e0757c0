/*
 * Version defaults to "2.1"; mobile and ticket are read from FixITCoreApplication when each
 * request is constructed.
 */
package no.welralor.fixit.network.entity

import no.welralor.fixit.FixITCoreApplication
import java.io.Serializable

open class BaseRequest(
        var requestVersion: String = "2.1",
        var requestMobile: String = FixITCoreApplication.getRequestMobile(),
        var requestTicket: String = FixITCoreApplication.getRequestTicket()
) : Serializable
