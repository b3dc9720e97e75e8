/*
 * Accepts names starting with "STK" and ending in "webp", ignoring case only in the suffix.
 */
package app.sticker

object StickerFileFilter : (String) -> Boolean {
    override fun invoke(name: String) = name.startsWith("STK") && name.endsWith("webp", true)
}
