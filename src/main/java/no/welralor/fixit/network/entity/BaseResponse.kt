/*
 * Maps the ResponseCode and ResponseMessage JSON keys shared by the response types extending it.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName

abstract class BaseResponse {
    @SerializedName("ResponseCode")
    val code: Int = 0

    @SerializedName("ResponseMessage")
    val message: String? = null
}
