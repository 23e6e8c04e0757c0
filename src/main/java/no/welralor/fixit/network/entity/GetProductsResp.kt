/*
 * Response extending BaseResponse whose product list Gson fills from "Products".
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class GetProductsResp(
    @SerializedName("Products") var products: List<Product>? = null
) : BaseResponse(), Serializable
