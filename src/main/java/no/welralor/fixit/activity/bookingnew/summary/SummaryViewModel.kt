/*
 * Keeps a loading flag and the current booking for the summary screen and logs related treatments
 * that were booked. Both use cases it receives are disposed when the view model is cleared.
 */
package no.welralor.fixit.activity.bookingnew.summary

import android.content.Context
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.ViewModel
import no.welralor.fixit.network.entity.Booking
import no.welralor.fixit.network.entity.LogRelatedTreatmentsBookedReq
import no.welralor.fixit.network.usecases.GetSalonStatusUseCase
import no.welralor.fixit.network.usecases.LogRelatedTreatmentsBookedUseCase
import no.welralor.fixit.util.executeAndThen

class SummaryViewModel(
    private val getSalonStatusUseCase: GetSalonStatusUseCase,
    private val logRelatedTreatmentsBookedUseCase: LogRelatedTreatmentsBookedUseCase,
    val context: Context
) : ViewModel() {

    /**
     * Data-binding layouts observe this flag and update when it changes. It starts false, and
     * nothing in this class sets it.
     */
    val isLoadingBind = ObservableBoolean(false)

    var booking: Booking? = null

    override fun onCleared() {
        // Dispose all the usecases in the viewmodel here
        getSalonStatusUseCase.dispose()
        logRelatedTreatmentsBookedUseCase.dispose()
        super.onCleared()
    }

    fun performLogRelatedTreatmentsBookedUseCase(param: LogRelatedTreatmentsBookedReq) {
        // The call is fire-and-forget. A result is only printed, and a non-null error only has its
        // stack trace printed, so the screen never learns of success or failure.
        logRelatedTreatmentsBookedUseCase.executeAndThen(param, {
            println("logged treatments $it")
        }) { e -> e?.printStackTrace() }
    }
}
