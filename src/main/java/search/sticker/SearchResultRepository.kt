/*
 * Fetches one page of sticker search results from the HTTP API and exposes it as a flow that emits
 * once. fetchSearchList builds the query and bridges the asynchronous callback into callbackFlow.
 * A success parses the JSON and emits the list, and a failure closes the flow without emitting.
 * page and lastKeyword persist between calls, so one instance must be shared across loads for
 * paging to advance.
 */
package search.sticker

import app.config2.StickerConfig
import app.sticker.CollectionUtils
import text.StringUtils
import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.GsonBuilder
import com.calrolin.common.data.JsonModelParser
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback
import com.bratelio.sticker.pojo.OnlineSticker
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import app.service.ServiceLocator
import logging.Logger

class SearchResultRepository {
    var page = 1
    private var lastKeyword=""

    private fun parseResponse(jsonStr:String):List<OnlineSticker>{
        // filter updateTime
        val gson = GsonBuilder().setExclusionStrategies(StickerExclusionStrategy()).create()
        val list = JsonModelParser.createModels(jsonStr, OnlineSticker::class.java, gson)
        CollectionUtils.normalize(list)
        Logger.debug(TAG, "buildResults: ${list.size}")
        return list
    }

    fun fetchSearchList(
       keyword:String, afterKey: String?): Flow<List<OnlineSticker>> = callbackFlow {
        var mAfter:String? = afterKey
        // A new keyword discards the cursor. For example, if the last keyword was "cat" and this
        // call passes "dog" with afterKey "x", no after field is sent and page resets to 1.
        if(keyword != lastKeyword){
            mAfter = null
        }
        val longMap: MutableMap<String, Any?> = LinkedHashMap()
        longMap["limit"] =  50
        longMap.put("anim", 0) 
        if (mAfter != null) {
            longMap["after"] = mAfter 
        }
        if (mAfter == null) {
            page = 1
        }
        lastKeyword = keyword
        longMap["page"] = page
        longMap["keyword"] = keyword 
        longMap["client_ver"] = ServiceLocator.get(StickerConfig::class.java).getCreateTime()
        longMap["day"] = ServiceLocator.get(StickerConfig::class.java).getVersion()

        val resultCallback = object : ResultCallback<Result> {
            override fun onSuccess(result: Result) {
                // The counter advances only on success, so a failed request sends the same page
                // number again.
                page++
                val strResult = result.content
                // Content that cannot be parsed becomes an empty list instead of an error.
                val models = runCatching { parseResponse(strResult) }.getOrNull() ?: ArrayList()
                trySend(models)
                // Closing right after the single send ends the flow, so a collector gets at most
                // one list.
                channel.close()
            }

            override fun onFailure(result: Result) {
                channel.close()

            }
        } 
      
        try {
            HttpApiHelper.getAsync(
                "/r/s/stickers/list/search",
                longMap,  
                null, false, 0L,
                resultCallback
            )
        }catch (e: Throwable){
            // errors while starting the requests are ignored
        }

        // Keeps the producer suspended until one of the callbacks closes the channel.
        awaitClose {  }
    }

    class StickerExclusionStrategy : ExclusionStrategy {
        override fun shouldSkipClass(clazz: Class<*>): Boolean {
            return false
        }
        override fun shouldSkipField(f: FieldAttributes): Boolean {
            // Fields with these names are skipped when the JSON is parsed.
            return StringUtils.equalsAny(f.name, "updateTime", "author", "area")
        }
    }

    companion object {
        private const val TAG = "KeyboardSearchR"
    }
}
