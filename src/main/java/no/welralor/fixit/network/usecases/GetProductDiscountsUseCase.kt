/*
 * Requests product discounts using the same GetProductDiscountsReq input as
 * GetProductBestIndividualDiscountsUseCase. It calls the repository's getProductDiscounts and
 * returns its Flowable through FlowableUseCase.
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

class GetProductDiscountsUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetProductDiscountsResp, GetProductDiscountsReq>(threadExecutor, postExecutionThread) {

    /**
     * A null request or null productIds becomes an empty list, so the repository always gets a
     * non-null list. site is passed through and may be null.
     */
    override fun buildUseCaseObservable(params: GetProductDiscountsReq?): Flowable<GetProductDiscountsResp> =
        repository.getProductDiscounts(productIds = params?.productIds ?: emptyList(), site = params?.site)
}
