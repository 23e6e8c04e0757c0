/*
 * Reports booked related treatments to the remote source and exposes the server's BaseResponse as
 * a FlowableUseCase stream.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.BaseResponse
import no.welralor.fixit.network.entity.LogRelatedTreatmentsBookedReq
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Repository and both executors default to the shared Network instances, and callers can pass
 * other instances instead.
 */
class LogRelatedTreatmentsBookedUseCase(
    private val repository:
    RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) :
    FlowableUseCase<BaseResponse, LogRelatedTreatmentsBookedReq>(threadExecutor, postExecutionThread) {

    override fun buildUseCaseObservable(params: LogRelatedTreatmentsBookedReq?): Flowable<BaseResponse> {
        // The whole request object, possibly null, is forwarded without being unpacked.
        return repository.logRelatedTreatmentsBooked(params)
    }
}
