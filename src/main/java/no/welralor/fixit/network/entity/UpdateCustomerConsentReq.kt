/*
 * Request carrying a customer id, a consent type code and a status code.
 */
package no.welralor.fixit.network.entity

data class UpdateCustomerConsentReq(
        val customerId: String = "",
        val consentType: Int = 0,
        val status: Int = 0
) : BaseRequest()
