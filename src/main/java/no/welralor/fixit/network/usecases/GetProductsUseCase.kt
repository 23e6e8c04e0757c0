/*
 * Loads products for a site by reading siteID from a GetCampaignsOrProductsReq and forwarding it
 * to the repository's getProducts. FlowableUseCase receives the thread executor and post-execution
 * thread.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetCampaignsOrProductsReq
import no.welralor.fixit.network.entity.GetProductsResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * The constructor defaults come from Network, so a call with no arguments uses the shared
 * repository and threads.
 */
class GetProductsUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetProductsResp, GetCampaignsOrProductsReq>(threadExecutor, postExecutionThread) {

    /**
     * A null request, or a null siteID, sends a null site to the repository.
     */
    override fun buildUseCaseObservable(params: GetCampaignsOrProductsReq?): Flowable<GetProductsResp> =
        repository.getProducts(site = params?.siteID)
}
