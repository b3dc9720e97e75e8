/*
 * Keeps a local collection database and a remote collection service in step for stickers saved
 * into named collections. Sheet and lookup calls pick target collections through
 * getCollectionsForSticker, which filters by anim kind and by source-type bitmask and creates a
 * default collection when none fits. bindStickerToCollections then writes the links locally,
 * notifies listeners and forwards create and add requests to RemoteCollectionApi.
 * collectStickerCollections goes the other way: it deletes links, notifies listeners and queues
 * remote deletes through ThreadUtils. Methods marked @Synchronized share the object's monitor, so
 * their database work and listener notifications run one at a time.
 */
package app.collection

import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager
import bookmark.BookmarkCreateDialog
import bookmark.BookmarkPanel
import bookmark.BookmarkToasts
import bookmark.CollectionSelectDialog
import com.calrolin.collection.CollectionsDatabase
import com.calrolin.collection.EntryCollection
import com.calrolin.collection.EntryCollectionSticker
import com.calrolin.collection.R
import app.sticker.ThreadUtils
import db.AppContext
import java.util.UUID
import logging.Logger

object CollectionManager2 : CollectionManager {
    /**
     * Resolved on first access, so the database is not opened until a collection method runs.
     */
    private val databaseLazy by lazy {
        CollectionsDatabase.getDatabase(AppContext.getContext()).collectionDao()
    }
    private val database: CollectionDao
        get() = databaseLazy

    /**
     * Listeners told of creations, additions and removals; the notify methods below iterate it
     * while holding the object lock.
     */
    private val listeners = mutableListOf<CollectionManager.Listener>()

    @Synchronized
    private fun notifyCollectionCreated(bookmark: Bookmark) {
        listeners.forEach { it.onCollectionCreated(bookmark) }
    }

    @Synchronized
    private fun notifyStickersRemoved(bookmark: Bookmark, stickers: List<Sticker2>) {
        listeners.forEach { it.onStickersRemoved(bookmark, stickers) }
    }

    @Synchronized
    private fun notifyStickersAdded(bookmark: Bookmark, stickers: List<Sticker2>) {
        listeners.forEach { it.onStickersAdded(bookmark, stickers) }
    }

    /**
     * Returns true when the sticker ends up linked to the collection, whether the link was just
     * inserted or already existed. It returns false when the anim count is zero, when a stored row
     * with this id has another anim, or when the collection is missing or bound to the other anim.
     */
    @Synchronized
    private fun tryAddSticker(collectionName: String, sticker: Sticker2): Boolean {
        // Nothing is written unless this count for the collection and the sticker's anim is
        // positive.
        if (database.countStickerInCollection(collectionName, sticker.anim) > 0) {
            val stickers = database.getStickersByIds(listOf(sticker.id))
            // A stored sticker with the same id but another anim value blocks the add, so this
            // path never stores a second anim for one id.
            if (stickers.any { it.anim != sticker.anim }) return false
            // The sticker row is inserted once and reused by every later link.
            if (database.countStickerById(sticker.id) <= 0) {
                database.insertSticker(CollectionMapper.toEntrySticker(sticker))
            }
            val collection = database.getCollectionsByName(collectionName).firstOrNull()
            // An anim of -1 accepts any sticker, while 0 or 1 must match, so a collection with
            // anim 1 rejects a sticker with anim 0.
            if (collection == null || (collection.anim != -1 && collection.anim != sticker.anim)) {
                return false
            }
            // An existing link also counts as success, so repeated calls add no duplicate link and
            // still return true.
            if (database.countCollectionStickerLink(collection.name, sticker.id) <= 0) {
                database.insertCollectionSticker(
                    EntryCollectionSticker(
                        collection.name,
                        sticker.id
                    )
                )
                return true
            }
            return true
        }
        return false
    }

    /**
     * Runs inside a ThreadUtils task without taking the object lock. Only a collection with
     * allowSearch set gets a remote delete, keyed by its id and carrying the entry's sticker ids;
     * the empty callback ignores the outcome.
     */
    private fun requestDeleteStickers(entry: Map.Entry<String, List<String>>) {
        database.getCollectionsByName(entry.key).firstOrNull { it.allowSearch }?.let { collection ->
            Logger.log("CollectionManager", "API : request delete api -> ${collection.id}")
            RemoteCollectionApi.deleteStickers(collection.id, entry.value) {}
        }
    }

