package com.belvoto.utils.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Allow providing different types of [Scheduler]s.
 */
class ImmediateSchedulerProvider : BaseSchedulerProvider {
    /**
     * Each call returns RxJava's shared computation pool, so no new threads are created per call.
     */
    override fun computation(): Scheduler {
        return Schedulers.computation()
    }

    override fun io(): Scheduler {
        return Schedulers.io()
    }

    /**
     * Work scheduled here runs on the Android main thread.
     */
    override fun ui(): Scheduler {
        return AndroidSchedulers.mainThread()
    }
}
