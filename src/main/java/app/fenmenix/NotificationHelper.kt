/*
 * Shows one rotating push notification chosen from a list of messages that is cached in the
 * key-value store and refilled from the server when empty. sendNotification launches a main-scope
 * coroutine that loads the messages on the IO dispatcher and picks the next one by a stored index.
 * It can download the message's thumbnail into app files, then posts the notification under one
 * fixed notification id. The remote fetch blocks on a count-down gate until MessagesCallback fills
 * a holder. After posting, a main-thread handler timer may cancel the notification, and the shared
 * dismissed flag keeps that timer from acting again once dismiss has run.
 */
package app.fenmenix

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.Person
import androidx.core.content.FileProvider
import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat

import app.sticker.ThreadUtils
import app.config.ConfigLoader

import com.bumptech.glide.Glide
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.moudle.flash.FlashActivity
import com.bratelio.sticker.push.WAPushMessage

import storage.KeyValueStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.Analytics
import logging.Logger

import java.io.File
import java.util.concurrent.TimeUnit

object NotificationHelper {

    /**
     * Coroutines started here run on the main thread; getMessages and downloadImage move their
     * blocking work to IO.
     */
    private val scope = MainScope()
    /**
     * Set by dismiss and cleared after each new post, so a pending timeout only acts on a
     * notification not yet dismissed.
     */
    private var dismissed = false

    /**
     * Main-looper handler that holds the single pending dismiss timer.
     */
    private val handler = Handler(Looper.getMainLooper())


