/*
 * Sends an UpdateCustomerConsentReq to the remote source and returns the updated consent as a
 * ConsentResponse stream, built inside a FlowableUseCase whose repository and executors default to
 * Network's.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.ConsentResponse
import no.welralor.fixit.network.entity.UpdateCustomerConsentReq
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Update user consent
 */
class UpdateUserConsentUseCase(
    private val repository:
        RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) :
    FlowableUseCase<ConsentResponse, UpdateCustomerConsentReq>(
        threadExecutor,
        postExecutionThread
    ) {

    override fun buildUseCaseObservable(params: UpdateCustomerConsentReq?): Flowable<ConsentResponse> {
        // A request is required: !! throws NullPointerException if the parameter is null, before
        // any repository call is made.
        return repository.updateUserConsent(params!!)
    }
}
