package ra

import java.util.concurrent.CopyOnWriteArrayList

/**
 * An ordered list of steps. Running the group runs the steps from the first one that has not yet
 * passed; a step that returns false or throws stops the run, and the next run starts again from
 * it. Steps that passed are not run again until [reset].
 */
open class TaskGroup : Runnable {
    private val steps = CopyOnWriteArrayList<() -> Boolean>()
    private var passed = 0

    fun add(step: () -> Boolean) {
        steps.add(step)
    }

    @Synchronized
    override fun run() {
        while (passed < steps.size) {
            val ok = try {
                steps[passed]()
            } catch (t: Throwable) {
                false
            }
            if (!ok) {
                return
            }
            passed++
        }
    }

    /**
     * Forgets which steps passed and runs the whole group again in the background.
     */
    fun reset() {
        synchronized(this) {
            passed = 0
        }
        TaskRunner.runAll(this)
    }
}
