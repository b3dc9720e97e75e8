package settings

import android.content.Context
import android.content.pm.ApplicationInfo
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import db.AppContext
import storage.KeyValueStore

/**
 * Static readers over Firebase Remote Config, plus local overrides: typed values kept in the
 * "config_overrides" SharedPreferences file, which a developer or a test writes to replace a
 * value on this device. The one-argument readers consult the overrides; the readers that take a
 * FirebaseRemoteConfig read that instance as it is.
 */
object ConfigValues {

    private const val OVERRIDES = "config_overrides"

    @JvmStatic
    fun getString(config: FirebaseRemoteConfig, key: String): String = config.getString(key)

    @JvmStatic
    fun read(config: FirebaseRemoteConfig, key: String): String = getString(config, key)

    @JvmStatic
    fun readString(config: FirebaseRemoteConfig, key: String): String = getString(config, key)

    @JvmStatic
    fun getBoolean(config: FirebaseRemoteConfig, key: String): Boolean = config.getBoolean(key)

    @JvmStatic
    fun getLong(config: FirebaseRemoteConfig, key: String): Long = config.getLong(key)

    /**
     * The local override when one is set, otherwise the remote value ("" when absent).
     */
    @JvmStatic
    fun getString(key: String): String =
        overrides()[key]?.toString() ?: FirebaseRemoteConfig.getInstance().getString(key)

    /**
     * The local override only: null when none is set. A string override counts when it reads
     * "true" or "false".
     */
    @JvmStatic
    fun getBoolean(key: String): Boolean? =
        when (val value = overrides()[key]) {
            is Boolean -> value
            is String -> value.trim().lowercase().toBooleanStrictOrNull()
            else -> null
        }

    /**
     * The local override as stored (Boolean, Int, Long, Float, String or Set), or null.
     */
    @JvmStatic
    fun getValue(key: String): Any? = overrides()[key]

    /**
     * Typed form of [getValue] for Kotlin callers that name the type, e.g.
     * `getValue<Boolean?>(key)`. A stored value of another type fails at the caller's cast.
     */
    @JvmStatic
    @JvmName("getTypedValue")
    @Suppress("UNCHECKED_CAST")
    fun <T> getValue(key: String): T? = overrides()[key] as T?

    /**
     * The local override as a long, or null when none is set or it is not a number.
     */
    @JvmStatic
    fun getLocalOverride(key: String): Long? =
        when (val value = overrides()[key]) {
            is Number -> value.toLong()
            is String -> value.trim().toLongOrNull()
            else -> null
        }

    /**
     * HTTP bodies are logged in debuggable builds and with debug mode on.
     */
    @JvmStatic
    fun isHttpLogEnabled(): Boolean = FeatureFlags.isDebugBuild() || FeatureFlags.isDebugMode()

    private fun overrides(): Map<String, *> {
        val context = try {
            AppContext.getContext()
        } catch (notInitialized: RuntimeException) {
            return emptyMap<String, Any>()
        }
        return context.getSharedPreferences(OVERRIDES, Context.MODE_PRIVATE).all
    }

    object FeatureFlags {

        /**
         * The "debug_mode" switch of the debug screen (the same key DebugUtils reads).
         */
        @JvmStatic
        fun isDebugMode(): Boolean = KeyValueStore.getInstance().isTrue("debug_mode")

        /**
         * True when the installed app is debuggable.
         */
        @JvmStatic
        fun isDebugBuild(): Boolean =
            try {
                AppContext.getContext().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
            } catch (notInitialized: RuntimeException) {
                false
            }

        /**
         * Firebase (Auth, Messaging, Remote Config, Analytics) is part of every build of this app.
         */
        @JvmStatic
        fun isFirebaseEnabled(): Boolean = true
    }
}
