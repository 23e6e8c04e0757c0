/*
 * Serializable country whose id, code, phone prefix and name are declared non-null; only flagURL
 * may be null.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

import java.io.Serializable

data class CountryEntity (
    @Expose
    val id: Long,
    @Expose
    val countryCode: String,
    @Expose
    val phoneCountryPrefix: String,
    @Expose
    val name: String,
    @Expose
    val flagURL: String?

    ) :Serializable
