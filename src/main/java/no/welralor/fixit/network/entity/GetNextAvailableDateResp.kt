package no.welralor.fixit.network.entity

import java.io.Serializable

import org.joda.time.LocalDate

/**
 * Not a data class, so equality is by reference; Date may be null.
 */
class GetNextAvailableDateResp(val Date: LocalDate?) : BaseResponse(), Serializable
