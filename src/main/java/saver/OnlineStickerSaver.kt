/*
 * Saves one online sticker to the gallery on an IO coroutine. resolveFile uses the cached webp in
 * app file storage, or fetches it from the original URL when it is absent. It watermarks the file
 * unless the sticker is unlocked and returns the gallery copy, which save then reports through the
 * callback.
 */
package saver

import app.sticker.item.StickerWrapper
import app.sticker3.StickerFiles
import com.bratelio.sticker.pojo.OnlineSticker
import db.AppContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import logging.Logger

class OnlineStickerSaver(onlineSticker: OnlineSticker) : StickerWrapper<OnlineSticker>(onlineSticker) {
    private val tag = "Saver.OnlineSticker"

    override fun getItemId(): String {
        return getSticker().id
    }

    private fun resolveFile(addWaterMark : Boolean, sticker : String, url: String?) : File? {
        var cacheFile: File? = AppContext.get().getFileStreamPath("$sticker.webp")
        // cacheSticker is tried only when the cached file is absent; a null result skips both
        // watermarking and saving.
        if(cacheFile == null || !cacheFile.exists())
        {
            cacheFile = StickerFiles.cacheSticker(sticker , url)
        }


            Logger.d(tag, "cacheFile : ${cacheFile?.path}")
            // A locked sticker or a true unlock override triggers watermarking, and a null
            // watermark result keeps the unwatermarked file.
            if (addWaterMark || getUnlockOverride() == true) {
                cacheFile = (if (cacheFile != null && cacheFile.exists()) {
                    StickerFiles.addWatermark(cacheFile, sticker)
                } else cacheFile).also { watermarkFile1 ->
                    Logger.d(tag, "waterMarkFile1 : ${watermarkFile1?.path}")
                } ?: cacheFile
                Logger.d(tag, "waterMarkFile2 : ${cacheFile?.path}")
            }
            val file = if (cacheFile != null) StickerFiles.saveToGallery(cacheFile, sticker) else null
            Logger.d(tag, "saveFile : ${file?.path}")
        return file
    }

    override fun save(callback: ((success: Boolean, List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val file =   resolveFile(!isUnlocked(), getItemId(),getSticker().original)
            // Only a null gallery file counts as failure; whether the returned file exists is not
            // checked here.
            if (file == null) {
                Logger.d(tag, "error")
                callback?.invoke(false, emptyList())
            } else {
                Logger.d(tag, "success : ${file.path}")
                callback?.invoke(true, listOf(file))
            }
        }
    }
}
