/*
 * Requests the best individual discounts for a list of products at a site. It unpacks a
 * GetProductDiscountsReq into the repository's getProductBestIndividualDiscounts and returns that
 * Flowable through FlowableUseCase.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetProductDiscountsReq
import no.welralor.fixit.network.entity.GetProductDiscountsResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

class GetProductBestIndividualDiscountsUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetProductDiscountsResp, GetProductDiscountsReq>(threadExecutor, postExecutionThread) {

    /**
     * productIds is never null here: if the request or its list is null, an empty list is sent
     * instead. site may still be null.
     */
    override fun buildUseCaseObservable(params: GetProductDiscountsReq?): Flowable<GetProductDiscountsResp> =
        repository.getProductBestIndividualDiscounts(productIds = params?.productIds ?: emptyList(), site = params?.site)
}
