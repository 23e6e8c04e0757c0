package no.welralor.fixit.network.entity

import java.io.Serializable
import java.math.BigDecimal

/**
 * Every field defaults to null, so an empty instance can be constructed.
 */
data class ProductDiscount(
    var ProductId: String? = null,
    var CampaignId: Int? = null,
    var OriginalPrice: BigDecimal? = null,
    var DiscountPrice: BigDecimal? = null,
    var DiscountText: String? = null
) : Serializable
