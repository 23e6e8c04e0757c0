/*
 * Runs the product-reservation call through FlowableUseCase; it takes a ProductReservationRequest
 * and emits CreateAppointmentResp, the same response type that CreateAppointmentUseCase emits.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.CreateAppointmentResp
import no.welralor.fixit.network.entity.ProductReservationRequest
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * The repository defaults to Network.repository and the executors to Network's providers. Only the
 * repository is kept as a field.
 */
class CreateProductReservationUseCase(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<CreateAppointmentResp, ProductReservationRequest>(threadExecutor, postExecutionThread) {

    /**
     * Hands params, possibly null, to createProductReservation and returns that Flowable
     * unaltered, so subscribers receive CreateAppointmentResp values.
     */
    override fun buildUseCaseObservable(params: ProductReservationRequest?): Flowable<CreateAppointmentResp> {
        return repository.createProductReservation(params)
    }

}
