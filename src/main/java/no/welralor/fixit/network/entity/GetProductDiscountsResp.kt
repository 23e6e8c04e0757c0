/*
 * Response extending BaseResponse whose discount list comes from the JSON key "Discounts".
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetProductDiscountsResp(
    @SerializedName("Discounts") var discounts: List<ProductDiscount>? = null
) : BaseResponse(), Serializable
