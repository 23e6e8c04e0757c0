/*
 * Turns a GetSalonWorkTimeReq into a remote work-time query by splitting the request into date,
 * site and day count for the repository. The executors default to those from Network and are
 * handed to FlowableUseCase.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetSalonWorkTimeReq
import no.welralor.fixit.network.entity.GetSalonWorkTimeResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Get salon workTime
 */
class GetSalonWorkTimeUseCase(
    private val repository:
    RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) :
    FlowableUseCase<GetSalonWorkTimeResp, GetSalonWorkTimeReq>(threadExecutor, postExecutionThread) {

    override fun buildUseCaseObservable(params: GetSalonWorkTimeReq?): Flowable<GetSalonWorkTimeResp> {
        // Each field is read with a safe call, so a null request sends null for all three
        // arguments instead of failing here.
        return repository.getSalonWorkTime(params?.date, params?.site, params?.numberOfDays)
    }
}
