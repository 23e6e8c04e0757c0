/*
 * Country list plus a default country; the list is empty by default when built in Kotlin.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

import java.io.Serializable

data class CountryResponsEntity (
    @Expose
    val countries : List<CountryEntity> = ArrayList(),
    @Expose
    val defaultCountry: CountryEntity
) : Serializable
