/*
 * Fetches campaigns for a site as a FlowableUseCase emitting GetCampaignsResp. Only a single field
 * of the request reaches the repository. Network supplies the default repository and executors,
 * and the executors go to the base class.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetCampaignsOrProductsReq
import no.welralor.fixit.network.entity.GetCampaignsResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Shares GetCampaignsOrProductsReq with GetAppointmentsUseCase but reads a different field, siteID.
 */
class GetCampaignsUseCase(
        private val repository: RemoteDataApiSource = Network.repository,
        threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
        postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<GetCampaignsResp, GetCampaignsOrProductsReq>(threadExecutor, postExecutionThread) {

    /**
     * Thanks to the safe call, a missing params gives getCampaigns a null site ID rather than
     * failing here. The returned Flowable is the repository's own.
     */
    override fun buildUseCaseObservable(params: GetCampaignsOrProductsReq?): Flowable<GetCampaignsResp> {
        return repository.getCampaigns(params?.siteID)
    }
}
