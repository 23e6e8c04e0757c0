package no.welralor.fixit.network.job.executor

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * A small pool of background threads. They are daemons, so they never keep the process alive.
 */
class JobExecutor : ThreadExecutor {

    private val executor: ExecutorService = Executors.newFixedThreadPool(3) { runnable ->
        Thread(runnable, "job").apply { isDaemon = true }
    }

    override fun execute(command: Runnable) {
        executor.execute(command)
    }
}
