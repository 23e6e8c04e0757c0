/*
 * Describes one consent entry within a consent reply, mapped by Gson from its capitalized JSON
 * keys.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
/**
 * responseTime is kept as a raw string and never parsed here, so any date handling falls to the
 * code reading it.
 */
data class ConsentsItem(
    @SerializedName("ConsentCategory") val consentCategory: String = "",
    @SerializedName("ConsentType") val consentType: Int = 0,
    @SerializedName("ConsentDescriptionFull") val consentDescriptionFull: String = "",
    @SerializedName("ResponseValue") val responseValue: Boolean = false,
    @SerializedName("ResponseTime") val responseTime: String = "",
    @SerializedName("ResponsePlatform") val responsePlatform: Int = 0,
    @SerializedName("ConsentDescription") val consentDescription: String = ""
)
