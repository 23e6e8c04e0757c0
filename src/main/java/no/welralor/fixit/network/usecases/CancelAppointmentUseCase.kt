/*
 * Exposes the remote appointment cancellation as a FlowableUseCase that takes a
 * CancelAppointmentReq and emits CancelAppointmentResp; the Flowable comes straight from
 * RemoteDataApiSource.cancelAppointment.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.CancelAppointmentReq
import no.welralor.fixit.network.entity.CancelAppointmentResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Constructor defaults come from Network. Callers may supply their own repository or executors
 * instead. Only the repository is stored; the executors go to FlowableUseCase.
 */
class CancelAppointmentUseCase(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<CancelAppointmentResp, CancelAppointmentReq>(threadExecutor, postExecutionThread) {

    /**
     * Forwards the whole request, or null when none was given, and adds no transformation to the
     * returned stream.
     */
    override fun buildUseCaseObservable(params: CancelAppointmentReq?): Flowable<CancelAppointmentResp> {
        return repository.cancelAppointment(params)
    }

}
