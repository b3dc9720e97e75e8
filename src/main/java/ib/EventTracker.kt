package ib

/**
 * Holds the logger that receives events as (category, params, action, label). The application
 * sets it at start-up.
 */
object EventTracker {
    var eventLogger: ((category: String, params: Map<String, String>, action: String, label: String) -> Unit)? = null
}
