package no.welralor.fixit.network.job.executor

import io.reactivex.Scheduler

/**
 * Where the use cases deliver their results.
 */
interface PostExecutionThread {
    val scheduler: Scheduler
}
