/*
 * Wraps one remote call that fetches a salon's status by a chain id string in a FlowableUseCase.
 * The repository, thread executor and post-execution thread default to the shared instances held
 * by Network unless the caller supplies others.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetSalonStatusWithChainIdResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Get salon status
 */
class GetSalonStatusWithChainIdUseCase(
    private val repository:
    RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) :
    FlowableUseCase<GetSalonStatusWithChainIdResp, String>(threadExecutor, postExecutionThread) {

    /**
     * The String parameter is forwarded unchanged, so a null id reaches the repository call as
     * null.
     */
    override fun buildUseCaseObservable(params: String?): Flowable<GetSalonStatusWithChainIdResp> {
        return repository.getSalonStatusWithChainId(params)
    }
}
