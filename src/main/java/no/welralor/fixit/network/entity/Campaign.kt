package no.welralor.fixit.network.entity

import java.math.BigDecimal

/**
 * Campaign model
 */
data class Campaign(
    var CampaignId:Int? = null,
    var CampaignAvailableToType:Int? = null,
    var CampaignPromotionType:Int? = null,
    var CampaignName:String? = null,
    var Information:String? = null,
    var CampaignType:Int? = null,
    var NumberOfProducts:Int? = null,
    var BenefitRule:Int? = null,
    var BenefitQty:Int? = null,
    var BenefitValue1:String? = null,
    var BenefitValue2:String? = null,
    var AdditionalValue:String? = null,
    override var MaximumAmount:Int? = null,
    var NormalPrice:BigDecimal? = null,
    var NormalSalePrice:BigDecimal? = null,
    var DiscountPercent:BigDecimal? = null,
    var Products:Collection<Product> = listOf(),
    override var Media:MutableList<MediaProduct>? = ArrayList(),
    override val AvailableAmount: Int? = null
): ShopItem() {
    /**
     * A null CampaignId yields an empty id rather than null.
     */
    override fun getItemId() = CampaignId?.toString() ?: ""
    override fun getItemType() = CampaignPromotionType
    override var name: String?
        get() = CampaignName
        set(value) { CampaignName = value }
    override var text: String?
        get() = Information
        set(value) { Information = value }
    /**
     * Discount price is always from normal sales price
     */
    override fun getDiscountPrice() = NormalSalePrice
    override fun getOriginalPrice() = NormalPrice
    override fun getDiscountPercentage() = DiscountPercent
    /**
     * If percentage is provided in AdditionalValue we use that, otherwise calculate
     */
    override fun getCalcDiscountPercentage() =
        this.AdditionalValue?.toIntOrNull() ?: super.getCalcDiscountPercentage()

    /**
     * Only bundle campaigns can be ordered, and writes are ignored because the value is derived
     * from the type.
     */
    override var canOrder:Boolean
        get() = getItemType() == TYPE_BUNDLE
        set(value) { }
    /**
     * The setters here discard their value, so campaigns always report these fixed values.
     */
    override var lastBoughtString:String?
        get() = null
        set(value) { }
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

    override fun getDiscountPercentageString(): String {
        return when(getItemType()) {
            // Rule campaigns read like "3 for kr 100" when BenefitRule is not 1, and "3 for 100"
            // when it is, with BenefitQty 3 and BenefitValue1 "100".
            TYPE_RULE -> "${BenefitQty} for ${if (BenefitRule != 1) "kr " else ""}${BenefitValue1}"
            else -> super.getDiscountPercentageString()
        }
    }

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
            // Campaigns go in first and the later categories are inserted at index 0, so the final
            // order is recommended, recently bought, campaigns.
            val list = ArrayList<Category>()
            if (campaignProducts.isNotEmpty()) {
                val category = Category()
                category.isCampaignCategory = true
                category.name = "TILBUD OG KAMPANJER"
                category.items?.addAll(campaignProducts)
                list.add(category)
            }
            // A null or empty list adds no category.
            if (!recentlyBoughtProducts.isNullOrEmpty()) {
                val category = Category()
                category.isRecentlyBoughtCategory = true
                category.name = "PRODUKT DU TIDLIGERE HAR KJØPT"
                category.items?.addAll(recentlyBoughtProducts)
                list.add(0, category)
            }
            if (recommendedProducts.isNotEmpty()) {
                val category = Category()
                category.isRecommendedCategory = true
                category.name = "ANBEFALTE PRODUKTER"
                category.items?.addAll(recommendedProducts)
                // The recommendation is attached only to the recommended category and may be null.
                category.recommendation = recommendation
                list.add(0, category)
            }
            return list
        }
    }
}
