/*
 * Request carrying product ids and an optional site; serialized under its property names.
 */
package no.welralor.fixit.network.entity

import java.io.Serializable

data class GetProductDiscountsReq(
        var productIds: List<String>,
        var site: Int? = null

) : Serializable
