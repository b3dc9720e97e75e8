package com.bratelio.sticker.data.config

/**
 * Remote config "sticker_operation_style", e.g. {"style":1,"type":0}. ConfigLoader answers (0, 0)
 * when the value is unset or unparsable.
 */
data class StickerOperationStyleConfig(val style: Int, val type: Int)
