/*
 * Loads a user's consent configuration as a ConsentResponse stream by passing a String parameter
 * to the repository inside a FlowableUseCase whose executors default to Network's.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.ConsentResponse
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Get user consent config
 */
class GetUserConsentUseCase(
    private val repository:
        RemoteDataApiSource = Network.repository,
    threadExecutor:
        ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread:
        PostExecutionThread = Network.providePostExecutionThread
) :
    FlowableUseCase<ConsentResponse, String>(
        threadExecutor,
        postExecutionThread
    ) {

    override fun buildUseCaseObservable(params: String?): Flowable<ConsentResponse> {
        // Here the parameter is a precondition: !! throws NullPointerException when the observable
        // is built with null, so no repository call happens without a value.
        return repository.getUserConsent(params!!)
    }
}
