/*
 * Saves one mix sticker from its local path to the gallery on an IO coroutine. It watermarks the
 * sticker first unless the item is unlocked, then reports the outcome through the optional
 * callback, passing either the saved file or an empty list.
 */
package saver

import app.sticker.item.StickerWrapper
import app.sticker3.StickerFiles
import com.bratelio.sticker.pojo.MixSticker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import logging.Logger

class MixStickerSaver(waSticker: MixSticker): StickerWrapper<MixSticker>(waSticker) {
    private val tag = "MixStickerSaver"

    override fun getItemId(): String {
        return getSticker().onlineId
    }

    override fun save(callback: ((success: Boolean, List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val id = getItemId()
            val file = File(getSticker().path)
            if (!file.exists()){
                callback?.invoke(false, emptyList())
                return@launch
            }
            // When locked, a null watermark result falls back to the original file; when unlocked
            // this stays null, so the original is saved.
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
            // A null gallery result or a missing returned file both count as failure.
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
