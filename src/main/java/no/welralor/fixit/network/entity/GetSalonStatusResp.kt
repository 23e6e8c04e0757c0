package no.welralor.fixit.network.entity

import java.io.Serializable
import java.util.HashMap

/**
 * Maps a String key to a Boolean; the whole map defaults to null.
 */
data class GetSalonStatusResp(
    var Salons: HashMap<String, Boolean>? = null
) : BaseResponse(), Serializable
