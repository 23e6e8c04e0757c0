/*
 * Fetches popular treatments for a site by passing a site id string straight to the repository's
 * getPopularTreatments. The scheduling dependencies are handed to FlowableUseCase.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetPopularTreatmentsResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

class GetPopularTreatmentsUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetPopularTreatmentsResp, String>(threadExecutor, postExecutionThread) {

    /**
     * The parameter is the site id itself rather than a request object, and a null params is
     * forwarded as a null siteId.
     */
    override fun buildUseCaseObservable(params: String?): Flowable<GetPopularTreatmentsResp> =
        repository.getPopularTreatments(siteId = params)
}
