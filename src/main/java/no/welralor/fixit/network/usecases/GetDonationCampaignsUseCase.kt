/*
 * Retrieves donation campaigns for a site through FlowableUseCase. Only the site field of
 * GetDonationCampaignsReq is read before the repository call. The repository and executors default
 * to Network's shared instances.
 */
package no.welralor.fixit.network.usecases

import io.reactivex.Flowable
import no.welralor.fixit.network.Network
import no.welralor.fixit.network.RemoteDataApiSource
import no.welralor.fixit.network.entity.GetDonationCampaignsReq
import no.welralor.fixit.network.entity.GetDonationCampaignsResp
import no.welralor.fixit.network.job.FlowableUseCase
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * The repository is kept as a private field. The two executors exist here only to be passed to the
 * FlowableUseCase constructor.
 */
class GetDonationCampaignsUseCase(
    private val repository: RemoteDataApiSource = Network.repository,
    threadExecutor: ThreadExecutor = Network.provideThreadExecutor,
    postExecutionThread: PostExecutionThread = Network.providePostExecutionThread
    ) : FlowableUseCase<GetDonationCampaignsResp, GetDonationCampaignsReq>(threadExecutor, postExecutionThread) {

    /**
     * A null params turns into a null site argument through the safe call. Nothing is mapped onto
     * the repository's Flowable.
     */
    override fun buildUseCaseObservable(params: GetDonationCampaignsReq?): Flowable<GetDonationCampaignsResp> {
        return repository.getDonationCampaigns(params?.site)
    }
}
