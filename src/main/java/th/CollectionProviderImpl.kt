package th

import app.api.BookmarkApiHelper
import app.api.OnlineStickerApi
import app.collection.RemoteCollectionApi
import app.collection.Sticker2
import com.bratelio.sticker.pojo.OnlineSticker
import java.util.concurrent.atomic.AtomicInteger

/**
 * Server side of collection sync: collections are bookmarks on the server (BookmarkApiHelper),
 * and adding a sticker to a collection is reported as the sticker's "bookmark" operation.
 */
class CollectionProviderImpl : RemoteCollectionApi {

    private val pending = AtomicInteger()

    override fun createCollectionRemote(onlineId: String, name: String, callback: ((Boolean) -> Unit)?) {
        pending.incrementAndGet()
        BookmarkApiHelper.createBookmarkAsync(onlineId, name, done(callback))
    }

    override fun deleteStickersRemote(onlineId: String, stickerIds: List<String>, callback: ((Boolean) -> Unit)?) {
        pending.incrementAndGet()
        BookmarkApiHelper.deleteStickersAsync(onlineId, stickerIds, done(callback))
    }

    override fun addStickersRemote(onlineId: String, stickerIds: List<String>, callback: ((Boolean) -> Unit)?) {
        pending.incrementAndGet()
        BookmarkApiHelper.addStickersAsync(onlineId, stickerIds, done(callback))
    }

    override fun recordBookmark(sticker: Sticker2) {
        val online = OnlineSticker()
        online.id = sticker.id
        OnlineStickerApi.recordOperation(online, OnlineStickerApi.OperationType.BOOKMARK)
    }

    /**
     * Requests sent and not yet answered.
     */
    override fun getPendingCount(): Int = pending.get()

    private fun done(callback: ((Boolean) -> Unit)?): (Boolean) -> Unit = { ok ->
        pending.decrementAndGet()
        callback?.invoke(ok)
    }
}
