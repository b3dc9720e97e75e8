/*
 * Picks a promotional destination for a sticker from remote StickerConfig values and opens it.
 * parseSpreadInfo matches the sticker's JSON fields against a JSON array held in the config's url
 * value. jumpToUrl then adds utm_source and utm_medium parameters and starts a view intent. The
 * config's link value is parsed once into a SpreadDiy, whose percent drives a random yes/no in
 * shouldSpread. A per-key Boolean cached through cacheDiyFlag in AppContext answers instead of the
 * draw when one exists.
 */
package app.ad.nowater

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import db.AppContext
import app.config2.StickerConfig
import app.service.ServiceLocator
import events.EventBus
import events.EventMessage
import logging.Logger
import text.StringUtils
import com.calrolin.libs.stickerpackuser.R
import org.json.JSONArray
import org.json.JSONObject
import kotlin.random.Random

object SdSpreadHelper {
    private const val TAG = "SdSpreadHelper"

    /**
     * Both lazies are evaluated at most once per process, so a later config change, or a first
     * parse that gave null, is not seen until restart.
     */
    private val spreadDiyLazy = lazy { readSpreadDiy() }
    private val diyEnabledLazy = lazy { ServiceLocator.get(StickerConfig::class.java).isExpired }

    data class SpreadDiy(val position: Int, val percent: Double)

    data class SpreadInfo(val key: String, val value: String, val url: String)

    @JvmStatic
    fun parseSpreadInfo(obj: JSONObject?): SpreadInfo? {
        if (obj == null) return null

        try {
            // The url config value must be a JSON array of objects with key, value and url fields;
            // an empty string ends with null before any JSON is built.
            val cloudKey = ServiceLocator.get(StickerConfig::class.java).url.takeIf { it.isNotEmpty() }
            Logger.d(TAG, "sd spread = $cloudKey")
            return cloudKey?.let { s ->
                val array = JSONArray(s)
                val stickerId = obj.optString("id", "")
                var key: String? = null
                var value: String? = null
                var url: String? = null
                // key and value are overwritten on every entry, and only a match with a non-empty
                // url stops the loop. An entry without url throws in getString and is skipped by
                // the inner catch. Example: entry {key:"type", value:"gif", url:"p/{stickerId}"}
                // with obj {id:"42", type:"gif"} gives url "p/42".
                for (i in 0 until array.length()) {
                    val itemObj = array.getJSONObject(i) ?: continue
                    try {
                        key = itemObj.optString("key")
                        value = itemObj.optString("value")
                        if (obj.optString(key!!) == value) {
                            val itemUrl = itemObj.getString("url")
                            url = itemUrl
                            // an entry without url does not end the search
                            if (!TextUtils.isEmpty(itemUrl)) {
                                url = itemUrl.replace("{stickerId}", stickerId)
                                break
                            }
                        }
                    } catch (t: Exception) {
                    }
                }
                // If no matching entry had a non-empty url, url is still null or empty here and
                // null is returned.
                if (TextUtils.isEmpty(url) || TextUtils.isEmpty(key)) return null
                SpreadInfo(key!!, value!!, url!!)
            }
        } catch (t: Exception) {
            Logger.e(TAG, "setSdSpread: error = ", t)
        }
        return null
    }

    /**
     * 是否 diy
     */
    fun isDiyEnabled(): Boolean = diyEnabledLazy.value

    /**
     * 获取相关配置 diy
     */
    fun getSpreadDiy(): SpreadDiy? = spreadDiyLazy.value

    @JvmStatic
    fun shouldSpread(spreadDiy: SpreadDiy, customKey: String? = null): Boolean {
        // A Boolean cached for customKey wins over the random draw; with a null key no cache is
        // read.
        val cached = getCachedDiyFlag(customKey)
        if (cached != null) {
            Logger.d(TAG, "spreadDiy 概率 缓存 : $cached")
            return cached
        }

        val percent = spreadDiy.percent
        // nextDouble lies in [0, 1), so percent is a fraction. A percent of 0.25 passes about a
        // quarter of draws, 0 passes only a draw of exactly 0, and 1 or more always passes.
        val randomPercent = Random.nextDouble()
        Logger.d(TAG, "spreadDiy 概率 RC：$percent")
        Logger.d(TAG, "spreadDiy 概率 随机：$randomPercent")
        return randomPercent <= percent
    }

    /**
     * 判断概率
     */
    @JvmStatic
    fun shouldSpreadDiy(spreadDiy: SpreadDiy): Boolean {
        // No key is passed, so the cached flag is never consulted on this path.
        return shouldSpread(spreadDiy)
    }

    /**
     * 跳转 url
     */
    @JvmStatic
    fun jumpToUrl(activity: Activity?, dest: String?) {
        if (activity == null || null == dest || dest.isEmpty()) return

        try {
            Logger.d(TAG, "jump url = $dest")
            val uri = Uri.parse(dest)
            val builder = uri.buildUpon()
            val source = uri.getQueryParameter("utm_source")
            // Each utm parameter is added only when absent or blank, so values already present in
            // the destination are kept.
            if (source == null || source.isBlank()) {
                builder.appendQueryParameter("utm_source", AppContext.context().resources.getString(R.string.i))
            }
            val medium = uri.getQueryParameter("utm_medium")
            if (medium == null || medium.isBlank()) {
                builder.appendQueryParameter("utm_medium", "SD2nd")
            }

            val value = builder.build()
            val intent = Intent(Intent.ACTION_VIEW, value)
            // The event is posted before startActivity, so listeners are told even if the launch
            // then throws. Any Throwable, such as no app handling the URI, is swallowed.
            EventBus.getDefault().post(EventMessage(ServiceLocator.get(StickerConfig::class.java).type, ""))
            Logger.d(TAG, "jump: $value")
            activity.startActivity(intent)
        } catch (t: Throwable) {
        }
    }

    private fun readSpreadDiy(): SpreadDiy? {
        try {
            val linkKey = ServiceLocator.get(StickerConfig::class.java).link
            if (!StringUtils.isEmpty(linkKey)) {
                // Expects an object with position and percent fields. getString also accepts
                // numbers, so {"position":3,"percent":0.2} yields SpreadDiy(3, 0.2). Any parse or
                // number-format failure returns null.
                val jsonObject = JSONObject(linkKey)
                val position = jsonObject.getString("position")
                val percent = jsonObject.getString("percent")

                if (!StringUtils.isEmpty(position) && !StringUtils.isEmpty(percent)) {
                    return SpreadDiy(position.toInt(), percent.toDouble())
                }
            }
        } catch (e: Throwable) {
        }
        return null
    }

    @JvmStatic
    fun cacheDiyFlag(key: String?, value: Boolean) {
        if (key != null) {
            Logger.d(TAG, "缓存extra diy key = $key")
            // Stored under the key plus a ",diyFlag" suffix, the same name that getCachedDiyFlag
            // reads.
            AppContext.putBoolean("$key,diyFlag", value)
        }
    }

    @JvmStatic
    fun getCachedDiyFlag(key: String?): Boolean? {
        Logger.d(TAG, "获取extra diy key = $key")
        if (key == null) return null
        val value = AppContext.getValue("$key,diyFlag")
        // A stored value of any other type, or no value at all, counts as not cached.
        return if (value is Boolean) {
            value
        } else {
            null
        }
    }
}
