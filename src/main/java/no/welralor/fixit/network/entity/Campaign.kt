/*
 * Maps a campaign record, deserialized by Gson from capitalized JSON keys, onto the ShopItem
 * contract so campaigns can be listed beside products. Most ShopItem properties are views over the
 * raw fields: name and text read and write campaignName and information, and prices come from
 * normalPrice and normalSalePrice. Several order-related properties return constants and ignore
 * writes. The promotion type decides both whether a campaign can be ordered and how its discount
 * label reads. The companion object holds the promotion type codes and builds the ordered list of
 * shop categories.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Campaign model
 */
data class Campaign(
    @SerializedName("CampaignId") var campaignId:Int? = null,
    @SerializedName("CampaignAvailableToType") var campaignAvailableToType:Int? = null,
    @SerializedName("CampaignPromotionType") var campaignPromotionType:Int? = null,
    @SerializedName("CampaignName") var campaignName:String? = null,
    @SerializedName("Information") var information:String? = null,
    @SerializedName("CampaignType") var campaignType:Int? = null,
    @SerializedName("NumberOfProducts") var numberOfProducts:Int? = null,
    @SerializedName("BenefitRule") var benefitRule:Int? = null,
    @SerializedName("BenefitQty") var benefitQty:Int? = null,
    @SerializedName("BenefitValue1") var benefitValue1:String? = null,
    @SerializedName("BenefitValue2") var benefitValue2:String? = null,
    @SerializedName("AdditionalValue") var additionalValue:String? = null,
    @SerializedName("MaximumAmount") override var maximumAmount:Int? = null,
    @SerializedName("NormalPrice") var normalPrice:BigDecimal? = null,
    @SerializedName("NormalSalePrice") var normalSalePrice:BigDecimal? = null,
    @SerializedName("DiscountPercent") var discountPercent:BigDecimal? = null,
    @SerializedName("Products") var products:Collection<Product> = listOf(),
    @SerializedName("Media") override var media:MutableList<MediaProduct>? = ArrayList(),
    @SerializedName("AvailableAmount") override val availableAmount: Int? = null
): ShopItem() {
    /**
     * A null campaignId yields an empty string rather than null.
     */
    override val itemId get() = campaignId?.toString() ?: ""
    /**
     * The item type is campaignPromotionType, not campaignType, so the TYPE_ constants below are
     * compared against the promotion type.
     */
    override val itemType get() = campaignPromotionType
    override var name: String?
        get() = campaignName
        set(value) { campaignName = value }
    override var text: String?
        get() = information
        set(value) { information = value }
    /**
     * Discount price is always from normal sales price
     */
    override val discountPrice get() = normalSalePrice
    override val originalPrice get() = normalPrice
    override val discountPercentage get() = discountPercent
    /**
     * If percentage is provided in AdditionalValue we use that, otherwise calculate
     */
    override fun getCalcDiscountPercentage() =
        this.additionalValue?.toIntOrNull() ?: super.getCalcDiscountPercentage()

    /**
     * Only bundle campaigns can be ordered, and the setter discards any assigned value.
     */
    override var canOrder:Boolean
        get() = itemType == TYPE_BUNDLE
        set(value) { }
    /**
     * This and the following overrides return fixed values and drop writes.
     */
    override var lastBoughtString:String?
        get() = null
        set(value) { }
    /**
     * These return empty strings and do not expose benefitValue1 or benefitValue2.
     */
    override var value1:String?
        get() = ""
        set(value) { }
    override var value2:String?
        get() = ""
        set(value) { }
    /**
     * Campaigns show no available amount text
     */
    override val availableAmountText: String?
        get() = null

    override val discountPercentageString: String? get() {
        return when(itemType) {
            // With benefitQty 3, benefitRule 2 and benefitValue1 "100", this gives "3 for kr 100";
            // with benefitRule 1 it gives "3 for 100". A null field is printed as "null" by the
            // string template.
            TYPE_RULE -> "${benefitQty} for ${if (benefitRule != 1) "kr " else ""}${benefitValue1}"
            else -> super.discountPercentageString
        }
    }

    /**
     * The type codes are matched against itemType.
     */
    companion object {
        const val TYPE_BUNDLE = 1
        const val TYPE_DISCOUNT = 2
        const val TYPE_NEWS = 3
        const val TYPE_RULE = 4

        /**
         * Groups shop items into categories; recommended first, then recently bought, then campaigns
         */
        fun categorizeShopItems(
            campaignProducts: List<Campaign>,
            recentlyBoughtProducts: List<Product>?,
            recommendedProducts: List<Product>,
            recommendation: Recommendation?
        ): ArrayList<Category> {
            val list = ArrayList<Category>()
            // A category is created only for a non-empty input, so three empty inputs give an
            // empty list.
            if (campaignProducts.isNotEmpty()) {
                val category = Category()
                category.isCampaignCategory = true
                category.name = "TILBUD OG KAMPANJER"
                // The safe call skips the add when the category's items list is null.
                category.items?.addAll(campaignProducts)
                list.add(category)
            }
            if (!recentlyBoughtProducts.isNullOrEmpty()) {
                val category = Category()
                category.isRecentlyBoughtCategory = true
                category.name = "PRODUKT DU TIDLIGERE HAR KJØPT"
                category.items?.addAll(recentlyBoughtProducts)
                // Inserting at index 0 puts this category ahead of the campaign category.
                list.add(0, category)
            }
            if (recommendedProducts.isNotEmpty()) {
                val category = Category()
                category.isRecommendedCategory = true
                category.name = "ANBEFALTE PRODUKTER"
                category.items?.addAll(recommendedProducts)
                // Only the recommended category carries the recommendation, which may be null.
                category.recommendation = recommendation
                // Inserted at index 0 last, so this category ends up first, with recently bought
                // second and campaigns last.
                list.add(0, category)
            }
            return list
        }
    }
}
