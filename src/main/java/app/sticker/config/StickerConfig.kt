/*
 * Reads a list limit from ConfigLoader once, when this object is first accessed.
 */
package app.sticker.config

import app.config.ConfigLoader
import app.sticker.DebugUtils

object StickerConfig {
	
	val limit = ConfigLoader.getInstance().getDefaultInt()
	private val enabled = (ConfigLoader.getInstance().isOpenPackCollection()||DebugUtils.isDebugMode())
}
