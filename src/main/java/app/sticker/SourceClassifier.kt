/*
 * Maps a source tag to "Ad", "Push" or "Common", checking ad tags before push prefixes, and
 * returns null for a null tag.
 */
package app.sticker

object SourceClassifier {
    @JvmStatic
    fun classify(source: String?): String? {
        if (source == null) return null
        if (isAdSource(source)) {
            return "Ad"
        }
        if (isPushSource(source)) {
            return "Push"
        }
        return "Common"
    }


    private fun isAdSource(source: String?): Boolean {
        if (source.isNullOrEmpty()) return false

        return source == "AdsFB" || source == "AdsGG"
    }

    private fun isPushSource(source: String?): Boolean {
        if (source.isNullOrEmpty()) return false

        // The prefix test is case-sensitive, so "push_daily" gives "Push" while "Push" and an
        // empty string fall through to "Common".
        return source.startsWith("push") || source.startsWith("WASession")

    }
}
