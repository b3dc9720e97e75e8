/*
 * Every logging entry point, whatever its name, ends in logEvent. logEvent writes the event to the
 * Logger and then passes it to the provider set by init. The throttled trackEvent forms first
 * check and set a marker in KeyValueStore. provider is the only in-memory state, and an exception
 * from the provider is logged, not rethrown.
 */
package analytics

import logging.Logger
import storage.KeyValueStore

/**
 * Event facade. Each event is logged and handed to the provider given to [init]; events sent
 * before init are only logged. The throttled variants drop an event while an earlier one with
 * the same name is less than the given number of ms old; that window is kept in KeyValueStore,
 * so it also holds across restarts.
 */
object Analytics {

    private const val TAG = "Analytics"
    private const val THROTTLE_PREFIX = "analytics_throttle_"

    /**
     * Volatile so that an init on one thread is seen by events logged from other threads. It is
     * null until init runs.
     */
    @Volatile
    private var provider: AnalyticsProvider? = null

    @JvmStatic
    fun init(provider: AnalyticsProvider) {
        this.provider = provider
    }

    @JvmStatic
    fun logEvent(name: String) = logEvent(name, null)

    @JvmStatic
    fun logEvent(name: String, params: Map<String, *>?) {
        // A null map becomes an empty one, so the provider always receives a non-null map.
        val values: Map<String, *> = params ?: emptyMap<String, Any>()
        Logger.d(TAG, "$name $values")
        try {
            provider?.logEvent(name, values)
        } catch (e: Exception) {
            Logger.e(TAG, e)
        }
    }

    @JvmStatic
    fun track(name: String) = logEvent(name, null)

    @JvmStatic
    fun log(name: String) = logEvent(name, null)

    @JvmStatic
    fun logSimpleEvent(name: String) = logEvent(name, null)

    @JvmStatic
    fun sendSimpleEvent(name: String) = logEvent(name, null)

    @JvmStatic
    fun logPageEvent(name: String) = logEvent(name, null)

    @JvmStatic
    fun sendEvent(name: String) = logEvent(name, null)

    @JvmStatic
    fun trackEvent(name: String) = logEvent(name, null)

    @JvmStatic
    fun logEventWithParams(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun logEventWithMap(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun logMapEvent(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun logEventWithEventParams(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun logEventWithExtras(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun logEventParams(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun logWithParams(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun track(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun trackWithParams(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun trackEvent(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun trackEventWithParams(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun sendEvent(name: String, params: Map<String, *>?) = logEvent(name, params)

    @JvmStatic
    fun trackEvent(name: String, intervalMs: Long) = trackEvent(name, null, intervalMs)

    @JvmStatic
    fun trackEvent(name: String, params: Map<String, *>?, intervalMs: Long) {
        // There is one marker per event name, so throttling ignores params. For example,
        // trackEvent("x", a, 60000) followed within the window by trackEvent("x", b, 60000) drops
        // the second call.
        val key = THROTTLE_PREFIX + name
        val store = KeyValueStore.getInstance()
        // The check and the write form one step under this object's lock, so when two threads race
        // with the same name, only one of them gets past the check.
        synchronized(this) {
            if (store.contains(key)) {
                return
            }
            // Only the presence of the key is checked, so the stored value does not matter for
            // throttling.
            store.putWithExpiry(key, intervalMs, true)
        }
        // Sent outside the lock, so a slow provider does not hold up throttle checks for other
        // events.
        logEvent(name, params)
    }

    @JvmStatic
    fun logEventTimed(name: String, params: Map<String, *>?, intervalMs: Long) =
        trackEvent(name, params, intervalMs)

    @JvmStatic
    fun logThrottled(name: String, params: Map<String, *>?, intervalMs: Long) =
        trackEvent(name, params, intervalMs)
}
