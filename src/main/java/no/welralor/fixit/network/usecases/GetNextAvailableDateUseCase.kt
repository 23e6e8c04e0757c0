/*
 * Maps a GetNextAvailableDateReq onto the repository's getNextAvailableDate and passes the
 * resulting Flowable to FlowableUseCase, which is built with the thread executor and
 * post-execution thread.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable

import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetNextAvailableDateReq
import no.welralor.fixit.network.entity.GetNextAvailableDateResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * The repository and both threads default to members of Network, and callers can pass others in
 * their place.
 */
class GetNextAvailableDateUseCase constructor(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
) : FlowableUseCase<GetNextAvailableDateResp, GetNextAvailableDateReq>(threadExecutor, postExecutionThread) {

    /**
     * Arguments are passed by name, so their order here need not follow the repository signature.
     * A null request sends null for all four, and employees is sent as employeeId.
     */
    override fun buildUseCaseObservable(params: GetNextAvailableDateReq?): Flowable<GetNextAvailableDateResp> =
        repository.getNextAvailableDate(
            site = params?.site,
            employeeId = params?.employees,
            treatmentIds = params?.treatments,
            startDate = params?.startDate
        )
}
