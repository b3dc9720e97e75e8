/*
 * Keeps a fixed-id collection sticker pack in the keyboard's database and merges other packs'
 * stickers into it, on IO coroutines in GlobalScope. The create routine inserts the pack only when
 * a lookup by its id finds nothing. It hands back the launched Job, so the merge routine can join
 * it before reading the pack again. Merging puts the incoming stickers ahead of the stored ones
 * and keeps one sticker per file name, so incoming copies win.
 */
package app.keyboard.sticker

import android.util.Log
import app.sticker2.Sticker2
import app.sticker2.StickerPack2
import com.android.inputmethod.latin.settings.LatinSettings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

object KeyboardCollectionHelper {
    @JvmStatic
    fun createCollectionIfNotExist(): Job? {
        try {
            return GlobalScope.launch(Dispatchers.IO) {
                val db = LatinSettings.getInstance().database
                val keyboardPack = db.stickerPackDao().getPackById("_collection_keyboard")
                Log.d("CollectionHelper","keyboard exist = ${keyboardPack == null}")
                if (keyboardPack == null) {
                    val newPack = StickerPack2(
                        id = "_collection_keyboard",
                        name = "MyCollection",
                        icon = "_collection_keyboard",
                        sourceAppName = "SticKeyboard",
                        sourceAppId = "",
                        sourceAppVersion = "",
                        viewTime = -1,
                    )
                    db.stickerPackDao().insertPack(newPack)
                }
            }
        } catch (t: Throwable) {
            Log.e("CollectionHelper","err ",t)
        }
        // Reached only when launching throws, so callers must handle a null Job.
        return null
    }

    @JvmStatic
    fun saveSmartPackToCollection(smartPack: StickerPack2) {
        GlobalScope.launch(Dispatchers.IO) {
            try {
                val db = LatinSettings.getInstance().database
                var collectionPack = db.stickerPackDao().getPackById("_collection_keyboard")
                if (collectionPack == null) {
                    // Waits for the background insert, so the next read finds the new pack.
                    createCollectionIfNotExist()?.join()
                    collectionPack = db.stickerPackDao().getPackById("_collection_keyboard")
                }
                val smartPackId = smartPack.id
                val all = ArrayList<Sticker2>()
                all.addAll(
                    smartPack.stickers.map {
                        // Fills in the parent id on the incoming pack's own sticker objects, so
                        // collection stickers still name the pack they came from.
                        if (it.parentPackId.isEmpty()) {
                            it.parentPackId = smartPackId
                        }
                        it
                    }
                )
                val collectionStickers = collectionPack?.stickers ?: emptyList()
                all.addAll(collectionStickers)
                Log.d("CollectionHelper","merge size = ${all.size}")
                // groupBy keeps first-seen order, so incoming stickers come first and win on
                // duplicates: incoming [a, b] and stored [b, c] give [a, b, c], with the incoming
                // b.
                val filter = all.groupBy { it.fileName }.entries.flatMap { (_, value) ->
                    value.take(1)
                }
                Log.d("CollectionHelper","result size = ${filter.size}")
                // With nothing to merge, the stored list is left as it is, though the update time
                // below is still refreshed and saved.
                if (filter.isNotEmpty()) {
                    collectionPack?.stickers = filter.toMutableList()
                }
                collectionPack?.updateTime = System.currentTimeMillis()
                collectionPack?.let {
                    db.stickerPackDao().updatePack(it)
                    Log.d("CollectionHelper","collectionPack size = ${it.stickers.size}")
                }
            } catch (t: Throwable) {
                Log.e("CollectionHelper","err ",t)
            }
        }
    }
}
