/*
 * Gson fills availableTimes from the JSON key AvailableTimes, which stays null when the key is
 * absent.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetAvailableTimeWeekResp(
    @SerializedName("AvailableTimes") var availableTimes: List<AvailableTime>? = null
) : Serializable
