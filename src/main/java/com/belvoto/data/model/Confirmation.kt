/*
 * Phone number and code payload that also inherits clientTime, apiKey and deviceId.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

data class Confirmation(@Expose var phoneNumberFull: String? = null,
                        @Expose var code: String? = null) : ApiKeyBaseModel()
