package no.welralor.fixit.network.entity

import java.io.Serializable
import java.util.HashMap

/**
 * Values are Strings here, unlike the Boolean values in GetSalonStatusResp.
 */
data class GetSalonStatusWithChainIdResp(
        var Salons: HashMap<String, String>? = null
) : BaseResponse(), Serializable
