/*
 * Serializable, Gson-exposed single sign-on credentials: device, API key, customer and token, all
 * nullable.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

import java.io.Serializable

data class LoginSso(

    @Expose var deviceId: String?,

    @Expose var apiKey: String?,

    @Expose var customerId: String?,

    @Expose var token: String?
) : Serializable
