/*
 * Wraps the remote call that adds products to a booking as a FlowableUseCase, with
 * AddProductsToBookingResp as the emitted type and AddProductsToBookingReq as the request type;
 * the stream comes from its buildUseCaseObservable override.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.AddProductsToBookingReq
import no.welralor.fixit.network.entity.AddProductsToBookingResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Every default is taken from Network, so a no-argument construction uses that shared repository
 * and those shared executors. The two executors are only handed to the base constructor and are
 * not kept here.
 */
class AddProductsToBookingUseCase(
        private val repository: RemoteDataApiSource = Network.repository,
        threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
        postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<AddProductsToBookingResp, AddProductsToBookingReq>(threadExecutor, postExecutionThread) {

    /**
     * Passes params to the repository unchanged, null included, and returns its Flowable as is,
     * with no mapping or error handling.
     */
    override fun buildUseCaseObservable(params: AddProductsToBookingReq?): Flowable<AddProductsToBookingResp> {
        return repository.addProductsToBooking(params)
    }

}
