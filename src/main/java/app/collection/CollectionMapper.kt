package app.collection

import com.calrolin.collection.EntryCollection
import com.calrolin.collection.EntrySticker

/**
 * Converts between the collections database rows and the collection models.
 */
object CollectionMapper {

    fun toEntrySticker(sticker: Sticker2): EntrySticker = EntrySticker(sticker.id, sticker.anim)

    fun toSticker(entry: EntrySticker): Sticker2 = Sticker2(entry.id, entry.anim)

    /**
     * Collections with allowSearch are kept on the server too (pending sync); one whose updateId
     * is set has been created there already. Without stickers given, the collection's stickers
     * are loaded.
     */
    fun toBookmark(
        collection: EntryCollection,
        stickers: List<Sticker2> = CollectionManager2.getStickersInCollection(collection.name)
    ): Bookmark = Bookmark(
        name = collection.name,
        type = collection.anim,
        stickers = stickers,
        onlineId = collection.id,
        isPending = collection.allowSearch,
        isOnline = collection.updateId > 0
    )
}
