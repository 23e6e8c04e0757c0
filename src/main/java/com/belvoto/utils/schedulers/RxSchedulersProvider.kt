/*
 * Builds RxJava transformers that start a Completable or Single on the io or computation pool and
 * deliver its results on the Android main thread. Each call returns a new transformer, which is
 * applied with compose.
 */
package com.belvoto.utils.schedulers

import io.reactivex.CompletableTransformer
import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class RxSchedulersProvider {
    /**
     * The three schedulers are read once, when the instance is built, and every transformer from
     * this instance shares them.
     */
    private val mainThreadScheduler = AndroidSchedulers.mainThread()

    private val ioScheduler = Schedulers.io()

    private val computationScheduler = Schedulers.computation()

    fun ioToMainTransformerCompletableCompletable(): CompletableTransformer {
        // subscribeOn sets where the upstream work runs and observeOn sets where downstream
        // callbacks run; both are needed to get off-main work with main-thread results.
        return CompletableTransformer { completable ->
            completable
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
        }
    }

    fun computationToMainTransformerCompletable(): CompletableTransformer {
        return CompletableTransformer { completable ->
            completable
                .subscribeOn(computationScheduler)
                .observeOn(mainThreadScheduler)
        }
    }

    /**
     * The type parameter T passes the Single's value type through unchanged.
     */
    fun <T> getIoToMainTransformerSingle(): SingleTransformer<T, T> {
        return SingleTransformer { single ->
            single
                .subscribeOn(ioScheduler)
                .observeOn(mainThreadScheduler)
        }
    }

    fun <T> getComputationToMainTransformerSingle(): SingleTransformer<T, T> {
        return SingleTransformer { single ->
            single
                .subscribeOn(computationScheduler)
                .observeOn(mainThreadScheduler)
        }
    }
}
