/*
 * Saves one local sticker to the gallery on an IO coroutine, reading it from the string form of
 * its uri used as a file path. It watermarks the sticker unless it is unlocked and reports the
 * saved file, or an empty list, through the callback.
 */
package saver

import app.helpers.LocalStickerHelper
import app.sticker.item.StickerWrapper
import app.sticker3.StickerFiles
import com.bratelio.sticker.moudle.detail.SimpleSticker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import logging.Logger

class SimpleStickerSaver(waSticker: SimpleSticker): StickerWrapper<SimpleSticker>(waSticker) {
    private val tag = "MineLocalStickerSaver"

    override fun getItemId(): String {
        // The id is derived from the uri string and passed to both watermarking and saving.
        return LocalStickerHelper.getStickerIdFromUri(getSticker().uri.toString())
    }

    override fun save(callback: ((success: Boolean, List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val uri = getSticker().uri.toString()
            val id = getItemId()
            val file = File(uri)
            if (!file.exists()){
                callback?.invoke(false, emptyList())
                return@launch
            }
            // A null watermark result falls back to the source file; unlocked items skip
            // watermarking and save the source.
            val watermarkFile = if (!isUnlocked()) {
                StickerFiles.addWatermark(file, id).also {
                    Logger.d(tag, "waterMarkFile1 : ${it?.path}")
                } ?: file
            } else null
            if (watermarkFile != null) {
                Logger.d(tag, "waterMarkFile2 : ${watermarkFile.path}")
            }
            val saveFile = if (file.exists()) {
                (StickerFiles.saveToGallery(watermarkFile ?: file, id))
            } else null
            if (saveFile?.exists() == true) {
                Logger.d(tag, "success")
                callback?.invoke(true, listOf(saveFile))
            } else {
                Logger.d(tag, "error")
                callback?.invoke(false, emptyList())
            }
        }
    }
}
