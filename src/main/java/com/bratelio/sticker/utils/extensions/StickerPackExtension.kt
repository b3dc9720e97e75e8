package com.bratelio.sticker.utils.extensions

import com.bratelio.sticker.pojo.StickerPack

/**
 * 是否为盒子表情
 */
fun StickerPack.isBoxSeparatePack(): Boolean =
    identifier.isNullOrEmpty().not() && identifier.startsWith("box_separate_")
