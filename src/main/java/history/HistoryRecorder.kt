/*
 * Records a sticker as most recently used in a keyboard history pack, saving it on a background IO
 * coroutine. It loads the pack with id "_history_keyboard", or builds a new one, then moves the
 * sticker to the front and writes the pack back.
 */
package history

import android.util.Log
import com.android.inputmethod.latin.settings.LatinSettings
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.sticker2.Sticker2
import app.sticker2.StickerPack2

object HistoryRecorder {
    private const val TAG = "HistoryRecorder"

    fun recordSticker(packId: String, sticker: Sticker2) {
        try {
            // launch returns before the body runs, so errors inside the coroutine reach the
            // handler, not the outer catch.
            GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e -> Log.e(TAG, "record sticker error", e) }) {
                sticker.parentPackId = packId
                val database = LatinSettings.getInstance().getStickerPackDatabase()
                // Create the history pack when it does not exist yet
                val pack = database.stickerPackDao().getPackById("_history_keyboard")
                    ?: StickerPack2(
                        "_history_keyboard", "MyHistory", sticker.fileName,
                        sourceAppName = "SticKeyboard", sourceAppId = "", sourceAppVersion = ""
                    )
                // Remove existing and insert in the head
                if (pack.stickers.contains(sticker)) {
                    // Removing before the head insert keeps one entry per sticker, matched by the
                    // sticker's equals.
                    pack.stickers.remove(sticker)
                }
                pack.stickers.add(0, sticker)

                // The whole pack is written, including its reordered sticker list.
                database.stickerPackDao().insertPack(pack)
                Log.d(TAG, "record sticker id = ${sticker.fileName} stickers size = ${pack.stickers.size}")
            }
        } catch (e: Throwable) {
            Log.e(TAG, "record sticker error", e)
        }
    }
}
