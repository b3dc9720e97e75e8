/*
 * Saves one sticker read from item.path to the gallery on the IO dispatcher, named by
 * internalFileName without ".webp". A missing source reports false at once; otherwise the image is
 * watermarked when unlocked is false or watermark is true, falling back to the original if
 * addWatermark returns null, and the result is copied with StickerFiles.saveToGallery. The
 * listener gets true with the one file only when that copy exists.
 */
package saver

import app.sticker.item.StickerWrapper
import com.bratelio.sticker.pojo.WASticker
import app.sticker3.StickerFiles
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger

class WAStickerSaver(waSticker: WASticker) : StickerWrapper<WASticker>(waSticker) {

    private val logTag = "Saver.VirtualSticker"

    override fun getItemId(): String =
        item.internalFileName.replace(".webp", "")

    override fun loadFiles(listener: ((Boolean, List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val uuid = getItemId()
            val fileOrigin = File(item.path)
            if (!fileOrigin.exists()) {
                listener?.invoke(false, emptyList())
                // return@launch leaves only the coroutine, right after failure has been reported.
                return@launch
            }
            var source = fileOrigin
            // Add watermark
            if (!unlocked || watermark == true) {
                var f = StickerFiles.addWatermark(fileOrigin, uuid)
                Logger.d(logTag, "waterMarkFile1 : ${f?.path}")
                f = f ?: fileOrigin
                Logger.d(logTag, "waterMarkFile2 : ${f.path}")
                source = f
            }

            // Save to gallery
            val file = if (fileOrigin.exists()) {
                StickerFiles.saveToGallery(source, uuid)
            } else {
                null
            }
            // Result
            if (file?.exists() == true) {
                Logger.d(logTag, "success")
                listener?.invoke(true, listOf(file))
            } else {
                Logger.d(logTag, "error")
                listener?.invoke(false, emptyList())
            }
        }
    }
}
