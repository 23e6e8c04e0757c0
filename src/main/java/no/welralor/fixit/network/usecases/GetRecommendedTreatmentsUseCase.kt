/*
 * Fetches recommended treatments for a site, taking the site id as a plain String parameter and
 * forwarding it to the repository's getRecommendedTreatments.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetRecommendedTreatmentsResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

class GetRecommendedTreatmentsUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetRecommendedTreatmentsResp, String>(threadExecutor, postExecutionThread) {

    /**
     * No request object is unpacked here. The given string, or null, is passed on as siteId, and
     * the repository's Flowable is returned directly.
     */
    override fun buildUseCaseObservable(params: String?): Flowable<GetRecommendedTreatmentsResp> =
        repository.getRecommendedTreatments(siteId = params)
}
