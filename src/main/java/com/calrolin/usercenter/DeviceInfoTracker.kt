/*
 * Reports the app name, the locale country and language, the content language, the user id and the
 * advertising id to the server once both ids are known. It skips the report when the same pair was
 * already sent successfully. setUid stores the user id, then either starts an advertising-id fetch
 * on a worker thread or, if that id is already known, posts straight away. The fetcher posts by
 * itself when it finishes, so whichever id arrives last triggers the request. The success callback
 * saves the last posted pair in KeyValueStore, and the posted flag blocks overlapping requests.
 */
package com.calrolin.usercenter

import appinfo.AppInfo
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import app.config2.ClientConfig
import db.AppContext
import logging.Logger
import app.service.ServiceLocator
import storage.KeyValueStore
import java.util.Locale
import java.util.concurrent.Executors

/**
 * da上报所需要的数据
 */
object DeviceInfoTracker {
    private var uid: String? = null

    private var deviceId: String? = null

    private val appName = ServiceLocator.get(AppInfo::class.java).getAppName()

    /**
     * 保证deviceId和uid同时准备好之后，触发上报
     */
    @Synchronized
    fun setUid(gotUserId: String) {
        uid = gotUserId
        Logger.d("MultiAppTracking", "setUid: uid : $uid")
        // With no advertising id yet, posting is left to the fetcher, which calls postDeviceInfo
        // after it stores the id.
        if (deviceId == null) {
            fetchAaid()
        } else {
            postDeviceInfo()
        }
    }

    @Synchronized
    fun fetchAaid() {
        // The advertising-id lookup blocks, so it runs off the caller's thread.
        Executors.newSingleThreadExecutor().execute(AdIdFetcher())
    }

    /**
     * 获取deviceId
     *
     */
    class AdIdFetcher : Runnable {

        override fun run() {
            try {
                // If the lookup throws, deviceId stays null and nothing is sent until a later
                // setUid starts another fetch.
                DeviceInfoTracker.deviceId =
                    AdvertisingIdClient.getAdvertisingIdInfo(AppContext.get())
                        .id
                DeviceInfoTracker.postDeviceInfo()
            } catch (e: Exception) {
                Logger.d("MultiAppTracking", "getAaid: ${e.printStackTrace()}")
            }
        }
    }

    @Synchronized
    private fun postDeviceInfo() {
        // Both ids are needed, so a call made while either is still null does nothing.
        val uid = uid ?: return
        val deviceId = deviceId ?: return
        if (!posted) {
            val keyValueStore = KeyValueStore.getInstance()
            Logger.d(
                "MultiAppTracking", "post: " + """
                    ${keyValueStore.contains(KEY_LAST_POST_AAID)}
                    ${keyValueStore.getString(KEY_LAST_POST_AAID)}
                    ${keyValueStore.contains(KEY_LAST_POST_UID)}
                    ${keyValueStore.getString(KEY_LAST_POST_UID)}
                """.trimIndent()
            )
            // Matches only when both stored values equal the current ones; for example, the same
            // uid with a new advertising id is still posted.
            if (keyValueStore.contains(KEY_LAST_POST_AAID)
                && keyValueStore.getString(KEY_LAST_POST_AAID) == deviceId
                && keyValueStore.contains(KEY_LAST_POST_UID)
                && keyValueStore.getString(KEY_LAST_POST_UID) == uid
            ) {
                return
            }
            Logger.d(
                "MultiAppTracking", "post: " + """
            app : $appName
            country : ${Locale.getDefault().country}
            uid : $uid
            lang : ${Locale.getDefault().language}
            contentLang : ${ServiceLocator.get(ClientConfig::class.java).getContentLang()}
            deviceId : $deviceId
            """.trimIndent()
            )
            // Set before the request so repeated calls send no duplicate while one is in flight.
            // The callback clears it again on either outcome.
            posted = true
            HttpApiHelper.postAsync(
                "/r/u/users/device",
                hashMapOf("client_ver" to ServiceLocator.get(ClientConfig::class.java).getClientVersion()),
                hashMapOf(
                    "app" to appName,
                    "country" to Locale.getDefault().country,
                    "uid" to uid,
                    "lang" to Locale.getDefault().language,
                    "contentLang" to ServiceLocator.get(ClientConfig::class.java).getContentLang().toString(),
                    "deviceId" to deviceId,
                ),
                callback = TrackingCallback(uid, deviceId)
            )
        }
    }

    private class TrackingCallback(val uid: String, val deviceId: String) :
        ResultCallback<Result> {
        override fun onSuccess(result: Result?) {
            Logger.d("MultiAppTracking", "onSuccess: ${result?.msg}")
            // Only a successful post records the pair, so after a failure the next call with the
            // same ids sends again.
            KeyValueStore.getInstance().putString(KEY_LAST_POST_UID, uid)
            KeyValueStore.getInstance().putString(KEY_LAST_POST_AAID, deviceId)
            DeviceInfoTracker.posted = false
        }

        override fun onFailed(result: Result?) {
            Logger.d("MultiAppTracking", "onFailed: ${result?.msg}")
            DeviceInfoTracker.posted = false
        }
    }

    private var posted = false

    private const val KEY_LAST_POST_UID = "key_last_post_uid"

    private const val KEY_LAST_POST_AAID = "key_last_post_aaid"

}
