/*
 * Reply holding a nullable Joda DateTime read from the JSON key Date.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

import org.joda.time.DateTime

class GetClosestAvailableTimeResp(@SerializedName("Date") val date: DateTime?) : BaseResponse(), Serializable
