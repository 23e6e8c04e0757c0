/*
 * Serializable Jackson-mapped summary of a customer page: a visit text, a favourite employee's
 * name, two counts and a future-appointment flag, each bound to its JSON key by name.
 */
package no.welralor.fixit.model.vo

import com.fasterxml.jackson.annotation.JsonAutoDetect
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty

import java.io.Serializable

/**
 * Getters are not auto-detected, and JSON keys with no matching property are skipped; since every
 * parameter has a default, Kotlin also provides a no-argument constructor.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
data class MyPageData(

        @JsonProperty("VisitText") var VisitText : String? = null,
        @JsonProperty("FavEmployeeName") var FavEmployeeName: String? = null,
        @JsonProperty("FavTreatmentCount") var FavTreatmentCount: Int? = 0,
        @JsonProperty("MySalonsCount") var MySalonsCount: Int? = 0,
        @JsonProperty("HasFutureAppointment") var HasFutureAppointment: Boolean? = false

) : Serializable
