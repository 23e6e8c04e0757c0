/*
 * Maps a product record from the network JSON, using the capitalised keys named in each
 * SerializedName, and presents it as a ShopItem. The overrides at the bottom expose Id, Type,
 * Price and NormalPrice under ShopItem's item id, item type, discount price and original price
 * names, so shop code can treat products like any other ShopItem.
 */
package no.welralor.fixit.network.entity

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Every parameter has a default, so Kotlin also emits a no-argument constructor, and any key
 * missing from the JSON leaves the field at the default shown here.
 */
data class Product(
    @SerializedName("Id") var id: String? = null,
    @SerializedName("Type") var type: Int = 0,
    @SerializedName("Name") override var name: String? = null,
    @SerializedName("Text") override var text: String? = null,
    @SerializedName("Brand") override var brand: String? = null,
    @SerializedName("Serie") override var serie: String? = null,
    @SerializedName("Price") var price: BigDecimal? = null,
    @SerializedName("NormalPrice") var normalPrice: BigDecimal? = null,
    @SerializedName("DiscountPercentage") override var discountPercentage: BigDecimal? = null,
    @SerializedName("PictureId") var pictureId: String? = null,
    @SerializedName("Categories") var categories: List<Category>? = ArrayList(),
    @SerializedName("CanOrder") override var canOrder: Boolean = false,
    @SerializedName("AvailableAmountText") override var availableAmountText: String? = null,
    @SerializedName("AvailableAmount") override var availableAmount: Int = 0,
    @SerializedName("MaximumAmount") override var maximumAmount: Int = 0,
    @SerializedName("Value1") override var value1: String? = null,
    @SerializedName("Value2") override var value2: String? = null,
    @SerializedName("LastBoughtString") override var lastBoughtString: String? = null,
    @SerializedName("CampaignBubbleId") var campaignBubbleId: Int = 0,
    @SerializedName("ImageUrl") var imageUrl: String? = null,
    @SerializedName("Media") override var media: List<MediaProduct>? = ArrayList()
) : ShopItem() {

    companion object {
        const val INVALID_AMOUNT = -1
        const val IMAGE_MEDIA = "image"
    }

    override val itemId: String?
        get() = this.id

    override val itemType: Int?
        get() = this.type

    // Price is what ShopItem consumers such as ProductBooking charge per unit, and NormalPrice is
    // reported as the original price.
    override val discountPrice: BigDecimal?
        get() = this.price

    override val originalPrice: BigDecimal?
        get() = this.normalPrice
}
