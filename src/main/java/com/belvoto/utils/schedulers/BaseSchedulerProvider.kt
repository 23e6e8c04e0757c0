/*
 * Declares one Scheduler getter per kind of work, so callers can swap implementations.
 */
package com.belvoto.utils.schedulers

import io.reactivex.Scheduler

interface BaseSchedulerProvider {
    fun computation(): Scheduler

    fun io(): Scheduler

    fun ui(): Scheduler
}
