/*
 * Hands out a deferred deep link kept in shared preferences once per stored timestamp. It records
 * the last consumed timestamp in the app's key-value store, so calls return null until the
 * preference timestamp moves past it.
 */
package deeplink

import android.content.SharedPreferences
import db.AppContext
import logging.Logger
import storage.KeyValueStore

object DeferredDeepLink {
    private val prefs: SharedPreferences by lazy {
        AppContext.getContext()
            .getSharedPreferences("google.analytics.deferred.deeplink.prefs", 0)
    }

    private val listener: SharedPreferences.OnSharedPreferenceChangeListener by lazy {
        SharedPreferences.OnSharedPreferenceChangeListener { prefs, key -> onPrefChanged(prefs, key) }
    }

    private fun onPrefChanged(sharedPreferences: SharedPreferences, key: String?) {
        Logger.debug("DeferredDeepLink", "OnSharedPreferenceChangeListener : $key")
        if ("deeplink" == key) {
        }
    }

    @JvmStatic
    fun consumeDeepLink(): String? {
        val lastTime = KeyValueStore.getInstance().getLong("ddl_last_show_ad_timestamp", 0L)
        val timestamp = prefs.getLong("timestamp", 0L)
        val deeplink = prefs.getString("deeplink", "")
        // 只返回比上次展示时间更新的深度链接
        if (lastTime < timestamp) {
            // Storing the timestamp before returning makes each link one-shot: stored 0 and prefs
            // 500 returns the link and stores 500, so the next call sees 500 < 500 as false and
            // returns null.
            KeyValueStore.getInstance().putLong("ddl_last_show_ad_timestamp", timestamp)
            return deeplink
        }
        return null
    }
}
