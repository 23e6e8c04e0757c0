package no.welralor.fixit.network.entity

import java.io.Serializable
import java.math.BigDecimal
import java.util.HashMap

/**
 * Nested map of BigDecimal values; defaults to null, so check before reading.
 */
data class GetTreatmentsEmployeePriceResp(var TreatmentList: HashMap<String, HashMap<String, BigDecimal>>? = null) : BaseResponse(), Serializable
