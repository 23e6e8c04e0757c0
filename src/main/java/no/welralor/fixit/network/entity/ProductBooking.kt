/*
 * Holds a booked quantity of one ShopItem plus optional per-unit discounts. Totals add up a price
 * for each booked unit, taking that unit's discount entry when present and the item's own price
 * otherwise.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.math.BigDecimal

data class ProductBooking(
        var shopItem: ShopItem? = null,
        @SerializedName("Value") var value: Int,
        @SerializedName("Key") var key: String = "") : Serializable {

    init {
        // The key always follows the booked item's id, whatever was passed in
        key = shopItem?.itemId ?: ""
    }

    var productDiscounts: List<ProductDiscount?>? = null

    /**
     * getOrNull returns null for a null list or an index past its end, so those units fall back to
     * the item price.
     */
    private fun getProductDiscount(index: Int): ProductDiscount? {
        return productDiscounts?.getOrNull(index)
    }

    /**
     * IntArray(value) supplies one index per booked unit; null prices are dropped, and a value of
     * 0 yields BigDecimal(0).
     */
    private fun getTotal(fn: (index: Int) -> BigDecimal?): BigDecimal {
        return IntArray(value).mapIndexed { index, _ -> fn(index) }.filterNotNull().fold(
                BigDecimal(0), { acc, price -> acc.add(price) }
        )
    }

    /**
     * With value 3, one discount priced 80 and an item price of 100, the total is 80 + 100 + 100 =
     * 280.
     */
    val totalPrice: BigDecimal get() {
        return getTotal { index ->
            getProductDiscount(index)?.discountPrice ?: shopItem?.discountPrice
        }
    }

    val totalNormalPrice: BigDecimal get() {
        return getTotal { index ->
            getProductDiscount(index)?.originalPrice ?: shopItem?.originalPrice
        }
    }

    fun toSimpleProductBooking(): SimpleProductBooking {
        return SimpleProductBooking(this)
    }

}
