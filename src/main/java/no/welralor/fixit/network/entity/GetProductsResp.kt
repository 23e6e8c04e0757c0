package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Products defaults to null, so check before iterating over products.
 */
data class GetProductsResp(
    var Products: List<Product>? = null
) : BaseResponse(), Serializable
