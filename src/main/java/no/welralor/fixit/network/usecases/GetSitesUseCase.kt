/*
 * Fetches sites through the repository as a FlowableUseCase whose optional Int parameter goes
 * straight to the remote call, with repository and executors defaulting to Network's.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetSitesResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Get sites
 */
class GetSitesUseCase(
    private val repository:
    RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) :
    FlowableUseCase<GetSitesResp, Int?>(threadExecutor, postExecutionThread) {

    /**
     * The parameter type is nullable Int, so null is an accepted input and reaches getSites as is.
     */
    override fun buildUseCaseObservable(params: Int?): Flowable<GetSitesResp> {
        return repository.getSites(params)
    }
}
