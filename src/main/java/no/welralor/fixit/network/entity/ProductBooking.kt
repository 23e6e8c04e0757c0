package no.welralor.fixit.network.entity

import java.io.Serializable
import java.math.BigDecimal

data class ProductBooking(
        var shopItem: ShopItem? = null,
        var Value: Int,
        var Key: String = "") : Serializable {

    init {
        // The key always follows the booked item's id, whatever was passed in
        Key = shopItem?.itemId ?: ""
    }

    var productDiscounts: List<ProductDiscount>? = null

    private fun getProductDiscount(index: Int): ProductDiscount? {
        return productDiscounts?.getOrNull(index)
    }

    private fun getTotal(fn: (index: Int) -> BigDecimal?): BigDecimal {
        // Sums one price per booked unit. Unit i takes discount i if present, otherwise the item's
        // price, and null prices are skipped. Value 3, discounts [80, 80] and price 100 give 260.
        // Value 0 gives zero, and a negative Value throws.
        return IntArray(Value).mapIndexed { index, _ -> fn(index) }.filterNotNull().fold(
                BigDecimal(0), { acc, price -> acc.add(price) }
        )
    }

    fun getTotalPrice(): BigDecimal {
        return getTotal { index ->
            getProductDiscount(index)?.discountPrice ?: shopItem?.discountPrice
        }
    }

    fun getTotalNormalPrice(): BigDecimal {
        return getTotal { index ->
            getProductDiscount(index)?.originalPrice ?: shopItem?.originalPrice
        }
    }

    fun toSimpleProductBooking(): SimpleProductBooking {
        return SimpleProductBooking(this)
    }

}
