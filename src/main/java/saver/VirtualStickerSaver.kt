/*
 * Saves one virtual sticker to the gallery on the IO dispatcher. It looks for "<id>.webp" in
 * app-private file storage, downloads it through GifStickerHelper when absent, and copies it with
 * StickerFiles.saveToGallery under the id. The listener receives true with the single saved file
 * only when that copy exists afterwards, otherwise false with an empty list.
 */
package saver

import app.sticker.item.StickerWrapper
import com.bratelio.sticker.pojo.VirtualSticker
import db.AppContext
import app.sticker3.StickerFiles
import app.helpers.GifStickerHelper
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger

class VirtualStickerSaver(virtualSticker: VirtualSticker) : StickerWrapper<VirtualSticker>(virtualSticker) {

    private val logTag = "Saver.VirtualSticker"

    override fun getItemId(): String =
        item.id

    override fun loadFiles(listener: ((Boolean, List<File>) -> Unit)?) {
        GlobalScope.launch(Dispatchers.IO) {
            val filename = getItemId() + ".webp"
            // Get cache file
            val f = AppContext.getContext().getFileStreamPath(filename)
            if (!f.exists()) {
                // The download targets the same filename, so f is checked again below instead of
                // relying on this call.
                GifStickerHelper.downloadGifAsSticker(item.path, filename)
            }
            // Save to gallery
            val fileOrigin = if (f.exists()) f else null
            val file = if (fileOrigin != null) {
                StickerFiles.saveToGallery(fileOrigin, getItemId())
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
