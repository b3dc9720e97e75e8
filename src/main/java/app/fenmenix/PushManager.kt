package app.fenmenix

import app.config.ConfigLoader
import db.AppContext
import org.json.JSONObject
import storage.KeyValueStore
import java.util.concurrent.TimeUnit

/**
 * The WhatsApp-session push as the debug screen sees it: how long until the next one may go out,
 * and sending one now.
 */
class PushManager private constructor() {

    /**
     * Time left before the interval since the last push ("wa_push_last_app") has passed, as
     * "mm:ss", or "0" when a push may go out now.
     */
    fun getWaitTimeText(): String {
        val lastPushTime = try {
            JSONObject(KeyValueStore.getInstance().getString("wa_push_last_app", "")).optLong("lastPushTime", 0L)
        } catch (e: Exception) {
            0L
        }
        val interval = TimeUnit.MINUTES.toMillis(ConfigLoader.getInstance().getWaSessionPushAppsInterval())
        val left = lastPushTime + interval - System.currentTimeMillis()
        if (lastPushTime <= 0L || left <= 0L) {
            return "0"
        }
        val seconds = TimeUnit.MILLISECONDS.toSeconds(left)
        return String.format("%02d:%02d", seconds / 60, seconds % 60)
    }

    /**
     * Sends the push now, with the server messages or the built-in one.
     */
    fun sendDefaultPush() {
        NotificationHelper.sendNotification(AppContext.getContext())
    }

    companion object {
        @JvmField
        val PushManagerInstance = PushManager()
    }
}
