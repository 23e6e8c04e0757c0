package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * SalonWorkTime is non-null with no default, unlike most list fields here.
 */
data class GetSalonWorkTimeResp(

        val SalonWorkTime: List<WorkTime>

): Serializable
