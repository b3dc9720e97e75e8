package th

import analytics.AnalyticsProvider
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import db.AppContext

/**
 * Sends the app's events to Firebase Analytics. Whole numbers go as long parameters, fractions
 * as double, anything else as its string; null values are left out.
 */
class AnalyticsProviderImpl : AnalyticsProvider {

    override fun logEvent(name: String, params: Map<String, *>) {
        val bundle = Bundle()
        for ((key, value) in params) {
            when (value) {
                null -> Unit
                is Byte, is Short, is Int, is Long -> bundle.putLong(key, (value as Number).toLong())
                is Float, is Double -> bundle.putDouble(key, (value as Number).toDouble())
                else -> bundle.putString(key, value.toString())
            }
        }
        FirebaseAnalytics.getInstance(AppContext.getContext()).logEvent(name, bundle)
    }
}
