/*
 * Feed item holding an optional sticker pack and a loading flag; PackSearchAdapter shows a
 * placeholder when isLoading is set and otherwise requires a non-null pack.
 */
package search

import com.bratelio.sticker.pojo.OnlineStickerPack
import feed.base.FeedItem

class StickerPackItem(val pack: OnlineStickerPack?, val isLoading: Boolean = false) :
    FeedItem<OnlineStickerPack>(pack) {

    override fun getViewType(): Int {
        return VIEW_TYPE
    }

    companion object {
        private const val VIEW_TYPE = -1196637459
        fun isViewType(viewType: Int): Boolean {
            return VIEW_TYPE == viewType
        }
    }
}
