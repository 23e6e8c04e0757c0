/*
 * Holds the state of a product confirmation screen: a loading flag for data binding, the booking
 * being confirmed, and three use cases that the ViewModel owns. All three use cases are released
 * together when the ViewModel is cleared.
 */
package no.welralor.fixit.activity.bookingnew.products

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.ViewModel

import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.usecases.AddProductsToBookingUseCase
import no.welralor.fixit.network.usecases.CreateProductReservationUseCase
import no.welralor.fixit.network.usecases.GetAppointmentsUseCase

class ProductConfirmationViewModel(val getAppointmentsUseCase: GetAppointmentsUseCase,
                                   val addProductsToBookingUseCase: AddProductsToBookingUseCase,
                                   val createProductReservationUseCase: CreateProductReservationUseCase) : ViewModel() {

    val isLoadingBind = ObservableBoolean(false)
    var booking: Booking? = null


    /**
     * Disposes each injected use case, then hands over to the ViewModel superclass cleanup.
     */
    override fun onCleared() {
        getAppointmentsUseCase.dispose()
        addProductsToBookingUseCase.dispose()
        createProductReservationUseCase.dispose()
        super.onCleared()
    }
}
