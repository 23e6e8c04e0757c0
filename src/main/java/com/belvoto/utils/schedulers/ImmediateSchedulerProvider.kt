package com.belvoto.utils.schedulers

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Allow providing different types of [Scheduler]s.
 */
class ImmediateSchedulerProvider : BaseSchedulerProvider {
    /**
     * Each call returns RxJava's trampoline scheduler, so work runs on the calling thread.
     */
    override fun computation(): Scheduler {
        return Schedulers.trampoline()
    }

    override fun io(): Scheduler {
        return Schedulers.trampoline()
    }

    /**
     * Work scheduled here runs on the calling thread.
     */
    override fun ui(): Scheduler {
        return Schedulers.trampoline()
    }
}
