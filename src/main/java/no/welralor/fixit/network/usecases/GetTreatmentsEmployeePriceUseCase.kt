/*
 * Asks the remote source for employee prices of treatments. A GetTreatmentsEmployeePriceReq is
 * unpacked into employees, treatments and site for the repository, and the resulting Flowable is
 * returned to FlowableUseCase, built with executors that default to Network's.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetTreatmentsEmployeePriceReq
import no.welralor.fixit.network.entity.GetTreatmentsEmployeePriceResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Get updated employee price of treatments
 */
class GetTreatmentsEmployeePriceUseCase(
    private val repository:
        RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) :
    FlowableUseCase<GetTreatmentsEmployeePriceResp, GetTreatmentsEmployeePriceReq>(
        threadExecutor,
        postExecutionThread
    ) {

    override fun buildUseCaseObservable(params: GetTreatmentsEmployeePriceReq?): Flowable<GetTreatmentsEmployeePriceResp> {
        // Safe calls mean a null request yields three null arguments, and the argument order must
        // stay employees, treatments, site to match getTreatmentsEmployeePrice.
        return repository.getTreatmentsEmployeePrice(
            params?.employees,
            params?.treatments,
            params?.site
        )
    }
}
