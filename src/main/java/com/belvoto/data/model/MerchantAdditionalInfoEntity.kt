/*
 * Wraps a single MerchantSettings object as its only Gson-exposed field.
 */
package com.belvoto.data.model

import com.google.gson.annotations.Expose
import java.io.Serializable

class MerchantAdditionalInfoEntity(@field:Expose val merchantSettings: MerchantSettings) : Serializable
