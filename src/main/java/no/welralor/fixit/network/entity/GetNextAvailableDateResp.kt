/*
 * Reply holding a nullable Joda LocalDate read from the JSON key Date.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

import org.joda.time.LocalDate

class GetNextAvailableDateResp(@SerializedName("Date") val date: LocalDate?) : BaseResponse(), Serializable
