package no.welralor.fixit.network.job.executor

import java.util.concurrent.Executor

/**
 * Runs the use cases' work off the main thread.
 */
interface ThreadExecutor : Executor
