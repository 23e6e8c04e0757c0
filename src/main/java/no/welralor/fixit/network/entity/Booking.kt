/*
 * Holds the state of one booking in progress: chosen treatments and employees, a date, and a cart
 * of ProductBooking entries. Cart methods find an entry by matching the shop item's itemId and act
 * on the first match, so each item is meant to have at most one entry. Derived properties give
 * cart totals, whether the booking is a plain product order, and which site employees can perform
 * every chosen treatment. removeMissingProducts prunes cart entries whose item appears in none of
 * the given campaign, recommendation or recent lists.
 */
package no.welralor.fixit.network.entity

import android.util.Log
import java.io.Serializable
import java.math.BigDecimal
import no.welralor.fixit.model.vo.DonationCampaignItem
import org.joda.time.DateTime

/**
 * Every property has a default, so Booking() gives an empty booking whose bookingStarted is the
 * time of construction.
 */
data class Booking(
        var existingAppointmentId: String? = null,
        var customerID: String? = null,
        var site: Site? = null,
        var employees: String? = null,
        var treatments: String? = null,
        var employeesIds: MutableList<String?>? = ArrayList(),
        var date: DateTime? = null,
        var treatmentsIds: MutableList<String?>? = ArrayList(),
        var treatmentsRelatedIds: MutableList<String?>? = ArrayList(),
        var treatmentsEntities: MutableSet<Treatment?>? = LinkedHashSet(),
        var productsEntities: MutableList<Product?>? = ArrayList(),
        var hourReminder: Int = 1,
        var dayReminder: Int = 1,
        var lockedOnEmployee: Boolean = false,
        var shopItems: MutableList<ProductBooking?>? = ArrayList(),
        var comment: String? = null,
        var customer: Customer? = null,
        var appointmentID: String? = null,
        var siteID: String? = null,
        var onlyProductsEdit: Boolean = false,
        /**
         * Time the user started the booking process
         */
        var bookingStarted: DateTime? = DateTime(),
        var selectedDate: DateTime? = null,
        /**
         * Tracks products the user chooses from recommendations
         */
        var usedProductRecommendations: MutableList<ShopItem?>? = ArrayList(),
        /**
         * Tracks treatments the user chooses from recommendations
         */
        var usedTreatmentRecommendations: MutableList<Treatment?>? = ArrayList(),
        /**
         * Keeps track of added donations
         */
        var donationCampaignItems: HashMap<String?, DonationCampaignItem?>? = HashMap()
) : Serializable {

    fun removeRelatedTreatment(id: String?) {
        // Builds a new set instead of removing in place, and drops every treatment with that
        // treatmentID while keeping the order of the rest.
        treatmentsEntities = treatmentsEntities?.filter {
            it?.treatmentID != id
        }?.toMutableSet()
    }

    /**
     * Removes the shop items that are found in none of the campaigns,
     * recommended products or recently bought products.
     */
    fun removeMissingProducts(campaigns: List<Campaign?>, recommendedProducts: List<Product?>, recentlyBoughtProducts: List<Product?>): Boolean {
        // Missing items are collected first and removed afterwards, so shopItems is not changed
        // while getMissingProducts iterates over it.
        val missingShopItems = getMissingProducts(campaigns, recommendedProducts, recentlyBoughtProducts)
        if (missingShopItems.isNotEmpty()) {
            for (missingProduct in missingShopItems) {
                removeProduct(missingProduct)
            }
        }
        // True when at least one item was found missing, whether or not each removal succeeded.
        return missingShopItems.isNotEmpty()
    }

    private fun getMissingProducts(
        campaigns: List<Campaign?>,
        recommendedProducts: List<Product?>,
        recentlyBoughtProducts: List<Product?>
    ): List<ShopItem?> {
        val missingShopItems: MutableList<ShopItem?> = ArrayList()
        for (productBooking in shopItems.orEmpty()) {
            // An entry is kept if its itemId matches any of the three lists. For example, with
            // items A and B in the cart, A in campaigns and the other lists empty, only B is
            // reported.
            val hasProduct = campaigns.orEmpty().any { campaign -> campaign?.itemId == productBooking?.shopItem?.itemId }
                    || recommendedProducts.orEmpty().any { recommendation -> recommendation?.itemId == productBooking?.shopItem?.itemId }
                    || recentlyBoughtProducts.orEmpty().any { recommendation -> recommendation?.itemId == productBooking?.shopItem?.itemId }
            if (hasProduct) {
                Log.i("fixit", "has product: " + productBooking?.shopItem?.name)
            } else {
                // Shop item not found in any of the lists
                Log.i("fixit", "missing product: " + productBooking?.shopItem?.name)
                // Entries with no shop item are skipped by continue, so they are never reported or
                // removed.
                missingShopItems.add(productBooking?.shopItem ?: continue)
            }
        }
        return missingShopItems
    }

    // Use this rather than productAmount? < product.MaximumAvailableAmount
    fun canAddProduct(shopItem: ShopItem?): Boolean {
        // A null or false canOrder gives false. Otherwise the cart amount must be strictly below
        // the maximum: with amount 2 and maximum 3 the result is true, and with amount 3 it is
        // false.
        return if (shopItem?.canOrder.orDefault(false)) {
            this.getProductAmount(shopItem) < shopItem?.getMaximumAvailableAmount().orDefault(0)
        } else false
    }


    val totalProductAmount: Int get() {
        // Sums the quantities, not the number of entries. A null value counts as 0, and a null
        // list gives 0.
        return shopItems?.sumOf {
            it?.value.orDefault(0)
        } ?: 0
    }

    /**
     * @return IDs of employees who can perform all of the booking's treatments.
     */
    val employeeIDsWhoHasAllTreatments: List<String> get() {
        // A null site or employee list gives an empty list.
        return site?.employeeIDs
                ?.filterNotNull()
                ?.filter { employeeIDHasAllTreatments(it) }
                ?: ArrayList()
    }

    fun employeeIDHasAllTreatments(employeeID: String?): Boolean {
        // Null treatments or a null employee ID give false. An empty treatment set makes all()
        // true, so any non-null employee qualifies.
        return treatmentsEntities?.let { treatments ->
            employeeID?.let { id ->
                treatments.all { treatment ->
                    treatment?.hasEmployeeID(id).orDefault(false)
                }
            }
        }.orDefault(false)
    }

    private fun isPartOfTreatmentBooking(): Boolean = hasTreatments() && date != null

    /**
     * Only a new, standalone product order counts: it must not be a product edit, must have no
     * appointment ID, and must not have both treatments and a date.
     */
    val isProductOrder: Boolean get() = !onlyProductsEdit && appointmentID == null && !isPartOfTreatmentBooking()

    fun hasTreatments(): Boolean = !treatmentsIds.isNullOrEmpty()

    fun removeProduct(product: ShopItem?): Boolean {
        val booking = getProductBooking(product) ?: return false
        // Returns false when the item has no entry in the cart.
        return shopItems?.remove(booking) ?: return false
    }

    private fun getProductBooking(product: ShopItem?): ProductBooking? {
        return shopItems?.firstOrNull {
            it?.shopItem?.itemId == product?.itemId
        }
    }

    fun getProductAmount(product: ShopItem?): Int {
        return getProductBooking(product)?.value.orDefault(0)
    }

    /**
     * Gives an ID only when exactly one employee is chosen; with none or several it is null.
     */
    val selectedEmployeeID: String? get() = if (hasEmployees() && employeesIds?.size == 1) employeesIds?.get(0) else null

    fun hasEmployees(): Boolean = !employeesIds.isNullOrEmpty()

    /**
     * No maximum is checked here; canAddProduct holds that rule.
     */
    fun incrementProduct(shopItem: ShopItem?): Int {
        var item = getProductBooking(shopItem)

        if (item == null) {
            // A new entry starts at 0, so the first increment returns 1.
            item = ProductBooking(shopItem, 0)
            shopItems?.add(item)
        }
        item.value = item.value.orDefault(0) + 1
        return item.value.orDefault(0)
    }

    /**
     * Sets the amount of the product, adding a booking for it if there is none
     */
    fun setProductAmount(product: ShopItem, amount: Int) {
        // The amount is stored as given, without a floor or maximum, and an entry set to 0 stays
        // in the cart.
        val item = getProductBooking(product)

        if (item == null) {
            shopItems?.add(ProductBooking(product, amount))
        } else {
            item.value = amount
        }
    }

    /**
     * A null totalPrice counts as zero, and an empty or null cart gives BigDecimal.ZERO.
     */
    val totalProductPrice get() =
        shopItems?.map { it?.totalPrice.orDefault(BigDecimal.ZERO) }?.fold(BigDecimal.ZERO) { acc, value -> acc.add(value) }?.orDefault(
            BigDecimal.ZERO)
            ?: BigDecimal.ZERO

    fun decrementProduct(product: ShopItem?): Int {
        // An item with no entry returns 0 without adding one.
        val item = getProductBooking(product) ?: return 0

        item.value = item.value - 1
        // Clamps the amount at 0, so decrementing an entry of 0 leaves 0 and the entry stays in
        // the cart.
        if (item.value.orDefault(0) < 0) {
            item.value = 0
        }
        return item.value.orDefault(0)
    }

    /**
     * Gives each product booking the discounts for its product
     */
    fun setProductDiscounts(productDiscounts: List<ProductDiscount?>?) {
        // Groups the discounts by productId so that each cart entry can look up its own list.
        val discountsByProduct = productDiscounts?.groupBy { it?.productId } ?: emptyMap()
        shopItems?.forEach { productBooking ->
            val discounts = discountsByProduct[productBooking?.shopItem?.itemId].orEmpty()
            // Entries with no matching discounts get an empty list, which clears any discounts set
            // earlier.
            productBooking?.productDiscounts = discounts
        }
    }
}
