/*
 * Tracks how many units of one shop item a booking holds, for a product details screen. The
 * booking is the source of truth: each method changes it through its own API and then rereads the
 * amount into the quantity LiveData. The booking should be assigned before bindProduct, or the
 * quantity shows 0.
 */
package no.welralor.fixit.activity.bookingnew.products

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.ShopItem
import no.welralor.fixit.network.usecases.GetProductBestIndividualDiscountsUseCase

class ProductDetailsViewModel(val getProductBestIndividualDiscountsUseCase: GetProductBestIndividualDiscountsUseCase) : ViewModel() {

    var booking: Booking? = null
    var product: ShopItem? = null

    /**
     * Never changed on its own; it is always refreshed from the booking after each operation.
     */
    private val quantity = MutableLiveData<Int>()

    override fun onCleared() {
        getProductBestIndividualDiscountsUseCase.dispose()
        super.onCleared()
    }

    /**
     * A null product is ignored, and any previously bound product stays in place.
     */
    fun bindProduct(product: ShopItem?) {
        if (product != null) {
            this.product = product
            quantity.value = booking?.getProductAmount(product) ?: 0
        }
    }

    /**
     * The booking decides whether one more unit is allowed; if it refuses, the quantity is still
     * republished unchanged.
     */
    fun addQuantity() {
        val product: ShopItem = this.product ?: return
        if (booking?.canAddProduct(product) == true) {
            booking?.incrementProduct(product)
        }
        quantity.value = booking?.getProductAmount(product) ?: 0
    }

    /**
     * Floors at zero, so an amount of 1 becomes 0, while an amount of 0 is left as it is.
     */
    fun removeQuantity() {
        val product: ShopItem = this.product ?: return
        if ((booking?.getProductAmount(product) ?: 0) != 0) {
            val newAmount = (booking?.getProductAmount(product) ?: 0) - 1
            booking?.setProductAmount(product, newAmount)
        }
        quantity.value = booking?.getProductAmount(product) ?: 0
    }
}
