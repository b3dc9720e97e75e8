package app.collection

import android.widget.FrameLayout
import androidx.fragment.app.FragmentManager

/**
 * Sticker collections. CollectionManager2 is the implementation that getInstance() returns; the
 * companion also exposes its binding calls to the collection UI. sourceType is a bit mask of
 * collection sources (1 built-in, 2 made by the user, 4 cloned).
 */
interface CollectionManager {

    interface Listener {
        fun onCollectionCreated(bookmark: Bookmark)
        fun onStickersAdded(bookmark: Bookmark, stickers: List<Sticker2>)
        fun onStickersRemoved(bookmark: Bookmark, stickers: List<Sticker2>)
    }

    fun showAddToCollectionSheet(
        manager: FragmentManager,
        successParent: FrameLayout,
        mode: Int,
        sticker: Sticker2,
        sourceType: Int,
        callback: ((Boolean, List<Bookmark>) -> Unit)?
    )

    fun findCollection(name: String?, sourceType: Int, sticker: Sticker2): Bookmark?

    fun hasCollection(stickerId: String, sourceType: Int, list: List<String>): Boolean

    fun getCollections(id: String, collectionName: String?, sourceType: Int): List<Bookmark>

    /**
     * Whether the sticker is in a collection of any source.
     */
    fun isCollected(stickerId: String): Boolean = isCollected(stickerId, ALL_SOURCES)

    fun isCollected(stickerId: String, sourceType: Int): Boolean =
        hasCollection(stickerId, sourceType, emptyList())

    /**
     * Adds the sticker to the named collection, or with a null name to the first collection for
     * it (creating the default one when there is none). Returns that collection, or null.
     */
    fun add(collectionName: String?, sourceType: Int, sticker: Sticker2): Bookmark? =
        findCollection(collectionName, sourceType, sticker)

    /**
     * Takes the sticker out of the named collection, or with a null name out of every collection
     * of the given sources. Returns the collections it left.
     */
    fun remove(stickerId: String, collectionName: String?, sourceType: Int): List<Bookmark> =
        getCollections(stickerId, collectionName, sourceType)

    /**
     * Adds the sticker to its first collection and shows the confirmation panel in parent, or the
     * create sheet when there is no collection yet.
     */
    fun collect(
        manager: FragmentManager,
        parent: FrameLayout,
        sticker: Sticker2,
        callback: ((Boolean, List<Bookmark>) -> Unit)?
    ) = showAddToCollectionSheet(manager, parent, 0, sticker, ALL_SOURCES, callback)

    fun uncollect(stickerId: String, collectionName: String?): List<Bookmark> =
        remove(stickerId, collectionName, ALL_SOURCES)

    companion object {
        private const val ALL_SOURCES = Int.MAX_VALUE

        /**
         * Hands the server side of collection sync to the collections module.
         */
        @JvmStatic
        fun init(provider: RemoteCollectionApi) {
            RemoteCollectionApi.setImpl(provider)
        }

        @JvmStatic
        fun getInstance(): CollectionManager = CollectionManager2

        @JvmStatic
        fun bindStickerToCollections(
            sticker: Sticker2,
            recordOperation: Boolean,
            names: List<String>
        ): List<Bookmark> = CollectionManager2.bindStickerToCollections(sticker, recordOperation, names)

        /**
         * Takes the sticker out of the named collection (the select dialog calls it for a
         * collection the user unticked).
         */
        @JvmStatic
        fun createCollectionForSticker(stickerId: String, name: String, sourceType: Int): List<Bookmark> =
            CollectionManager2.collectStickerCollections(stickerId, name, sourceType)

        @JvmStatic
        fun getCollectionsForSticker(
            sourceType: Int,
            sticker: Sticker2,
            orderByCreate: Boolean
        ): List<Bookmark> = CollectionManager2.getCollectionsForSticker(sourceType, sticker, orderByCreate)
    }
}
