/*
 * Maps each salon key under "Salons" to a Boolean flag; the whole map may be null.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.HashMap

data class GetSalonStatusResp(
    @SerializedName("Salons") var salons: HashMap<String, Boolean>? = null
) : BaseResponse(), Serializable
