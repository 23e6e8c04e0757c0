package no.welralor.fixit.network.entity

/**
 * Consents has no default and may be null; the rest default to zero or empty.
 */
data class ConsentResponse(
    val Consents: List<ConsentsItem>?,
    val ResponseCode: Int = 0,
    val CheckSum: Int = 0,
    val ResponseMessage: String = ""
)
