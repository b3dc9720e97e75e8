/*
 * Caches, at first access, whether the configured item style equals 1.
 */
package app.sticker.mix

import app.config.ConfigLoader

object StickerFlags {
	private val enabled = ConfigLoader.getInstance().getStickerListItemStyle() == 1L
	@JvmStatic
	fun isEnabled() = enabled
}
