/*
 * Requests the available times for one week as a FlowableUseCase over GetAvailableTimeWeekReq and
 * GetAvailableTimeWeekResp. The request is unpacked into five separate repository arguments.
 * Defaults for the repository and executors come from Network.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetAvailableTimeWeekReq
import no.welralor.fixit.network.entity.GetAvailableTimeWeekResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Only the repository is stored. The thread executor and post-execution thread are handed to
 * FlowableUseCase.
 */
class GetAvailableTimeWeekUseCase(
        private val repository: RemoteDataApiSource = Network.repository,
        threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
        postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<GetAvailableTimeWeekResp, GetAvailableTimeWeekReq>(threadExecutor, postExecutionThread) {

    /**
     * The five fields are passed by position in this order: employees, treatments, dateMonday,
     * site and existingAppointmentId. Reordering them would silently swap arguments if their types
     * match. A null params makes every argument null through the safe calls.
     */
    override fun buildUseCaseObservable(params: GetAvailableTimeWeekReq?): Flowable<GetAvailableTimeWeekResp> {
        return repository.getAvailableTimeWeek(
                params?.employees,
                params?.treatments,
                params?.dateMonday,
                params?.site,
                params?.existingAppointmentId)
    }


}
