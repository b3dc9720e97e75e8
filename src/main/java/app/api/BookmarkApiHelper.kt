/*
 * Wraps the bookmark endpoints of HttpApiHelper in coroutine calls that report success as a
 * Boolean or a parsed OnlineBookmark, and never throw to the caller. Each suspend method sends a
 * client_ver value taken from StickerConfig and catches every Throwable, so a failure simply
 * becomes false or null. The Async variants start a GlobalScope coroutine and pass the result to
 * an optional callback. operateOnlineBookmark touches only local KeyValueStore state and makes no
 * network call.
 */
package app.api

import com.calrolin.usercenter.UserCenter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.bratelio.sticker.http.HttpApiHelper
import com.bratelio.sticker.pojo.OnlineBookmark
import com.bratelio.sticker.pojo.OnlineBookmarkJsonAdapter
import storage.KeyValueStore
import app.config2.StickerConfig
import app.service.ServiceLocator
import java.util.Arrays
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object BookmarkApiHelper {

    private val stringCache = Collections.synchronizedMap(HashMap<String, String>())
    private val intCache = Collections.synchronizedMap(HashMap<String, Int>())

    private val pendingKeys = Collections.synchronizedSet(HashSet<String>())


    // Stores the id under the action's "_collection_ids" key unless it is already there
    fun operateOnlineBookmark(id: String, action: BookmarkAction) {
        // Runs as a detached IO coroutine, so the caller returns at once and gets no signal when
        // the write is done.
        GlobalScope.launch(Dispatchers.IO) {
            // OTHER never writes, so only REPORT builds a key, which is "report_collection_ids".
            if (action == BookmarkAction.OTHER) {
                return@launch
            }
            val set = KeyValueStore.getInstance().getStringArray(action.label+"_collection_ids")

            // The stored array is spread into a list and scanned one by one; a duplicate id is
            // skipped and the array is left as it was.
            if (!Arrays.asList(*set).contains(id)) {
                KeyValueStore.getInstance().add(action.label+"_collection_ids", id)
            }
        }
    }

    /**
     * The label is the prefix of the KeyValueStore key that operateOnlineBookmark builds.
     */
    enum class BookmarkAction(val label: String) {
        REPORT("report"), OTHER("other")
    }

    /**
     * The callback runs on a Dispatchers.IO thread, not on the caller's thread.
     */
    fun subscribeBookmarkAsync(bookmarkId: String, callback: ((Boolean) -> Unit)? = null) {
        GlobalScope.launch(Dispatchers.IO) {
            val result = BookmarkApiHelper.subscribeBookmark(bookmarkId)
            callback?.invoke(result)
        }
    }

    private suspend fun subscribeBookmark(bookmarkId: String): Boolean {
        return try {
            // A user id equal to "fake_id" or a blank bookmarkId returns false before any request
            // is sent.
            if (UserCenter.getInstance().getUserId() == "fake_id") return false
            if (bookmarkId.isBlank()) return false
            // The last map is keyed by the same name as the {bookmarkId} path placeholder, and the
            // middle map carries the current user id.
            val result = HttpApiHelper.postSuspend(
                "/r/b/bookmarks/{bookmarkId}/subscribe", mutableMapOf<String, Any>().apply {
                    this["client_ver"] = ServiceLocator.get(StickerConfig::class.java).createTime
                }, mutableMapOf<String, Any>().apply {
                    this["userId"] = UserCenter.getInstance().getUserId()
                }, mapOf(Pair("bookmarkId", bookmarkId))
            )

            return result.isSuccess
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Returns the server's bookmark parsed by Moshi, or null when the request fails, the user id
     * is "fake_id", or anything throws. A blank bookmarkId is not rejected here.
     */
    suspend fun createBookmark(bookmarkId: String, name: String): OnlineBookmark? {
        try {
            if (UserCenter.getInstance().getUserId() == "fake_id") return null
            val result = HttpApiHelper.postSuspend(
                "/r/b/bookmarks/{bookmarkId}", mutableMapOf<String, Any>().apply {
                    this["client_ver"] = ServiceLocator.get(StickerConfig::class.java).createTime
                },
                HashMap<String, Any?>().apply {
                    this["id"] = bookmarkId
                    this["allowSearch"] = 1
                    this["name"] = name
                    this["authorInfo"] = JSONObject().apply {
                        this.put("id", UserCenter.getInstance().getUserId())
                        this.put("name", UserCenter.getInstance().getCurrentUser().name)
                        val avator = UserCenter.getInstance().getCurrentUser().photoUrl
                        // The avatar key is added only when photoUrl is neither null nor blank, so
                        // authorInfo may hold just id and name.
                        if (!avator.isNullOrBlank()) {
                            this.put("avatar", UserCenter.getInstance().getCurrentUser().photoUrl)
                        }
                    }
                    this["contentLang"] = ServiceLocator.get(StickerConfig::class.java).size
                },
                mapOf(Pair("bookmarkId", bookmarkId))
            )
            return if (result.isSuccess) {
                val moshi = Moshi.Builder().build()
                val adapter: JsonAdapter<OnlineBookmark> = OnlineBookmarkJsonAdapter(moshi)
                // A null response body makes the !! throw, and the catch below turns that into a
                // null result.
                adapter.fromJson(result.content!!)
            } else null
        } catch (e: Throwable) {
            return null
        }
    }

    /**
     * Sends the ids as a JSON array body; for example, ["a","b"] for two ids. An empty list or a
     * blank bookmarkId returns false and sends no request.
     */
    suspend fun addStickers(bookmarkId: String, stickerIds: List<String>): Boolean {
        return try {
            if (stickerIds.isEmpty() || bookmarkId.isBlank()) return false
            val result = HttpApiHelper.postWithBodySuspend(
                "/r/b/bookmarks/{bookmarkId}/stickers", mutableMapOf<String, Any>().apply {
                    this["client_ver"] = ServiceLocator.get(StickerConfig::class.java).createTime
                },
                JSONArray().apply { stickerIds.forEach { s -> this.put(s) } }.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType()),
                mapOf(Pair("bookmarkId", bookmarkId))
            )
            result.isSuccess
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * Builds the same JSON array body as addStickers but sends it with a DELETE request.
     */
    suspend fun deleteStickers(bookmarkId: String, stickerIds: List<String>): Boolean {
        return try {
            if (stickerIds.isEmpty() || bookmarkId.isBlank()) return false
            val result = HttpApiHelper.deleteBodySuspend(
                "/r/b/bookmarks/{bookmarkId}/stickers", mutableMapOf<String, Any>().apply {
                    this["client_ver"] = ServiceLocator.get(StickerConfig::class.java).createTime
                },
                JSONArray().apply { stickerIds.forEach { s -> this.put(s) } }.toString()
                    .toRequestBody("application/json; charset=utf-8".toMediaType()),
                mapOf(Pair("bookmarkId", bookmarkId))
            )
            result.isSuccess
        } catch (e: Throwable) {
            false
        }
    }

    fun createBookmarkAsync(onlineId: String, name: String, callback: ((Boolean) -> Unit)?) {
        // No dispatcher is given here, so the callback runs on a Dispatchers.Default thread once
        // the IO work ends.
        GlobalScope.launch {
            val res = withContext(Dispatchers.IO) { createBookmark(onlineId, name) }
            // Any non-null bookmark counts as success; the parsed object itself is dropped.
            callback?.invoke(res != null)
        }
    }

    fun addStickersAsync(bookmarkId: String, stickerIds: List<String>, callback: ((Boolean) -> Unit)?) {
        // Runs addStickers on IO and passes its Boolean to the callback on a Default thread.
        GlobalScope.launch {
            val res = withContext(Dispatchers.IO) { addStickers(bookmarkId, stickerIds) }
            callback?.invoke(res)
        }
    }

    fun deleteStickersAsync(bookmarkId: String, stickerIds: List<String>, callback: ((Boolean) -> Unit)?) {
        // Runs deleteStickers on IO, and the callback gets false for empty input as well as for
        // failures.
        GlobalScope.launch {
            val res = withContext(Dispatchers.IO) { deleteStickers(bookmarkId, stickerIds) }
            callback?.invoke(res)
        }
    }

}
