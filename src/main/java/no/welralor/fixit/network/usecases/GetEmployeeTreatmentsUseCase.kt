/*
 * Loads employee treatments as a FlowableUseCase from GetEmployeeTreatmentsReq to
 * GetEmployeeTreatmentsResp by passing two request fields to the repository. Network provides the
 * default repository and executors.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetEmployeeTreatmentsReq
import no.welralor.fixit.network.entity.GetEmployeeTreatmentsResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Only the repository is held as a field. The executors feed the FlowableUseCase constructor.
 */
class GetEmployeeTreatmentsUseCase(
        private val repository: RemoteDataApiSource = Network.repository,
        threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
        postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<GetEmployeeTreatmentsResp, GetEmployeeTreatmentsReq>(threadExecutor, postExecutionThread) {

    /**
     * The fields go in the order siteId, then customerId, matching the repository's positional
     * parameters. If params is null, both arguments become null.
     */
    override fun buildUseCaseObservable(params: GetEmployeeTreatmentsReq?): Flowable<GetEmployeeTreatmentsResp> {
        return repository.getEmployeeTreatments(params?.siteId, params?.customerId)
    }

}