    override fun showAddToCollectionSheet(
        manager: FragmentManager,
        successParent: FrameLayout,
        mode: Int,
        sticker: Sticker2,
        sourceType: Int,
        callback: ((Boolean, List<Bookmark>) -> Unit)?
    ) {
        // May create a default collection as a side effect when no existing one matches.
        val collections = getCollectionsForSticker(sourceType, sticker, false)
        // Empty only when sourceType lacks bit 1 or every default-name attempt failed, so the user
        // is asked to create a collection instead.
        if (collections.isEmpty()) {

            val dialog = BookmarkCreateDialog()
            dialog.setSticker(sticker)

            // A null bookmark shows an error toast and reports false with an empty list, whatever
            // success said.
            dialog.showDialog(manager, null) { success, bookmark ->
                bookmark?.let {
                    BookmarkToasts.showSuccessToast()
                    callback?.invoke(success, listOf(it))
                } ?: run {
                    BookmarkToasts.showErrorToast()
                    callback?.invoke(false, emptyList())
                }
            }

        } else {
            // Mode 1 opens the multi-select dialog with the names of collections already holding
            // the sticker; any other mode adds straight to the first candidate through
            // BookmarkPanel.
            if (mode == 1) {
                val moreDialog = CollectionSelectDialog()
                moreDialog.setMaxCount(sourceType)
                moreDialog.setSticker(sticker)
                moreDialog.setPreselect(true)
                moreDialog.addBookmarkNames(findCollectionsForSticker(sticker.id, sourceType, null).map { it.name })
                moreDialog.showDialog(manager, callback)
            } else {
                collections.first().let {
                    BookmarkPanel().show(manager, successParent, sticker, it.name, sourceType) { success, bookmarks ->
                        callback?.invoke(success, bookmarks)
                    }
                }
            }
        }
    }

    /**
     * With no name, binds the sticker to the first candidate from getCollectionsForSticker; with a
     * name, binds to that collection. Either way the bind is recorded remotely, and the result is
     * null when the add was refused or no candidate exists.
     */
    override fun findCollection(
        name: String?,
        sourceType: Int,
        sticker: Sticker2
    ): Bookmark? {
        return if (name == null) {
            val first = getCollectionsForSticker(sourceType, sticker, false).firstOrNull()
            first?.let {
                bindStickerToCollections(sticker, true, listOf(it.name)).firstOrNull()
            }
        } else {
            bindStickerToCollections(sticker, true, listOf(name)).firstOrNull() ?: return null
        }
    }

    /**
     * True when at least one collection linked to stickerId is found by
     * getCollectionsByNameAndSource for this sourceType.
     */
    override fun hasCollection(
        stickerId: String,
        sourceType: Int,
        list: List<String>
    ): Boolean {
        return findCollectionsForSticker(stickerId, sourceType, null).isNotEmpty()
    }

    /**
     * Removes the sticker from the named collection, or from every linked collection of this
     * source type when the name is null, and always requests the remote deletes.
     */
    override fun getCollections(id: String, collectionName: String?, sourceType: Int): List<Bookmark> {
        return collectStickerCollections(id, collectionName, sourceType, true)
    }

