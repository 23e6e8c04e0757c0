package no.welralor.fixit.network.entity

import java.math.BigDecimal

/**
 * Serves as a ShopItem: the overrides below map this entity's fields onto the shared ShopItem
 * properties.
 */
data class Product(
    var Id: String? = null,
    var Type: Int = 0,
    override var Name: String? = null,
    override var Text: String? = null,
    override var Brand: String? = null,
    override var Serie: String? = null,
    var Price: BigDecimal? = null,
    var NormalPrice: BigDecimal? = null,
    override var DiscountPercentage: BigDecimal? = null,
    var PictureId: String? = null,
    var Categories: List<Category>? = ArrayList(),
    override var CanOrder: Boolean = false,
    override var AvailableAmountText: String? = null,
    override var AvailableAmount: Int = 0,
    override var MaximumAmount: Int = 0,
    override var Value1: String? = null,
    override var Value2: String? = null,
    override var LastBoughtString: String? = null,
    var CampaignBubbleId: Int = 0,
    var ImageUrl: String? = null,
    override var Media: List<MediaProduct>? = ArrayList()
) : ShopItem() {

    companion object {
        const val INVALID_AMOUNT = -1
        const val IMAGE_MEDIA = "image"
    }

    override val itemId: String?
        get() = this.Id

    override val itemType: Int?
        get() = this.Type

    /**
     * Price is exposed as the discounted price and NormalPrice as the original. Either may be
     * null, and ProductBooking then leaves that unit out of its totals.
     */
    override val discountPrice: BigDecimal?
        get() = this.Price

    override val originalPrice: BigDecimal?
        get() = this.NormalPrice
}
