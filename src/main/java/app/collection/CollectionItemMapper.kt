package app.collection

import com.bratelio.sticker.pojo.OnlineSticker

/**
 * Turns an online sticker into the sticker the collections keep.
 */
object CollectionItemMapper {

    @JvmStatic
    fun fromSticker(sticker: OnlineSticker): Sticker2 = Sticker2(sticker.id, sticker.anim)
}
