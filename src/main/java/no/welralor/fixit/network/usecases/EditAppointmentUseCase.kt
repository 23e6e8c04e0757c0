/*
 * Routes appointment edits through FlowableUseCase; an EditAppointmentReq goes in and
 * CreateAppointmentResp comes out, matching the response type of the create and reservation use
 * cases.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.CreateAppointmentResp
import no.welralor.fixit.network.entity.EditAppointmentReq
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * All three arguments default to Network's shared instances. The executors serve only the
 * FlowableUseCase constructor.
 */
class EditAppointmentUseCase(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<CreateAppointmentResp, EditAppointmentReq>(threadExecutor, postExecutionThread) {

    /**
     * Forwards the nullable request as it is to editAppointment; the result is not wrapped or
     * mapped.
     */
    override fun buildUseCaseObservable(params: EditAppointmentReq?): Flowable<CreateAppointmentResp> {
        return repository.editAppointment(params)
    }

}
