@file:JvmName("RxExtKt")

package no.welralor.fixit.util

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subscribers.DisposableSubscriber
import no.welralor.fixit.network.job.FlowableUseCase

/**
 * Does the upstream work on the IO pool and delivers the result on the Android main thread, so
 * callbacks can touch views.
 */
fun <T> Single<T>.applySchedulers(): Single<T> {
    return this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
}
/**
 * With no onError, errors go to a handler that does nothing. They are dropped instead of reaching
 * RxJava's global error handler.
 */
fun <T: Any> Single<T>.subscribeBy( onError: ((throwable: Throwable) -> Unit)? = null,  onSuccess: (value : T) -> Unit): Disposable {
    return this.subscribe({onSuccess(it)}, { onError?.invoke(it)})
}
operator fun CompositeDisposable.plusAssign(disposable: Disposable) {
    this.add(disposable)
}

/**
 * Completion is ignored, so only items and errors reach the caller. request defaults to null.
 */
fun <T, P: Any> FlowableUseCase<T, in P>.executeAndThen(request: P? = null, onSuccess:(T)-> Unit, onError: (Throwable)-> Unit){
   return  execute(object : DisposableSubscriber<T>() {
           override fun onComplete() {

           }

           override fun onNext(t: T) {
               onSuccess.invoke(t)
           }

           override fun onError(t: Throwable) {
               onError.invoke(t)
           }
       }, request )

}

/**
 * The same with the use case as first argument. Its JVM name differs from the extension's, whose
 * JVM signature is the same.
 */
@JvmName("executeUseCaseAndThen")
fun <T, P: Any> executeAndThen(useCase: FlowableUseCase<T, in P>, request: P?, onSuccess: (T?) -> Unit, onFailure: (Throwable) -> Unit) =
    useCase.executeAndThen(request, onSuccess, onFailure)
