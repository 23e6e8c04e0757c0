/*
 * Holds a user's profile, contact and phone details as one mutable record that extends
 * ApiKeyBaseModel and implements Serializable.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose

import java.io.Serializable
import java.util.Date

/**
 * Every property is nullable with a null default, so User() builds an empty record; each carries
 * Gson's Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation includes them all.
 */
data class User(

    @Expose
    var id: Long? = null,

    @Expose
    var firstName: String? = null,

    @Expose
    var lastName: String? = null,

    @Expose
    var homeTown: String? = null,

    @Expose
    var city: City? = null,

    @Expose
    var regionCode: String? = null,

    @Expose
    var email: String? = null,

    @Expose
    var gender: Gender? = null,


    @Expose
    var dateOfBirth: Date? = null,

    @Expose
    var facebookToken: String? = null,

    @Expose
    var pinCode: String? = null,

    @Expose
    var phoneCountryPrefix: String? = null,

    @Expose
    var phoneNumberNational: String? = null,

    @Expose
    var phoneNumberFull: String? = null,

    @Expose
    var receiveOffers: Boolean? = null) : ApiKeyBaseModel(), Serializable
