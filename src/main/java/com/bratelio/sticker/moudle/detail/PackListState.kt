/*
 * Sealed set of three pack-list states (empty, online packs or local packs), so a when over
 * PackListState is exhaustive.
 */
package com.bratelio.sticker.moudle.detail

import com.bratelio.sticker.pojo.OnlineStickerPack
import tf.LocalPack

sealed class PackListState {
    class EmptyPacksState protected constructor() : PackListState() {
        var packs: List<OnlineStickerPack?>? = null
            private set

    }

    class OnlinePacksState(val packs: List<OnlineStickerPack?>) :
        PackListState()

    class WaPacksState(val waPacks: List<LocalPack?>) :
        PackListState()
}
