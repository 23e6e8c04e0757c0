package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Sites defaults to null; this type does not extend BaseResponse.
 */
data class GetSitesResp(
        var Sites: List<Site>? = null
) : Serializable
