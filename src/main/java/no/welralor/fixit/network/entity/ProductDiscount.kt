/*
 * Holds a product's campaign discount, read by Gson from JSON keys given in each SerializedName
 * and serializable with java.io.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

/**
 * BigDecimal keeps the original and discounted prices as exact decimal amounts, without
 * floating-point rounding.
 */
data class ProductDiscount(
    @SerializedName("ProductId") var productId: String? = null,
    @SerializedName("CampaignId") var campaignId: Int? = null,
    @SerializedName("OriginalPrice") var originalPrice: BigDecimal? = null,
    @SerializedName("DiscountPrice") var discountPrice: BigDecimal? = null,
    @SerializedName("DiscountText") var discountText: String? = null
) : Serializable
