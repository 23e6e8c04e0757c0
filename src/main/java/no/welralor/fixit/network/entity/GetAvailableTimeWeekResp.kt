package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * A null AvailableTimes and an empty list are distinct states; check both before iterating.
 */
data class GetAvailableTimeWeekResp(
    var AvailableTimes: List<AvailableTime>? = null
) : Serializable
