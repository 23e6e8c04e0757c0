/*
 * Turns the repository's appointment-creation call into a FlowableUseCase from
 * CreateAppointmentReq to CreateAppointmentResp; building the stream is the only logic here.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.CreateAppointmentReq
import no.welralor.fixit.network.entity.CreateAppointmentResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * With no arguments, the repository and both executors are taken from Network. The executors are
 * passed to FlowableUseCase and not held by this class.
 */
class CreateAppointmentUseCase(
        private val repository: RemoteDataApiSource = Network.repository,
        threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
        postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<CreateAppointmentResp, CreateAppointmentReq>(threadExecutor, postExecutionThread) {

    /**
     * Returns the repository's Flowable directly; a null params reaches createAppointment as null
     * because nothing is checked first.
     */
    override fun buildUseCaseObservable(params: CreateAppointmentReq?): Flowable<CreateAppointmentResp> {
        return repository.createAppointment(params)
    }

}
