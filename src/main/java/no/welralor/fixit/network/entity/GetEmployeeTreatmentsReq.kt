/*
 * Request carrying nullable site and customer IDs for employee treatments.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class GetEmployeeTreatmentsReq (
    var siteId: String? = null,
    var customerId: String? = null
): Serializable
