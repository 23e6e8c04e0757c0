/*
 * Keeps the booking being edited in the cart, null until the screen sets it, and ties the given
 * product-discounts use case to this ViewModel's lifetime by disposing it in onCleared.
 */
package no.welralor.fixit.activity.bookingnew.cart

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.ViewModel
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.usecases.GetProductDiscountsUseCase

class CartViewModel(val getProductDiscountsUseCase: GetProductDiscountsUseCase) :
    ViewModel() {

    /**
     * The main booking-object
     */
    var booking: Booking? = null

    // OBSERVABLES
    @Deprecated("Using other solution for booking cart")
    val isLoadingBind: ObservableBoolean = ObservableBoolean(false)

    override fun onCleared() {
        getProductDiscountsUseCase.dispose()
        super.onCleared()
    }
}
