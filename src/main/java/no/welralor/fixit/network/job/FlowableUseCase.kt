package no.welralor.fixit.network.job

import io.reactivex.Flowable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import no.welralor.fixit.network.job.executor.PostExecutionThread
import no.welralor.fixit.network.job.executor.ThreadExecutor

/**
 * One server call: the work runs on the thread executor and its result is delivered on the
 * post-execution scheduler. dispose() ends every subscription this use case has made.
 */
abstract class FlowableUseCase<T, in Params>(
    private val threadExecutor: ThreadExecutor,
    private val postExecutionThread: PostExecutionThread
) {

    private val disposables = CompositeDisposable()

    abstract fun buildUseCaseObservable(params: Params?): Flowable<T>

    fun execute(subscriber: DisposableSubscriber<T>, params: Params?) {
        val flowable = buildUseCaseObservable(params)
            .subscribeOn(Schedulers.from(threadExecutor))
            .observeOn(postExecutionThread.scheduler)
        disposables.add(flowable.subscribeWith(subscriber))
    }

    fun dispose() {
        if (!disposables.isDisposed) disposables.dispose()
    }
}