    /**
     * Adds the sticker to each named collection in order and returns the bookmarks of those that
     * accepted it. Listeners hear of each accepted add before any pending result is pushed to the
     * remote service.
     */
    @Synchronized
    fun bindStickerToCollections(
        sticker: Sticker2,
        recordOperation: Boolean,
        names: List<String>
    ): List<Bookmark> {
        // Errors from the remote record call are swallowed so they cannot stop the local adds.
        if (recordOperation) {
            try {
                Logger.log("CollectionManager", "API : record bookmark operation")
                RemoteCollectionApi.recordBookmark(sticker)
            } catch (e: Throwable) {
            }
        }
        val results = mutableListOf<Bookmark>()
        names.forEach { name ->
            if (tryAddSticker(name, sticker)) {
                // The returned bookmark and the notified one come from separate reads of the same
                // name.
                getCollection(name)?.let { results.add(it) }
                database.getCollectionsByName(name).firstOrNull()?.let { collection ->
                    notifyStickersAdded(CollectionMapper.toBookmark(collection), listOf(sticker))
                }
            }
        }
        // Only bookmarks marked pending are synced; every other accepted bookmark stays local.
        results.filter { it.isPending }.forEach { pending ->
            if (!pending.isOnline) {
                Logger.log("CollectionManager", "API : request create api : ${pending.onlineId}")
                // Stickers are added only in the create callback, after the create request has
                // reported back. A created collection is marked online by its updateId.
                RemoteCollectionApi.createCollection(pending.onlineId, pending.name) {
                    // The add below is sent even when the create call reported failure.
                    if (it) {
                        markCollectionOnline(pending.name)
                    }
                    Logger.log(
                        "CollectionManager",
                        "API : request add api : ${pending.onlineId} -> ${sticker.id}"
                    )
                    RemoteCollectionApi.addStickers(pending.onlineId, listOf(sticker.id), null)
                }
            } else {
                Logger.log(
                    "CollectionManager",
                    "API : request add api : ${pending.onlineId} -> ${sticker.id}"
                )
                RemoteCollectionApi.addStickers(pending.onlineId, listOf(sticker.id), null)
            }
        }
        return results
    }

    /**
     * bindAnim maps to the stored anim: null to -1 (any sticker), true to 1, false to 0. Each
     * collection gets a fresh random UUID id and is not built in. Returns null when the insert
     * reports no row or throws, which the default-name loop in getCollectionsForSticker treats as
     * a taken name; listeners hear only of successful inserts.
     */
    @Synchronized
    fun createCollection(
        name: String,
        bindAnim: Boolean?,
        allowSearch: Boolean,
        sourceType: Int,
        sourceValue: String = ""
    ): Bookmark? {
        val anim = when (bindAnim) {
            null -> -1; true -> 1; else -> 0
        }
        val collection = EntryCollection(
            id = UUID.randomUUID().toString(),
            name = name,
            anim = anim,
            allowSearch = allowSearch,
            isBuiltIn = false,
            sourceType = sourceType,
            sourceJson = sourceValue
        )
        try {
            if (database.insertCollection(collection) > 0) return CollectionMapper.toBookmark(
                collection,
                emptyList()
            ).also { notifyCollectionCreated(it) }
        } catch (e: Exception) {
        }
        return null
    }

    @Synchronized
    fun findCollectionsForSticker(
        stickerId: String,
        sourceType: Int = Int.MAX_VALUE,
        sourceValue: String? = null
    ): List<Bookmark> {
        // distinct keeps one entry per collection even when a sticker has several link rows there.
        val names = database.getCollectionStickers(stickerId).map { it.collectionName }.distinct()
        return names.mapNotNull { name ->
            val info = if (sourceValue != null) {
                database.getCollectionsByNameAndSource(name, sourceType).firstOrNull()
                    ?.let { CollectionMapper.toBookmark(it) }
            } else {
                null
            }
            info ?: database.getCollectionsByNameAndSource(name, sourceType).firstOrNull()
                ?.let { CollectionMapper.toBookmark(it) }
        }
    }

    /**
     * Candidates share the sticker's anim or accept any (-1), and every bit of their sourceType
     * must be set in the requested sourceType: a collection of type 1 fits a request of 3, but one
     * of type 2 does not fit a request of 1, and type 0 fits every request. Results follow the
     * order of getAllCollections or of getCollectionNames.
     */
    @Synchronized
    fun getCollectionsForSticker(
        sourceType: Int,
        sticker: Sticker2,
        orderByCreate: Boolean
    ): List<Bookmark> {
        val order = if (orderByCreate) {
            database.getAllCollections().map { it.name }
        } else {
            database.getCollectionNames()
        }
        // A name missing from order gets index -1 and sorts before all others.
        val sorted = (if (sticker.anim == 1) database.getCollectionsByAnim(
            1,
            -1
        ) else database.getCollectionsByAnim(0, -1))
            .filter { (it.sourceType and sourceType) == it.sourceType }
            .sortedWith { a, b -> order.indexOf(a.name).compareTo(order.indexOf(b.name)) }
        // With no candidate, a default collection is made only when the request includes bit 1,
        // and it is created with source type 1 and search allowed.
        if (sorted.isEmpty()) {
            val defaultName =
                if (sticker.anim == 1) AppContext.getContext().getString(R.string.default_anim_collection_name) else AppContext.getContext().getString(
                    R.string.default_static_collection_name
                )
            if ((sourceType and 1) != 1) {
                return emptyList()
            }
            // Create a default collection, retrying with a numbered suffix if the name is taken
            var created = createCollection(defaultName, sticker.anim == 1, true, 1)
            var attempt = 0
            // Tries the default name with suffix (1) through (100), so at most 101 inserts; if all
            // fail the result is empty.
            while (created == null && attempt < 100) {
                attempt += 1
                created = createCollection("$defaultName ($attempt)", sticker.anim == 1, true, 1)
            }
            return try {
                created?.let { listOf(it) } ?: emptyList()
            } catch (e: Exception) {
                emptyList()
            }
        }
        return sorted.map { CollectionMapper.toBookmark(it) }
    }

