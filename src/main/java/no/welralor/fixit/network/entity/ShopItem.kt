/*
 * Base for catalogue entries that turns abstract price, stock and media values into display
 * strings and view state. Price formatting goes through parseFormattedPrice, and setPriceTexts
 * uses values from discountInstance when it is present. It compares the formatted prices to decide
 * visibility and strike-through on two TextViews. The discount percentage is either stored or
 * derived from both prices, and getMaximumAvailableAmount combines stock and the per-item maximum
 * into the order cap that showCannotBuyToast reports.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import android.app.Activity
import android.graphics.Paint
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import java.io.Serializable
import java.math.BigDecimal
import java.math.RoundingMode
import no.welralor.fixit.R
import no.welralor.fixit.util.NumberUtil
import no.welralor.fixit.widget.PromoBannerContainer
import no.welralor.fixit.widget.PromoBannerContainerPosition

abstract class ShopItem : Serializable {
    @Transient
    open var serie: String? = null
    @Transient
    open var brand: String? = null
    @SerializedName("DiscountInstance") var discountInstance: ProductDiscount? = null

    abstract val itemId: String?
    abstract val itemType: Int?
    abstract var name: String?
    abstract var value1: String?
    abstract var value2: String?
    abstract val originalPrice: BigDecimal?
    abstract val discountPrice: BigDecimal?
    abstract val discountPercentage: BigDecimal?
    abstract var canOrder: Boolean
    abstract val availableAmount: Int?
    abstract val availableAmountText: String?
    abstract val maximumAmount: Int?
    abstract var text: String?
    abstract var lastBoughtString: String?
    abstract val media: Collection<MediaProduct>?

    fun hasReadMore() = !text.isNullOrEmpty() || !lastBoughtString.isNullOrEmpty()

    /**
     * A non-null argument replaces the stored price, which is how setPriceTexts lets an attached
     * discount win.
     */
    open fun getFormattedOriginalPrice(discount: BigDecimal? = null): String {
        return parseFormattedPrice(discount ?: originalPrice)
    }

    open fun getFormattedDiscountPrice(discount: BigDecimal? = null): String {
        return parseFormattedPrice(discount ?: discountPrice)
    }

    /**
     * When NumberUtil returns null the result is an empty string, so a missing price prints
     * nothing rather than a bare "kr".
     */
    open fun parseFormattedPrice(price: BigDecimal?): String {
        val formatted = NumberUtil.getFormattedCurrency(price)
        return if (formatted == null) "" else "kr $formatted"
    }

    /**
     * A positive stored percentage wins and is truncated to an Int. Otherwise a discount price
     * below the original gives the percentage off: original 100 and discount 80 give -(80 - 100) =
     * 20.
     */
    open fun getCalcDiscountPercentage(): Int {
        val oPrice = originalPrice ?: BigDecimal.ZERO
        val dPrice = discountPrice ?: BigDecimal.ZERO
        val discountPct = discountPercentage ?: BigDecimal.ZERO

        // The derived branch works in floats and truncates after rounding to two places: original
        // 30 and discount 20 give 3.333 × 20 = 66.67, toInt 66, so 34; a stored 12.9 becomes 12.
        return if (discountPct > BigDecimal.ZERO) {
            discountPct.toInt()
        } else if (discountPrice != null && dPrice < oPrice) {
            -(BigDecimal((100f / oPrice.toFloat()).toDouble() * dPrice.toFloat())
                .setScale(2, RoundingMode.HALF_UP).toInt() - 100)
        } else {
            // A discount price at or above the original with no stored percentage yields 0.
            0
        }
    }

    open val discountPercentageString: String? get() {
        val pct = getCalcDiscountPercentage()
        return if (pct == 0) null else "-$pct%"
    }

    /**
     * Protocol-relative URLs such as "//host/a.png" get an "http:" prefix; anything else,
     * including null, passes through.
     */
    private fun parseUrl(url: String?) = if (url?.startsWith("//") == true) "http:$url" else url

    /**
     * The first media entry of type "image" serves for both the full URL and the thumbnail; no
     * match or null media gives null.
     */
    private fun getImageMedia() = media?.firstOrNull { it.type == "image" }

    open fun getMediaImageUrl(): String? = parseUrl(getImageMedia()?.url)

    open val mediaThumbUrl: String? get() = parseUrl(getImageMedia()?.thumb)

    /**
     * Both overloads look up the same container id; an item view uses a 0.6 text scale and no
     * position, an activity 0.35 at the bottom left.
     */
    fun setPromoContainer(view: View) {
        setPromoContainer(view.findViewById(R.id.campaign_promotion_text_container), 0.6f, null)
    }

    fun setPromoContainer(activity: Activity) {
        setPromoContainer(activity.findViewById(R.id.campaign_promotion_text_container), 0.35f, PromoBannerContainerPosition.BottomLeft)
    }

    private fun setPromoContainer(container: PromoBannerContainer,
                                  textSizeMultiplier: Float,
                                  position: PromoBannerContainerPosition?) {
        container.setDiscountText(this, textSizeMultiplier, position)
    }

    /**
     * Any item that is not a Product is cast to Campaign, so other subclasses throw
     * ClassCastException here; only bundle campaigns count.
     */
    val isPurchasable get() = (this is Product) || ((this as Campaign).campaignPromotionType == Campaign.TYPE_BUNDLE)

    fun setPriceTexts(priceTv: TextView, discountPriceTv: TextView, preferDiscountPrice : Boolean = true) {
        // Items that can't be bought show no price at all.
        if (!isPurchasable) {
            priceTv.visibility = View.GONE
            discountPriceTv.visibility = View.GONE
            return
        } else {
            priceTv.visibility = View.VISIBLE
        }

        val unitPriceStr = getFormattedOriginalPrice (discountInstance?.originalPrice)
        priceTv.text = unitPriceStr
        val contextRef = discountPriceTv.context

        val discountPriceStr = getFormattedDiscountPrice(discountInstance?.discountPrice)
        discountPriceTv.text = discountPriceStr

        // Equality is judged on the formatted strings, and with equal prices only one view stays
        // visible, chosen by preferDiscountPrice.
        if (unitPriceStr == discountPriceStr) {
            if (preferDiscountPrice) {
                discountPriceTv.visibility = View.VISIBLE
                priceTv.visibility = View.GONE
            } else {
                discountPriceTv.visibility = View.GONE
            }

            // The strike-through bit is cleared explicitly because it stays on the TextView from
            // any earlier call that set it.
            priceTv.paintFlags = priceTv.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        } else {
            discountPriceTv.visibility = View.VISIBLE
            val discountColor = ContextCompat.getColor(contextRef, R.color.DiscountBackground)
            discountPriceTv.setTextColor(discountColor)
            priceTv.paintFlags = priceTv.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

    fun getMaximumAvailableAmount(orReturnAvailableAmount : Boolean = false) : Int {
        // A null available amount counts as 0, which leaves the range below empty and the result
        // 0.
        val availableAmount = availableAmount ?: 0
        // An available amount of -1 means the stock is unlimited
        val availableAmountInt = if (availableAmount == -1) Int.MAX_VALUE else availableAmount

        // The range excludes the stock figure: with stock 5, a maximum of 3 returns 3, while a
        // maximum of 5, 7 or null falls to the else branch and returns 5.
        val shouldBuyAmountRange = 1 until availableAmountInt
        // With unlimited stock and orReturnAvailableAmount set, the stored amount is returned
        // instead of Int.MAX_VALUE.
        var maxAmount = maximumAmount.let {
            when (it) {
                in shouldBuyAmountRange -> maximumAmount ?: 0
                else ->
                    if (orReturnAvailableAmount && availableAmountInt == Int.MAX_VALUE) availableAmount
                    else availableAmountInt
            }
        }

        return maxAmount
    }

    fun showCannotBuyToast(activity: Activity) : Unit{
        Toast.makeText(
            activity,
            activity.getString(R.string.products_max_amount, getMaximumAvailableAmount(true)),
            Toast.LENGTH_SHORT,
        ).show()
    }
}
