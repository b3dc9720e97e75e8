package com.bratelio.sticker.moudle.detail

import com.bratelio.sticker.pojo.OnlineStickerPack

/** States of the related-packs area, kept by PackDetailViewModel. */
sealed class RelatedState {
    class Packs(val packs: List<OnlineStickerPack>, val hasMore: Boolean) : RelatedState()

    class Action(val first: Boolean, val second: Boolean, val third: Boolean) : RelatedState()
}
