/*
 * Looks up treatments related to a proposed appointment, using GetValidateAppointmentReq as its
 * input. It maps the request's site, employee, treatment and start-time fields onto the
 * repository's getRelatedTreatments, and the Flowable goes back through FlowableUseCase.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetRelatedTreatmentsResp
import no.welralor.fixit.network.entity.GetValidateAppointmentReq
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * The constructor defaults come from Network, so callers need to pass only the dependencies they
 * want to replace.
 */
class GetRelatedTreatmentsUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetRelatedTreatmentsResp, GetValidateAppointmentReq>(threadExecutor, postExecutionThread) {

    /**
     * site is taken from siteIdInt, and every argument becomes null when the request is null.
     */
    override fun buildUseCaseObservable(params: GetValidateAppointmentReq?): Flowable<GetRelatedTreatmentsResp> =
        repository.getRelatedTreatments(
            site = params?.siteIdInt,
            employeeId = params?.employeeId,
            treatmentIds = params?.treatmentsIds,
            startTime = params?.startTime
        )
}
