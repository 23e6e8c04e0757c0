/*
 * Gson-mapped entry for a recently bought item, carrying display text, price, reservability and
 * available amount, with a nested enum naming the numeric type codes.
 */
package no.welralor.fixit.modelnew

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RecentlyBought(

        @Expose
        @SerializedName("ImageUrl")
        val imageUrl: String,

        /* Whether this is a product, a treatment or something else */
        @Expose
        @SerializedName("Type")
        val type: Int,

        @Expose
        @SerializedName("Text")
        val text: String,

        @Expose
        @SerializedName("ItemId")
        val itemId: String,

        @Expose
        @SerializedName("CanReserve")
        val isCanReserve: Boolean,

        @Expose
        @SerializedName("ReserveText")
        val reserveText: String,

        @Expose
        @SerializedName("Price")
        val price: Double,

        @Expose
        @SerializedName("AvailableAmount")
        val availableAmount: Int



) : BaseModel() {

        /**
         * Names the codes found in type: 1 is PRODUCT, 2 is TREATMENT; other codes have no
         * constant.
         */
        enum class RecentlyBoughtType(val type: Int){

                PRODUCT(1),
                TREATMENT(2)

        }

}
