/*
 * Holds two Gson-exposed merchant settings: a day count counted from purchase time and the
 * crossUsage flag.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class MerchantSettings(
    @field:Expose val numberOfDaysCardIsValidFromPurchaseTime: Int,
    @field:Expose val crossUsage: Boolean
) : Serializable