    @JvmStatic
    fun sendNotification(context: Context) {
        Logger.d("WANotification", "send notification")
        // Nothing is fetched or posted while the user has notifications turned off for the app.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            Logger.d("WANotification", "notifications disabled")
            return
        }
        scope.launch {
            val list = ArrayList<WAPushMessage>()
            try {
                try {
                    list.addAll(getMessages())
                } catch (e: Exception) {
                    list.add(createDefaultMessage(context))
                }
                // An empty list, such as an empty server answer, skips posting instead of falling
                // back to the default message.
                if (list.isEmpty()) {
                    Logger.d("WANotification", "empty messages")
                    return@launch
                }
                // Rotate to the message after the last shown one, wrapping around
                var index = KeyValueStore.getInstance()
                    .getInt(PREF_MESSAGE_INDEX, -1)
                // Example with three messages: a stored -1 (no value) gives 0, a stored 1 gives 2,
                // and a stored 2 wraps to 0. A stored index past the end after the list shrank
                // also resets to 0.
                if (index >= list.size - 1) {
                    index = 0
                } else {
                    index += 1
                }
                val message = list[index]
                Logger.d("WANotification", "message: message=$message, index=$index")
                val imageUrl = message.thumb
                // A failed thumbnail download is logged, and the notification is still shown
                // without an image.
                if (imageUrl != null) {
                    try {
                        val uri = downloadImage(context, imageUrl)
                        message.imageUri = uri
                    } catch (e: Exception) {
                        Logger.e(TAG, "download image error.", e)
                    }
                }
                showNotification(context, message)
                Analytics.logEvent(
                    "WA_Session_Push_Show",
                    mapOf("portal" to message.label)
                )
                // The index is saved only after a successful post, so a failure before this point
                // shows the same message on the next call.
                dismissed = false
                KeyValueStore.getInstance().putInt(PREF_MESSAGE_INDEX, index)
                scheduleDismiss(context)
            } catch (e: Exception) {
                Logger.e(TAG, "send notification error.", e)
            }
        }
    }

    private fun showNotification(context: Context, message: WAPushMessage) {
        Logger.d("WANotification", "show notification")
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on, and creating the same channel id again on each
        // call leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            manager.createNotificationChannel(channel)
        }
        val notification = buildNotification(context, message)
        // Posting again with the same NOTIFICATION_ID replaces any earlier notification instead of
        // adding another.
        manager.notify(NOTIFICATION_ID, notification)
    }


    private fun buildNotification(
        context: Context,
        message: WAPushMessage
    ): Notification {
        val intent = Intent(context, FlashActivity::class.java)
        intent.putExtra("portal", "WASession")
        intent.putExtra("deep_link", message.deeplink)
        intent.putExtra("label", message.label)

        // The fixed request code 100 with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // replaces its extras with the current message's values.
        val pendingIntent = PendingIntent.getActivity(
            context, 100, intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_small_icon)
            .setContentTitle(message.title)
            .setContentText(message.body)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_MAX)

        // Types 2 and 3 are shown as a conversation
        if (message.style == 2 || message.style == 3) {
            // The local user owns the MessagingStyle, and the message title becomes the sender
            // name shown beside the avatar.
            val me = Person.Builder()
                .setName("Me")
                .setImportant(true)
                .build()
            val icon = IconCompat.createWithResource(context, R.drawable.ic_notification_sender_avatar)
            val sender = Person.Builder()
                .setName(message.title)
                .setIcon(icon)
                .setImportant(true)
                .build()
            val msg = NotificationCompat.MessagingStyle.Message(
                message.body, System.currentTimeMillis(), sender
            )
            // The downloaded image uri, which may be null, is attached as the message's image
            // data.
            msg.setData("image/*", message.imageUri)
            val messageStyle = NotificationCompat.MessagingStyle(me)
                .addMessage(msg)

            val intent2 = Intent(Intent.ACTION_MAIN, Uri.EMPTY, context, FlashActivity::class.java)
            intent2.putExtra("portal", "shortcut")
            // Pushes one dynamic conversation shortcut under the fixed id "1", so each message
            // updates the same shortcut, which is linked to the notification through
            // setShortcutInfo.
            val shortcut = ShortcutInfoCompat.Builder(context, "1")
                .setShortLabel(message.title)
                .setIcon(icon)
                .setIsConversation()
                .setLongLived(true)
                .setIntent(intent2)
                .build()
            ShortcutManagerCompat.pushDynamicShortcut(context, shortcut)
            builder.setStyle(messageStyle)
                .setColor(Color.parseColor("#005330"))
                .setShortcutInfo(shortcut)
            val actions = message.buttonText
            // Each button text becomes an action with no icon that fires the same PendingIntent as
            // tapping the notification, so the buttons differ only in label.
            actions?.forEach {
                val action = NotificationCompat.Action.Builder(null, it, pendingIntent).build()
                builder.addAction(action)
            }
        }

        return builder.build()
    }

    /**
     * Glide's submit().get() blocks until the file is ready, which is why this runs on the IO
     * dispatcher.
     */
    private suspend fun downloadImage(context: Context, url: String): Uri = withContext(Dispatchers.IO) {
        val loader = Glide.with(context).asFile()
        val file = loader.load(url).submit().get()

        val dir = File(context.filesDir, "images")
        // The file is copied under filesDir/images with its own name, overwriting an earlier copy.
        // It is exposed through the FileProvider authority packageName plus ".fileProvider" so the
        // notification can read it.
        val dest = File(dir, file.name)
        file.copyTo(dest, overwrite = true)

        val uri = FileProvider.getUriForFile(
            context,
            context.packageName + ".fileProvider",
            dest
        )

        return@withContext uri
    }

    private fun createDefaultMessage(context: Context): WAPushMessage {
        val sender = context.getString(R.string.wa_notification_sender)
        val msg = context.getString(R.string.wa_notification_message)
        return WAPushMessage(
            1, sender, msg, "", "default",
        )
    }


    private suspend fun getMessages(): List<WAPushMessage> = withContext(Dispatchers.IO) {
        val type = Types.newParameterizedType(List::class.java, WAPushMessage::class.java)
        val moshi = Moshi.Builder()
        val adapter = moshi.build().adapter<List<WAPushMessage>>(type)
        // After a refill the stored index is removed, so rotation starts again at the first new
        // message.
        var messages = KeyValueStore.getInstance().getString(PREF_MESSAGES)
        Logger.d("WANotification", "local messages: $messages")
        // Refill the local cache from the server when it is empty
        if (TextUtils.isEmpty(messages) || messages == "[]") {
            val list = loadRemoteMessages()
            val json = adapter.toJson(list)
            // Stores the server list with a three-day value in milliseconds (259,200,000). An
            // empty server list is saved as "[]" and fetched again on the next call.
            KeyValueStore.getInstance().putString(PREF_MESSAGES, TimeUnit.DAYS.toMillis(3), json)
            KeyValueStore.getInstance().remove(PREF_MESSAGE_INDEX)
            messages = json
        }
        // A null parse result becomes an empty list.
        return@withContext adapter.fromJson(messages) ?: emptyList()
    }

    private fun loadRemoteMessages(): List<WAPushMessage> {
        val config = ConfigLoader.getInstance()
        val params = mapOf(
            "client_ver" to config.firstInstallTime,
            "limit" to 10L
        )
        // Gate with a count of one, which MessagesCallback releases on both success and error.
        val countDownGate = ThreadUtils.newCountDownGate(1)
        val holder = ThreadUtils.Holder<List<WAPushMessage>>()
        val callback = MessagesCallback(holder, countDownGate)
        HttpApiHelper.getAsync("/r/u/users/suggest/wapush", params, callback = callback)
        // Block until the request finishes or the timeout passes
        countDownGate.await(10 * 1000L)
        // Returns the holder's value at the moment the wait ends, whether or not the request has
        // finished.
        return holder.get()
    }


    private fun scheduleDismiss(context: Context) {
        val delay = ConfigLoader.getInstance().waSessionPushDismiss.toLong()
        // A configured delay of zero turns auto-dismiss off.
        if (delay == 0L) return
        // Clears any earlier timer so only the latest notification's timeout is pending. The delay
        // is in seconds, so 30 becomes 30,000 ms.
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            onDismissTimeout(context)
        }, delay * 1000)
    }

    private fun onDismissTimeout(context: Context) {
        // Skips when dismiss has already run, so there is no second cancel and no dismiss event.
        if (dismissed) return
        dismiss(context)
        Analytics.logEvent("WA_Session_Push_Dismiss")
    }

    /**
     * Cancels the notification and marks it dismissed, so a pending timeout does nothing.
     */
    @JvmStatic
    fun dismiss(context: Context) {
        Logger.d("WANotification", "dismiss notification")
        val manager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.cancel(NOTIFICATION_ID)
        dismissed = true
    }

    private const val TAG = "WANotification"
    private const val CHANNEL_ID = "WA"
    private const val CHANNEL_NAME = "WA"

    /**
     * Single id shared by posting and cancelling.
     */
    private const val NOTIFICATION_ID = 1000

    private const val PREF_MESSAGES = "wa_push_messages"
    /**
     * Key holding the index of the last shown message, or no value before the first post or after
     * a refill.
     */
    private const val PREF_MESSAGE_INDEX = "wa_push_messages_last_index"
}
