/*
 * Checks proposed appointment settings against the remote source. A GetValidateAppointmentReq is
 * split into site id, employee id, treatment ids and start time, and the repository's Flowable of
 * ValidateAppointmentResp becomes the use case result, run on the supplied or Network-default
 * executors.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetValidateAppointmentReq
import no.welralor.fixit.network.entity.ValidateAppointmentResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Validates appointment settings
 */
class GetValidateAppointmentUseCase(
    private val repository:
        RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) :
    FlowableUseCase<ValidateAppointmentResp, GetValidateAppointmentReq>(
        threadExecutor,
        postExecutionThread
    ) {

    override fun buildUseCaseObservable(params: GetValidateAppointmentReq?): Flowable<ValidateAppointmentResp> {
        // All four fields are read with safe calls, so a null request sends four nulls, and the
        // order site, employee, treatments, start time must match getValidateAppointment.
        return repository.getValidateAppointment(
            params?.siteIdInt,
            params?.employeeId,
            params?.treatmentsIds,
            params?.startTime
        )
    }
}
