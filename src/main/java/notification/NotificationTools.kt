/*
 * Posts and removes one persistent notification that asks the user to activate the keyboard and
 * opens FlashActivity when tapped. showToolNotification first makes sure the channel exists on
 * Android O and newer. It then builds the notification with a custom expanded layout, makes it
 * ongoing and non-clearable, and posts it under a fixed ID, but only when the app's notifications
 * are enabled. Because posting and cancelling share that one ID, a new post replaces the previous
 * one. dismissGuide cancels the notification and also resets a stored sent flag, while the default
 * cancel leaves that flag unchanged.
 */
package notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.moudle.flash.FlashActivity
import storage.KeyValueStore
import analytics.Analytics
import logging.Logger

object NotificationTools {

    private const val TAG = "NotificationTools"

    private const val NOTIFICATION_CHANNEL_ID = "residentNotificationChannelID"

    /**
     * The single ID used by both notify and cancel.
     */
    private const val NOTIFICATION_ID = Integer.MIN_VALUE

    /**
     * Creating a channel whose ID already exists does not change its importance, so this can run
     * before every post.
     */
    private fun ensureChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Guide",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            mChannel.description = "Guide"
            val notification = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notification.createNotificationChannel(mChannel)
        }
    }

    /**
     * With forceClean true (the default) the notification is only removed; with false, false is
     * also written under EVENT_HAS_SENT_KEY.
     */
    fun cancelGuideNotification(context: Context, forceClean: Boolean = true) {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
        manager?.cancel(NOTIFICATION_ID)

        if (!forceClean) {
            KeyValueStore.getInstance().put("EVENT_HAS_SENT_KEY", false)
        }
    }

    fun showToolNotification(context: Context) {
        val remoteGuideView = RemoteViews(context.packageName, R.layout.noti_guide_input)
        val intent = Intent(context, FlashActivity::class.java)
        intent.putExtra("KeyboardGuidePush", "KeyboardGuidePush")
        intent.action = Intent.ACTION_MAIN
        val resultIntent: PendingIntent =
            if (Build.VERSION.SDK_INT >= 31) {
                PendingIntent.getActivity(
                    context,
                    intent.hashCode(),
                    intent,
                    PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
                )
            } else {
                PendingIntent.getActivity(
                    context,
                    intent.hashCode(),
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT
                )
            }
        ensureChannel(context)
        val mBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
        mBuilder.run {
            setAutoCancel(true)
            setCustomBigContentView(remoteGuideView)
            setSmallIcon(R.drawable.ic_small_icon)
            setContentTitle(context.getString(R.string.keyboard_not_active))
            setContentIntent(resultIntent)
            setStyle(NotificationCompat.DecoratedCustomViewStyle())
            // Priority affects display only below Android O; from O on, the channel's default
            // importance applies instead.
            priority = NotificationCompat.PRIORITY_MAX
            setShowWhen(false)
        }

        val notificationCompat = mBuilder.build()
        // Ongoing and not clearable by the user; replaces all flags set by the builder
        notificationCompat.flags = Notification.FLAG_ONGOING_EVENT or Notification.FLAG_NO_CLEAR

        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // When the user has turned off the app's notifications, nothing is posted or logged.
        // Otherwise any earlier copy is cancelled, the new one is posted, and the show event is
        // recorded.
        if (notificationManagerCompat.areNotificationsEnabled()) {
            Logger.log(TAG, "showToolNotification: show notification")
            cancelGuideNotification(context, true)
            notificationManagerCompat.notify(NOTIFICATION_ID, notificationCompat)
            Analytics.logEvent("Noti_SwitchKeyboard_Push_Show")
        }
    }

    fun dismissGuide(context: Context) {
        cancelGuideNotification(context, false)
    }
}
