package db

import android.app.Application
import android.content.Context
import java.util.concurrent.ConcurrentHashMap

/**
 * The application context plus an in-memory key-value map that lives as long as the process.
 * [init] must run first, from the Application (attachBaseContext or onCreate).
 */
object AppContext {

    private lateinit var app: Context
    private val values = ConcurrentHashMap<String, Any>()

    /**
     * Keeps the Application itself when given one, since its getApplicationContext() is still
     * null during attachBaseContext; otherwise keeps the context's application context.
     */
    @JvmStatic
    fun init(context: Context) {
        app = if (context is Application) context else context.applicationContext ?: context
    }

    @JvmStatic
    fun getContext(): Context = app

    @JvmStatic
    fun get(): Context = app

    @JvmStatic
    fun context(): Context = app

    /** Kotlin property form of [getContext]; its JVM getter is renamed to avoid the clash. */
    val context: Context
        @JvmName("contextProperty") get() = app

    @JvmStatic
    fun get(key: String): Any? = values[key]

    @JvmStatic
    fun getValue(key: String): Any? = get(key)

    @JvmStatic
    fun getObject(key: String): Any? = get(key)

    /** A null value removes the key. */
    @JvmStatic
    fun put(key: String, value: Any?) {
        if (value == null) values.remove(key) else values[key] = value
    }

    @JvmStatic
    fun putValue(key: String, value: Any?) = put(key, value)

    @JvmStatic
    fun putObject(key: String, value: Any?) = put(key, value)

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) = put(key, value)

    @JvmStatic
    fun remove(key: String) {
        values.remove(key)
    }

    /** Records that the event happened; get(key) then returns true. */
    @JvmStatic
    fun markEvent(key: String) = put(key, true)
}
