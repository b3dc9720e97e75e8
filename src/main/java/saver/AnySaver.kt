/*
 * Wraps any object as a sticker item whose save always reports failure with no files.
 */
package saver

import app.sticker.item.StickerWrapper
import java.io.File

class AnySaver(any: Any): StickerWrapper<Any>(any) {
    override fun getItemId(): String {
        return System.currentTimeMillis().toString()
    }

    override fun save(callback: ((success: Boolean, List<File>) -> Unit)?) {
        callback?.invoke(false, emptyList())
    }
}
