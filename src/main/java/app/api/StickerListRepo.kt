/*
 * Fetches pages of online stickers for one of three list tabs. It sends an asynchronous GET, then
 * blocks the caller until the callback releases a one-count gate or 20 seconds pass. A per-portal
 * page counter in nextBookmarks is reset to 1 by a null bookmark, sent as the page parameter, and
 * advanced by the callback on success. The callback parses the response with a Gson that drops
 * three fields and hands the list back through a shared holder. Each call also logs request
 * analytics, telling pulls apart from loads.
 */
package app.api

import app.analytics.EventReporter
import app.config2.ClientConfig
import app.service.ServiceLocator
import analytics.Analytics
import text.StringUtils
import app.sticker.ThreadUtils
import storage.KeyValueStore
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.JsonModelParser
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.pojo.OnlineSticker
import java.util.Collections
import java.util.HashMap

object StickerListRepo {
    /**
     * Synchronized since it is written both by fetchStickers and by the fetch callback.
     */
    private val nextBookmarks: MutableMap<String, Int> = Collections.synchronizedMap(HashMap())
    private fun parseStickers(content: String): List<OnlineSticker> {
        return JsonModelParser.createModels<OnlineSticker>(
            content,
            OnlineSticker::class.java,
            GsonBuilder().setExclusionStrategies(object : ExclusionStrategy {
                // Fields named updateTime, author or area are never read from the JSON, so they
                // keep their default values.
                override fun shouldSkipField(fieldAttributes: FieldAttributes): Boolean {
                    return StringUtils.equalsAny(
                        fieldAttributes.name,
                        "updateTime",
                        "author",
                        "area"
                    )
                }

                override fun shouldSkipClass(cls: Class<*>?): Boolean {
                    return false
                }
            }).create()
        )
    }

    /**
     * A non-first request without a usable bookmark counts as a pull: it stores the current time
     * and reports the gap since the previous pull, or "0" if none was stored; every other request
     * is logged as a load.
     */
    private fun trackPullRequest(first: Boolean, nextBookmark: String?) {
        if (!first && nextBookmark.isNullOrBlank()) {
            val lastPullTime = KeyValueStore.getInstance().getLong("last_pull_time", 0L)
            val currentTimeMillis = System.currentTimeMillis()
            KeyValueStore.getInstance().put("last_pull_time", currentTimeMillis)
            val duration = if (lastPullTime == 0L) 0L else currentTimeMillis - lastPullTime
            Analytics.trackEvent(
                "Api_List_OnPull_Request", EventReporter.newBuilder()
                    .put("duration", if (duration == 0L) "0" else EventReporter.bucketDuration(duration))
                    .build()
            )
        } else {
            Analytics.logEvent("Api_List_OnLoad_Request")
        }
    }

    fun fetchStickers(
        type: StickerListType,
        nextBookmark: String?,
        first: Boolean,
        portal: String
    ): List<OnlineSticker>? {
        var value: List<OnlineSticker>? = null
        try {
            Analytics.logEvent("Api_Sticker_Request")
            trackPullRequest(first, nextBookmark)
            val params = mutableMapOf<String, Any>()
            params["limit"] = 18
            params["anim"] = 0 //动态
            // Only a null bookmark resets the page to 1; a blank one keeps the stored page but
            // sends no after value.
            if (nextBookmark == null) {
                nextBookmarks[portal] = 1
            }
            if (!nextBookmark.isNullOrBlank()) {
                params["after"] = nextBookmark
            }
            val page = nextBookmarks[portal]
            if (page != null) {
                params["page"] = page
            }
            val versionConfig = ServiceLocator.get(ClientConfig::class.java)
            params["client_ver"] = versionConfig.createTime
            val dayConfig = ServiceLocator.get(ClientConfig::class.java)
            params["day"] = dayConfig.version
            val countDownGate = ThreadUtils.newCountDownGate(1)
            val holder = ThreadUtils.Holder<List<OnlineSticker>>()
            val path = when (type) {
                StickerListType.NEW -> "/r/s/tabs/news"
                StickerListType.TOP -> "/r/s/tabs/tops"
                StickerListType.SHOW -> "/r/s/tabs/shows"
            }
            HttpApiHelper.getAsync(path, params, null, first, 0L, StickerFetchCallback(portal, holder, countDownGate))
            // The wait ends when the callback counts down, on success or failure, or after 20
            // seconds; a success arriving after the timeout still advances the page counter.
            countDownGate.await(20000L)
            value = holder.value
        } catch (ignored: Throwable) {
        }
        return value
    }

    class StickerFetchCallback(
        private val portal: String,
        private val holder: ThreadUtils.Holder<List<OnlineSticker>>,
        private val countDownGate: ThreadUtils.CountDownGate
    ) : ResultCallback<Result> {
        override fun onSuccess(result: Result) {
            Analytics.logEvent("Api_Sticker_Request_Succ")
            val stickers: List<OnlineSticker> = parseStickers(result.content)
            // A portal with no stored page is treated as page 1, so a fresh load sends page 1 and,
            // on success, stores 2 for the next call.
            nextBookmarks[portal] = (nextBookmarks[portal] ?: 1) + 1
            holder.value = stickers
            countDownGate.countDown()
        }

        override fun onFailure(result: Result) {
            Analytics.logEvent("Api_Sticker_Request_Failed")
            countDownGate.countDown()
        }
    }
}