    @Synchronized
    fun getStickersInCollection(collectionName: String): List<Sticker2> {
        // Sorting by indexOf restores the link query's id order; the cost grows with the square of
        // the sticker count.
        val ids = database.getStickerIdsInCollection(collectionName).map { it.stickerId }
        return database.getStickersByIds(ids)
            .sortedWith { a, b -> ids.indexOf(a.id).compareTo(ids.indexOf(b.id)) }
            .map { CollectionMapper.toSticker(it) }
    }

    @Synchronized
    fun deleteCollection(collectionName: String) {
        // No listener is notified and no remote call is made for this delete.
        database.deleteCollectionByName(collectionName)
    }

    @Synchronized
    private fun markCollectionOnline(collectionName: String) {
        // The current time in milliseconds becomes the collection's updateId.
        database.setCollectionUpdateId(collectionName, System.currentTimeMillis())
    }

    /**
     * With a name, removes only that collection's links to the sticker; with null, removes the
     * links to every collection that getCollectionsByNameAndSource finds for sourceType. Listeners
     * are told once per removed link, then remote deletes are grouped by collection name.
     */
    @Synchronized
    fun collectStickerCollections(
        stickerId: String,
        collectionName: String?,
        sourceType: Int,
        requestApi: Boolean = true
    ): List<Bookmark> {
        val removed = mutableListOf<EntryCollectionSticker>()
        // removedCount is null exactly when no name was given, and it only selects the branch
        // below; its value is never checked.
        val removedCount = if (collectionName == null) null else {
            removed.addAll(database.getCollectionStickersFor(collectionName, stickerId))
            database.deleteCollectionSticker(collectionName, stickerId)
        }
        removed.addAll(if (removedCount == null) {
            database.getCollectionStickers(stickerId).filter {
                database.getCollectionsByNameAndSource(it.collectionName, sourceType).isNotEmpty()
            }.onEach { database.deleteCollectionSticker(it.collectionName, it.stickerId) }
        } else {
            emptyList()
        }
        )
        // Listeners receive whatever rows getStickersByIds returns for this id.
        val stickers = database.getStickersByIds(listOf(stickerId)).map { CollectionMapper.toSticker(it) }
        val affected =
            removed.mapNotNull { entry ->
                database.getCollectionsByName(entry.collectionName).firstOrNull()?.let {
                    CollectionMapper.toBookmark(it)
                }
            }.also { bookmarks ->
                bookmarks.forEach { bookmark -> notifyStickersRemoved(bookmark, stickers) }
            }
        if (requestApi) {
            val grouped = mutableMapOf<String, MutableList<String>>()
            removed.forEach { entry ->
                val list = grouped.getOrPut(entry.collectionName) { mutableListOf() }
                // Repeated sticker ids in one collection are sent once: two removed rows for
                // collection A and sticker s give A with [s].
                if (!list.contains(entry.stickerId)) list.add(entry.stickerId)
            }
            grouped.entries.forEach { entry ->
                ThreadUtils.execute {
                    requestDeleteStickers(entry)
                }
            }
        }
        return affected
    }

    @Synchronized
    fun getCollection(collectionName: String): Bookmark? {
        return database.getCollectionsByName(collectionName).firstOrNull()
            ?.let { CollectionMapper.toBookmark(it) }
    }
}
