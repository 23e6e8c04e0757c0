/*
 * Gson request body: a gift card hash plus optional email and name fields, which default to null.
 */
package com.dralelio.diggecard.model

import com.google.gson.annotations.Expose

data class BindGiftCardRequest(
    @Expose val giftCardHash: String,
    @Expose val email: String? = null,
    @Expose val firstName: String? = null,
    @Expose val lastName: String? = null
)
