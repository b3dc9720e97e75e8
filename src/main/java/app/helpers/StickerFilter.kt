/*
 * Removes stickers in place from a list. A sticker goes if its id is among the reported ids, if it
 * is listed as already downloaded, or if its author is among the reported users.
 */
package app.helpers

import text.StringUtils
import storage.KeyValueStore
import com.bratelio.sticker.pojo.OnlineSticker

object StickerFilter {
    @JvmStatic
    fun filterDownloaded(stickers: MutableList<OnlineSticker>) {
        val re = LocalStickerHelper.getReportStickerIds()
        val hasDownload = KeyValueStore.getDefault().getArray("OnlineStickersDownloaded").toMutableList()
        val authorReportedIds: List<String> = UserHelper.getReportedUsers()

        val list = ArrayList<OnlineSticker>()
        stickers.forEach {
            when {
                re.contains(it.id) -> list.add(it)
                hasDownload.contains(it.id) -> list.add(it)
                // A sticker with an empty author id lands here and is kept, because only the first
                // matching branch runs.
                StringUtils.isEmpty(it.authorId) -> {

                }
                authorReportedIds.contains(it.authorId) -> list.add(it)
            }
        }
        // The matches are collected first and removed afterwards, so the list is not changed while
        // forEach walks it.
        stickers.removeAll(list)
    }
}
