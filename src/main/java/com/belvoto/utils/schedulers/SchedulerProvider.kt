/*
 * Supplies RxJava's shared computation and io pools and the Android main thread for production
 * use.
 */
package com.belvoto.utils.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Allow providing different types of [Scheduler]s.
 */
class SchedulerProvider : BaseSchedulerProvider {
    override fun computation(): Scheduler {
        return Schedulers.computation()
    }

    override fun io(): Scheduler {
        return Schedulers.io()
    }

    /**
     * Downstream callbacks observed on this scheduler run on the main looper.
     */
    override fun ui(): Scheduler {
        return AndroidSchedulers.mainThread()
    }
}
