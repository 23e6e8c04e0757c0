/*
 * Fetches the salon status from the repository's getSalonStatus, which takes no arguments, and
 * exposes the resulting Flowable through FlowableUseCase.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetSalonStatusResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

class GetSalonStatusUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetSalonStatusResp, Void>(threadExecutor, postExecutionThread) {

    /**
     * With Void as the parameter type, null is the only value callers can pass, and params is not
     * read before the repository is called.
     */
    override fun buildUseCaseObservable(params: Void?): Flowable<GetSalonStatusResp> =
        repository.getSalonStatus()
}
