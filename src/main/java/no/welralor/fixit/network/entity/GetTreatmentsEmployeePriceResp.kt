/*
 * Holds a Gson-read TreatmentList object as string-keyed maps nested two deep, ending in
 * BigDecimal values.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal
import java.util.HashMap

data class GetTreatmentsEmployeePriceResp(@SerializedName("TreatmentList") var treatmentList: HashMap<String, HashMap<String, BigDecimal>>? = null) : BaseResponse(), Serializable
