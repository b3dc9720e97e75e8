package loader

import com.bratelio.sticker.pojo.WASticker
import java.io.File

/**
 * Reads a local sticker file into a [WASticker].
 */
object StickerLoader {

    /**
     * Null when [path] is not a non-empty file.
     */
    @JvmStatic
    fun load(path: String): WASticker? {
        val file = File(path)
        if (!file.isFile || file.length() == 0L) {
            return null
        }
        return WASticker().apply {
            this.path = file.absolutePath
            size = file.length()
            createTime = file.lastModified()
        }
    }
}
