/*
 * Gson-mapped set of identifiers that describe an action, each read from a capitalised JSON key.
 */
package no.welralor.fixit.modelnew

import com.google.gson.annotations.SerializedName

/**
 * The property siteId binds to the key Site, not SiteId; extensionData is typed Any, so Gson fills
 * it with generic maps, lists, strings or numbers as the JSON holds.
 */
data class ActionParameter(
        @SerializedName("AppointmentId") val appointmentId : String,
        @SerializedName("ExtensionData") val extensionData : Any,
        @SerializedName("ArticleId") val articleId : String,
        @SerializedName("CustomerId") val customerId : String,
        @SerializedName("EmployeeId") val employeeId : String,
        @SerializedName("GiftcardId") val giftcardId : String,
        @SerializedName("Site") val siteId : String,
        @SerializedName("TreatmentIds") val treatmentIds : Array<String>,
        @SerializedName("VisitId") val visitId : String
)
