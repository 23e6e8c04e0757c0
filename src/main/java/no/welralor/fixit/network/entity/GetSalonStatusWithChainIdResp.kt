/*
 * Same "Salons" map shape as GetSalonStatusResp, except each salon's value is a String, not a
 * Boolean.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashMap

data class GetSalonStatusWithChainIdResp(
        @SerializedName("Salons") var salons: HashMap<String, String>? = null
) : BaseResponse(), Serializable
