/*
 * Forwards every call to android.util.Log at debug, verbose, info, warning or error level. Most
 * names are aliases that delegate to d, i, w or e, so a change to one of those four reaches all of
 * its aliases. verbose calls Log.v directly, and format ends in d.
 */
package logging

import android.util.Log
import java.util.Locale

/**
 * Static logging helpers over android.util.Log. The tag comes first in every method; a null
 * message is logged as "null" because Log rejects null messages.
 */
object Logger {

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        Log.d(tag, msg.toString())
    }

    @JvmStatic
    fun debug(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun log(tag: String?, msg: String?) = d(tag, msg)

    @JvmStatic
    fun verbose(tag: String?, msg: String?) {
        Log.v(tag, msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        Log.i(tag, msg.toString())
    }

    @JvmStatic
    fun info(tag: String?, msg: String?) = i(tag, msg)

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        Log.w(tag, msg.toString())
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?) = w(tag, msg)

    @JvmStatic
    fun warn(tag: String?, tr: Throwable?) {
        // This overload takes no message, so Log logs only the throwable and its stack trace.
        Log.w(tag, tr)
    }

    @JvmStatic
    fun warn(tag: String?, msg: String?, tr: Throwable?) {
        Log.w(tag, msg.toString(), tr)
    }

    /** The third argument is not a Throwable: it is appended to the message. */
    @JvmStatic
    fun warn(tag: String?, msg: String?, extra: Any?) {
        // A template renders a null msg or extra as "null", so warn(tag, "a", 5) logs "a5". A call
        // whose third argument has static type Throwable, or is a bare null, resolves to the
        // Throwable overload above, because that overload is the more specific one.
        Log.w(tag, "$msg$extra")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        Log.e(tag, msg.toString())
    }

    @JvmStatic
    fun error(tag: String?, msg: String?) = e(tag, msg)

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?) {
        Log.e(tag, msg.toString(), tr)
    }

    @JvmStatic
    fun error(tag: String?, msg: String?, tr: Throwable?) = e(tag, msg, tr)

    @JvmStatic
    fun critical(tag: String?, msg: String?, tr: Throwable?) = e(tag, msg, tr)

    @JvmStatic
    fun logError(tag: String?, msg: String?, tr: Throwable?) = e(tag, msg, tr)

    @JvmStatic
    fun logCaught(tag: String?, msg: String?, tr: Throwable?) = e(tag, msg, tr)

    @JvmStatic
    fun e(tag: String?, tr: Throwable?) {
        // tr?.toString() is null when tr is null, and the outer toString turns that into "null".
        // With a throwable, the message is its class name and message, and Log appends the stack
        // trace.
        Log.e(tag, tr?.toString().toString(), tr)
    }

    @JvmStatic
    fun error(tag: String?, tr: Throwable?) = e(tag, tr)

    @JvmStatic
    fun exception(tag: String?, tr: Throwable?) = e(tag, tr)

    @JvmStatic
    fun logException(tag: String?, tr: Throwable?) = e(tag, tr)

    @JvmStatic
    fun printStackTrace(tag: String?, tr: Throwable?) = e(tag, tr)

    @JvmStatic
    fun printError(tag: String?, tr: Throwable?) = e(tag, tr)

    @JvmStatic
    fun logError(tag: String?, tr: Throwable?) = e(tag, tr)

    /** Formats with Locale.US and logs at debug level. */
    @JvmStatic
    fun format(tag: String?, format: String, vararg args: Any?) {
        // String.format throws an IllegalFormatException before anything is logged when the args
        // do not fit the format.
        d(tag, String.format(Locale.US, format, *args))
    }
}
