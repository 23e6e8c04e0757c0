/*
 * Turns a GetClosestAvailableTimeReq into a call to the repository's getGetClosestAvailableTime
 * and returns that Flowable through FlowableUseCase, whose constructor receives the thread
 * executor and post-execution thread.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetClosestAvailableTimeReq
import no.welralor.fixit.network.entity.GetClosestAvailableTimeResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Each constructor argument defaults to a member of Network, so a call with no arguments uses the
 * shared repository and threads.
 */
class GetGetClosestAvailableTimeUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetClosestAvailableTimeResp, GetClosestAvailableTimeReq>(threadExecutor, postExecutionThread) {

    /**
     * A null request makes every argument null through the safe calls; wantedTime is sent as
     * timeNow and employees as employeeId.
     */
    override fun buildUseCaseObservable(params: GetClosestAvailableTimeReq?): Flowable<GetClosestAvailableTimeResp> =
        repository.getGetClosestAvailableTime(
            timeNow = params?.wantedTime,
            site = params?.site,
            employeeId = params?.employees,
            treatmentIds = params?.treatments
        )
}
