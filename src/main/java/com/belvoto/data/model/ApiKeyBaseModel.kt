/*
 * Serializable base holding client time, API key and device id, inherited by request models such
 * as Confirmation.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

import java.io.Serializable

open class ApiKeyBaseModel: Serializable {

    @Expose
    var clientTime: Long = 0
    @Expose
    var apiKey: String? = null
    @Expose
    var deviceId: String? = null
}
