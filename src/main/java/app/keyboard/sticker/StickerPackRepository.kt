/*
 * Reads sticker packs from the keyboard database for display, putting the history pack first and
 * the collection pack second, and records when a pack was last used.
 */
package app.keyboard.sticker

import app.sticker2.StickerPack2
import app.sticker2.isCollectionPack
import app.sticker2.isHistoryPack
import com.android.inputmethod.latin.settings.LatinSettings

object StickerPackRepository {
    fun getSortedPacks(): List<StickerPack2> {
        val packs = LatinSettings.getInstance().database.stickerPackDao()
            .getAllPacks()
            .toMutableList()

        val collectionIndex = packs.indexOfFirst {
            it.isCollectionPack()
        }

        if (collectionIndex != -1) {
            // The collection pack moves to the front first, so the history move below pushes it to
            // second place.
            packs.add(0, packs.removeAt(collectionIndex))
        }

        // Looked up after the collection pack has moved, so the index still points at the history pack
        val historyIndex = packs.indexOfFirst {
            it.isHistoryPack()
        }

        if (historyIndex != -1) {
            packs.add(0, packs.removeAt(historyIndex))
        }

        // Drops empty packs, except the history and collection packs, which stay even with no
        // stickers.
        return packs.filter {
            it.isHistoryPack() || it.stickers.isNotEmpty() || it.isCollectionPack()
        }
    }

    fun markPackUsed(pack: StickerPack2) {
        LatinSettings.getInstance().database.stickerPackDao()
            .updateViewTime(pack.id, System.currentTimeMillis())
    }

    fun getHistoryPack(): StickerPack2? {
        return LatinSettings.getInstance().database.stickerPackDao().getPackById("_history_keyboard")
    }
}
