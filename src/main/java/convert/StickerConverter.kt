/*
 * Gives Java callers a static way to turn an OnlineSticker into a Sticker2 through
 * CollectionItemMapper.
 */
package convert

import app.collection.CollectionItemMapper
import app.collection.Sticker2
import com.bratelio.sticker.pojo.OnlineSticker

/**
 * The pack screen's name for CollectionItemMapper.fromSticker.
 */
object StickerConverter {

    @JvmStatic
    fun fromOnline(sticker: OnlineSticker): Sticker2 = CollectionItemMapper.fromSticker(sticker)
}
