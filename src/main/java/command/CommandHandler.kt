/*
 * Declares a command executor that takes a prefix, a writer and arguments, plus a Registry whose
 * getHandler may return null.
 */
package command

import java.io.PrintWriter

interface CommandHandler {

    fun execute(prefix: String, writer: PrintWriter, args: Array<String>): Boolean

    companion object Registry {
        private var handler: CommandHandler? = null

        fun getHandler(): CommandHandler? {
            return handler
        }

    }
}
