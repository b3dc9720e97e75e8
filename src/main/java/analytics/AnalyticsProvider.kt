package analytics

/**
 * The sink that [Analytics.init] is given; every event is handed to it. Events without
 * parameters arrive with an empty map.
 */
interface AnalyticsProvider {
    fun logEvent(name: String, params: Map<String, *>)
}
