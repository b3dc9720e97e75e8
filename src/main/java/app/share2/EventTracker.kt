/*
 * Contract for logging named events, with a parameter map or varargs.
 */
package app.share2

interface EventTracker {
    fun logEventWithParams(eventName: String, bundle: HashMap<String, String?>, vararg extra: String?)
    fun logEvent(action: String, vararg params: String?) // 事件名和参数
}
