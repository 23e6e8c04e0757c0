package no.welralor.fixit.network.entity

import java.io.Serializable

/**
 * Discounts defaults to null; an empty response leaves it unset.
 */
data class GetProductDiscountsResp(
    var Discounts: List<ProductDiscount>? = null
) : BaseResponse(), Serializable
