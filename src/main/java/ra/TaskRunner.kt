package ra

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Runs tasks one after another on a single background thread, in the order given. A task that
 * throws does not keep the ones after it from running.
 */
object TaskRunner {
    private val executor: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "TaskRunner").apply { isDaemon = true }
    }

    @JvmStatic
    fun runAll(vararg tasks: Runnable) {
        val batch = tasks.toList()
        executor.execute {
            for (task in batch) {
                try {
                    task.run()
                } catch (t: Throwable) {
                }
            }
        }
    }
}
