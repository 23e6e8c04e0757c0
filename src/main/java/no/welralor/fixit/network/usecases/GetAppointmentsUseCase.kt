/*
 * Loads a customer's appointments as a FlowableUseCase emitting GetAppointmentsResp. Only one
 * value is taken from the shared request type before the repository is called. The repository and
 * executors default to Network's instances, and the executors go to FlowableUseCase.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetAppointmentsResp
import no.welralor.fixit.network.entity.GetCampaignsOrProductsReq
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * Reuses GetCampaignsOrProductsReq as its request; only customerID is read from it.
 */
class GetAppointmentsUseCase(
        private val repository: RemoteDataApiSource = Network.repository,
        threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
        postExecutionThread: PostExecutionThread = Network.providePostExecutionThread) : FlowableUseCase<GetAppointmentsResp, GetCampaignsOrProductsReq>(threadExecutor, postExecutionThread) {

    /**
     * Uses a safe call, so a null params does not throw here; getAppointments then receives null
     * as the customer ID. A request whose customerID is null has the same effect.
     */
    override fun buildUseCaseObservable(params: GetCampaignsOrProductsReq?): Flowable<GetAppointmentsResp> {
        return repository.getAppointments(params?.customerID)
    }
}
