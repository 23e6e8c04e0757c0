/*
 * Runs the consent use cases for the consent screen. Fetching passes the caller's subscriber
 * straight to the use case. Updating wraps a failure callback in a new subscriber for each call.
 * onCleared disposes both use cases when the view model is cleared.
 */
package no.welralor.fixit.activity.userconsent

import androidx.databinding.ObservableBoolean
import androidx.lifecycle.ViewModel

import io.reactivex.subscribers.DisposableSubscriber

import no.welralor.fixit.network.entity.ConsentResponse
import no.welralor.fixit.network.entity.UpdateCustomerConsentReq
import no.welralor.fixit.network.usecases.GetUserConsentUseCase
import no.welralor.fixit.network.usecases.UpdateUserConsentUseCase

class UpdateConsentViewModel(
    private val getUserConsentUseCase: GetUserConsentUseCase,
    private val updateUserConsentUseCase: UpdateUserConsentUseCase
) : ViewModel() {

    /**
     * Exposed for binding. Nothing in this class changes it from false.
     */
    private val isLoadingBind: ObservableBoolean = ObservableBoolean(false)

    fun isLoadingBind(): ObservableBoolean {
        return isLoadingBind
    }

    override fun onCleared() {
        getUserConsentUseCase.dispose()
        updateUserConsentUseCase.dispose()
        super.onCleared()
    }

    /**
     * The response goes to the caller's subscriber, and customerID is passed on as given, null
     * included.
     */
    fun getUserConsent(observer: DisposableSubscriber<ConsentResponse>, customerID: String?) {
        getUserConsentUseCase.execute(observer, customerID)
    }

    fun updateUserConsent(updateCustomerConsentReq: UpdateCustomerConsentReq, onFailure: (Throwable) -> Unit) {
        // A fresh subscriber is built for every update, so each request reports its own failure.
        updateUserConsentUseCase.execute(subscribeConsentChange(onFailure), updateCustomerConsentReq)
    }

    /**
     * Only an error is reported to the screen, through onFailure.
     */
    private fun subscribeConsentChange(onFailure: (Throwable) -> Unit): DisposableSubscriber<ConsentResponse> {
        // onNext and onComplete ignore the response; only onError reaches the caller.
        return (object : DisposableSubscriber<ConsentResponse>() {
            override fun onComplete() {
            }

            override fun onError(e: Throwable) {
                onFailure(e)
            }

            override fun onNext(t: ConsentResponse?) {
            }
        })
    }
}
