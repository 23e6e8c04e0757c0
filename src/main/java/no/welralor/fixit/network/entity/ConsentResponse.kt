/*
 * Carries a consent reply parsed by Gson: a nullable list of consent entries plus response code,
 * checksum and message.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
data class ConsentResponse(
    @SerializedName("Consents") val consents: List<ConsentsItem>?,
    @SerializedName("ResponseCode") val responseCode: Int = 0,
    @SerializedName("CheckSum") val checkSum: Int = 0,
    @SerializedName("ResponseMessage") val responseMessage: String = ""
)
