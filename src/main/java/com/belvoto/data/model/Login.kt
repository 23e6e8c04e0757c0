/*
 * Phone and Facebook login fields with an isFb flag; data-class equality ignores anything
 * inherited from ApiKeyBaseModel.
 */
package com.belvoto.data.model

import java.io.Serializable

data class Login(
    var phoneNumberNational: String? = null,
    var phoneCountryPrefix: String? = null,

    var facebookEmail: String? = null, var facebookToken: String? = null,
    var facebookUserId: String? = null,
    var isFb: Boolean = false
) : ApiKeyBaseModel(), Serializable
