/*
 * Gson error payload: an optional message plus a validation error map that is empty unless filled.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

class ErrorResponse {
    @Expose
    var errorMessage: String? = null

    @Expose
    var validationErrors: Map<String, String> = HashMap()
}
