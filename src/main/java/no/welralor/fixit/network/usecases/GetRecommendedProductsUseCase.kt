/*
 * Loads recommended products for a site. It shares the GetCampaignsOrProductsReq input type with
 * GetProductsUseCase but calls the repository's getRecommendedProducts instead.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetCampaignsOrProductsReq
import no.welralor.fixit.network.entity.GetRecommendedProductsResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * The repository and both threads default to members of Network, so a constructor call with no
 * arguments works.
 */
class GetRecommendedProductsUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetRecommendedProductsResp, GetCampaignsOrProductsReq>(threadExecutor, postExecutionThread) {

    /**
     * Only siteID is taken from the request, and with a null request the site argument is null.
     */
    override fun buildUseCaseObservable(params: GetCampaignsOrProductsReq?): Flowable<GetRecommendedProductsResp> =
        repository.getRecommendedProducts(site = params?.siteID)
}
