/*
 * Wraps the remote edit of a booking's products as a FlowableUseCase over EditProductsOnBookingReq
 * and EditProductsOnBookingResp, delegating everything to RemoteDataApiSource.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.EditProductsOnBookingReq
import no.welralor.fixit.network.entity.EditProductsOnBookingResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * The defaults pull the repository and executors from Network. Passing other instances replaces
 * them for this object only, and the executors are forwarded to the base class.
 */
class EditProductsOnBookingUseCase(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<EditProductsOnBookingResp, EditProductsOnBookingReq>(threadExecutor, postExecutionThread) {

    /**
     * The request, null or not, is given to editProductsOnBooking directly, and its Flowable is
     * returned untouched.
     */
    override fun buildUseCaseObservable(params: EditProductsOnBookingReq?): Flowable<EditProductsOnBookingResp> {
        return repository.editProductsOnBooking(params)
    }

}
