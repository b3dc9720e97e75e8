/*
 * Shows recall notifications built from items that come from a server endpoint or from a cached
 * list, and on Android 13+ posts a one-time blank notification. startRecallJob checks
 * initialization, config and the counter for the current active day, then launches doRecallWork.
 * doRecallWork takes one item from fetchRecallData, waits until a minimum delay has passed, and
 * calls showRecallNotification, which loads the cover through fetchBitmap. The shared state lives
 * in KeyValueStore: the last fetch day, the cached JSON list, a next-index for each day and a show
 * count for each day. Both notification paths post with the same id, so each new post replaces
 * whatever that id currently shows.
 */
package app.fenmenix

import analytics.Analytics
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.SystemClock
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import db.AppContext
import app.sticker.ThreadUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.initializer.InitializerCheck
import com.bratelio.sticker.moudle.flash.FlashActivity
import com.bratelio.sticker.push.FenmeNixData
import com.bratelio.sticker.push.FenmeNixDataJsonAdapter
import app.config.ConfigLoader
import app.deeplink.DeepLinkRouter
import app.image.ImageLoadCallback
import app.sticker.ImageLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import logging.Logger
import app.sticker3.StickerPrefs
import storage.KeyValueStore

object FenmeNixHelper {
    private const val TAG = "FenmeNixHelper"
    /**
     * Builds a new channel object on every read. Below API 26, where channels do not exist, it
     * returns null and callers skip channel creation. The id "push_recall" must match the channel
     * id that showRecallNotification passes to its builder.
     */
    private val createRecallChannel: NotificationChannel?
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "push_recall",
                    "Recall",
                    NotificationManager.IMPORTANCE_HIGH
                )
                channel.enableLights(true)
                channel.setShowBadge(true)
                channel
            } else {
                null
            }
        }
    /**
     * Works like createRecallChannel but for the "blank" channel used by
     * checkNotificationPermission, with lights and badge off and default importance. removeChannel
     * deletes it by the same id.
     */
    private val createBlankChannel: NotificationChannel?
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "blank",
                    ":)",
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.enableLights(false)
                channel.setShowBadge(false)
                channel
            } else {
                null
            }
        }

    /**
     * runCatching swallows any failure, and a missing context just returns. The only caller here
     * runs on API 33+, where deleteNotificationChannel exists.
     */
    private fun removeChannel(id: String) {
        runCatching {
            val context = AppContext.context() ?: return
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.deleteNotificationChannel(id)
        }
    }


    /**
     * Builds a new Moshi adapter for List<FenmeNixData> on every read and registers
     * FenmeNixDataJsonAdapter for the elements. fetchRecallData uses it both for server responses
     * and for the cached string, which is the same raw JSON stored as received.
     */
    private val createRecallListAdapter: JsonAdapter<List<FenmeNixData>>
        get() {
            val moshi = Moshi.Builder().build()
            val itemAdapter = FenmeNixDataJsonAdapter(moshi)
            val builder = Moshi.Builder()
                .add(FenmeNixData::class.java, itemAdapter)
            return builder.build()
                .adapter(Types.newParameterizedType(List::class.java, FenmeNixData::class.java))
        }

    /**
     * Posts one notification that opens FlashActivity with the item's shortLink as "deep_link" and
     * "from_recall" set to true. It suspends while the cover loads, and if the cover is blank or
     * no bitmap arrives, the notification has no big picture.
     */
    @SuppressLint("MissingPermission")
    private suspend fun showRecallNotification(data: FenmeNixData) {
        Logger.d(TAG, "showRecallData: ")
        val context = AppContext.context() ?: return
        val intent = Intent(context, FlashActivity::class.java).apply {
            putExtra("deep_link", data.shortLink)
            putExtra("from_recall", true)
        }
        // On API 31+ a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
        // there; older versions get FLAG_UPDATE_CURRENT alone.
        val pendingIntent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.getActivity(
                context,
                intent.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            PendingIntent.getActivity(
                context,
                intent.hashCode(),
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT
            )
        }
        val url = data.cover
        val bitmap = if (url.isNullOrBlank()) {
            null
        } else {
            // firstOrNull gives the first emitted bitmap, or null when fetchBitmap's flow closes
            // without sending anything.
            fetchBitmap(url).firstOrNull()
        }
        val builder = NotificationCompat.Builder(context, "push_recall")
            .setSmallIcon(R.drawable.ic_small_icon)
            .setContentTitle(data.title ?: "")
            .setContentText(data.subTitle)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
        if (bitmap != null) {
            builder.setStyle(
                NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
            )
        }
        val notification = builder.build()
        val notificationManager = NotificationManagerCompat.from(context)
        // Channel registration happens right before notify on every call, so the channel exists
        // even on the first post; registering an existing id again is allowed.
        val channel = createRecallChannel
        if(channel != null){
            notificationManager.createNotificationChannel(channel)
        }
        // The id is 1 shl 30 = 1073741824, the same id the blank notification uses, so posting
        // here replaces any notification currently shown with that id.
        notificationManager.notify(1 shl 30, notification)
        Analytics.logEvent("Noti_Recall_Show")
    }

    /**
     * Does nothing below API 33, and in that case the flag is never written. On API 33+ the flag
     * "noti_permission_checked" is stored before anything is posted, so every later call returns
     * early even if posting fails. It posts a notification with a blank title on the "blank"
     * channel, and 1000 ms later removeChannel deletes that channel.
     */
    @SuppressLint("MissingPermission")
    fun checkNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            val isChecked = KeyValueStore.store().getBoolean("noti_permission_checked", false)
            if (isChecked) return
            KeyValueStore.store().put("noti_permission_checked", true)
            val context = AppContext.context() ?: return
            val builder = NotificationCompat.Builder(context, "blank")
                .setSmallIcon(R.drawable.ic_small_icon)
                .setContentTitle(" ")
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            val notification = builder.build()
            val notificationManager = NotificationManagerCompat.from(context)
            val channel = createBlankChannel
            if(channel != null){
                notificationManager.createNotificationChannel(channel)
            }
            notificationManager.notify(1 shl 30, notification)
            ThreadUtils.postDelayed({ removeChannel("blank") }, 1000)
        }
    }

    /**
     * Keeps at least `delay` ms between the start of the fetch and the show. For example, with
     * delay 10000 and a fetch that takes 3000 ms, diff = 7000 and it waits 7 s; if the fetch takes
     * 12000 ms, diff = -2000 and it does not wait. Every failure ends in the outer catch, and
     * nothing is counted.
     */
    suspend fun doRecallWork(day: Int = 1, delay: Long = 10000) {
        try {
            val startTime = SystemClock.elapsedRealtime()
            // flowOn runs the callbackFlow body on Dispatchers.IO. catch logs an upstream
            // exception and completes the flow without emitting, so first() then throws as well.
            val data = fetchRecallData().flowOn(Dispatchers.IO)
                .catch { Logger.e(TAG, "fetch error", it) }.first()
            Logger.d(TAG, "doWork: fetch success=$data")
            val endTime = SystemClock.elapsedRealtime()
            // Wait out whatever is left of the minimum delay since the fetch started
            val diff = startTime + delay - endTime
            if (diff > 0) {
                delay(diff)
            }
            // The notification is shown only while isOpenEnabled returns false; each one shown
            // counts toward the active day's limit that startRecallJob checks.
            if(!DeepLinkRouter.isOpenEnabled()){
                showRecallNotification(data)
                // The key uses the day that startRecallJob read when it launched the work, not the
                // active day at the moment of showing.
                val key = "push_recall_day${day}_count"
                KeyValueStore.store().put(key, KeyValueStore.store().getInt(key) + 1)
            }
        } catch (t: Throwable) {
            Logger.e(TAG, t)
        }
    }

    /**
     * Returns silently when the app is not initialized, when there is no context or FenmeNix
     * config, or when the stored count for the active day has reached config.dailyLimit. For
     * example, with dailyLimit 2, a count of 2 returns and a count of 1 launches. The launch uses
     * GlobalScope, so the work is not tied to any lifecycle. runCatching covers only the code
     * before the launch; doRecallWork catches its own errors.
     */
    fun startRecallJob() {
        runCatching {
            if (!InitializerCheck.isInitialized(AppContext.context())) {
                return
            }
            AppContext.context() ?: return
            val config = ConfigLoader.getInstance().getFenmeNixConfig() ?: return
            val day = StickerPrefs.getActiveDays()
            val key = "push_recall_day${day}_count"
            val count = KeyValueStore.store().getInt(key)
            if (count >= config.dailyLimit) {
                return
            }
            GlobalScope.launch {
                doRecallWork(day, config.delay)
            }
        }
    }

    /**
     * Every path closes the channel, with at most one item sent. If nothing is sent, `first()` in
     * doRecallWork throws NoSuchElementException, which its outer catch logs, so neither the
     * notification nor the count runs.
     */
    private fun fetchRecallData(): Flow<FenmeNixData> = callbackFlow {
        // The active day chooses the source. A day greater than the last fetch day triggers a
        // network request; otherwise the item comes from the cached list; with neither, the flow
        // closes empty. lastFetchDay defaults to -1, so the first call with a day of 0 or more
        // always fetches.
        try {
            val adapter = createRecallListAdapter
            val lastFetchDay = KeyValueStore.store().getInt("push_recall_last_fetch_day", -1)
            val day = StickerPrefs.getActiveDays()
            val currentDataList = KeyValueStore.store().getString("push_recall_cache")
            if (day > lastFetchDay) {
                val params = mutableMapOf<String, Any>(
                    "client_ver" to ConfigLoader.getInstance().getFirstInstallTime(),
                    "day" to day,
                    "limit" to 6
                )
                // The callback runs asynchronously; until one of its branches closes the channel,
                // the flow waits in awaitClose.
                HttpApiHelper.getAsync(
                    "/r/u/users/suggest/push",
                    params,
                    null,
                    false,
                    0,
                    object : ResultCallback<Result> {
                        override fun onSuccess(result: Result?) {
                            runCatching {
                                // The !! operators turn a null result, null content or null parse
                                // into an exception, which runCatching turns into null. In that
                                // case "push_recall_last_fetch_day" is not updated, so the next
                                // run requests again.
                                val content = result?.content!!
                                val dataList = adapter.fromJson(content)!!
                                // With 0 or 1 items nothing is left for later runs, so the old
                                // cache is dropped. Once parsing succeeds, the next-index key of
                                // the previous fetch day is removed whatever the list size.
                                if (dataList.size <= 1) {
                                    KeyValueStore.store().remove("push_recall_cache")
                                }
                                KeyValueStore.store().put("push_recall_last_fetch_day", day)
                                KeyValueStore.store()
                                    .remove("push_recall_cache_day${lastFetchDay}_next")
                                // The first item is sent now; the rest are cached for later runs on the same day
                                if (dataList.size > 1) {
                                    // The next index is 1 because index 0 is sent now. For
                                    // example, a list of 4 items sends item 0 and stores next = 1.
                                    KeyValueStore.store()
                                        .put("push_recall_cache_day${day}_next", 1)
                                    KeyValueStore.store()
                                        .put("push_recall_cache", content)
                                }
                                dataList.firstOrNull()
                            }.getOrNull().apply {
                                // Both branches close the channel. Closing right after trySend
                                // still delivers the buffered item to the collector.
                                if(this == null){
                                    channel.close()
                                }else{
                                    trySend(this)
                                    channel.close()
                                }
                            }
                        }

                        // An error closes the flow empty without storing the day, so a later run
                        // repeats the request.
                        override fun onError(result: Result?) {
                            channel.close()
                        }

                    })
            } else if (!currentDataList.isNullOrBlank()) {
                // Sends list[currentIndex] and moves the stored index one step forward. With 4
                // cached items: next = 1 sends item 1 and stores 2; next = 3 sends item 3, and
                // because index 4 >= 4 the cache and the index key are removed, so the next run
                // that day closes empty.
                val currentIndex = KeyValueStore.store().getInt("push_recall_cache_day${day}_next")
                val list = adapter.fromJson(currentDataList)!!
                val index = currentIndex + 1
                if (index >= list.size) {
                    KeyValueStore.store().remove("push_recall_cache")
                    KeyValueStore.store().remove("push_recall_cache_day${day}_next")
                } else {
                    KeyValueStore.store().put("push_recall_cache_day${day}_next", index)
                }
                if (currentIndex < list.size) {
                    trySend(list[currentIndex])
                    channel.close()
                } else {
                    channel.close()
                }
            } else {
                channel.close()
            }
        } catch (t: Throwable) {
            // An exception on any path, such as a cached string that fails to parse, is logged and
            // the flow closes empty.
            Logger.e(TAG, t)
            channel.close()
        }
        // callbackFlow throws IllegalStateException if its block returns without awaitClose; here
        // awaitClose keeps the flow open until a branch closes the channel.
        awaitClose { }
    }

    /**
     * Turns ImageLoader's callback into a flow that emits at most one bitmap: onLoaded sends the
     * bitmap and then closes, and onFailed closes without sending.
     */
    private fun fetchBitmap(url: String): Flow<Bitmap> = callbackFlow {
        var holder: ImageLoadCallback? = null
        try {
            holder = object : ImageLoadCallback {
                override fun onLoaded(bitmap: Bitmap) {
                    trySend(bitmap)
                    channel.close()
                }

                override fun onFailed() {
                    channel.close()
                }

            }
            ImageLoader.load(url, holder!!)
        } catch (t: Throwable) {
        }
        awaitClose {
            // Drops this flow's reference to the callback once the channel closes or the collector
            // cancels.
            holder = null
        }
    }

}
