/*
 * Supplies PackDetailAdapter's related style number by reading StickerConfig.limit when invoked.
 */
package app.packdetail

import app.sticker.config.StickerConfig

object RelatedStyleSupplier : () -> Int {
    override fun invoke(): Int = StickerConfig.limit
}
