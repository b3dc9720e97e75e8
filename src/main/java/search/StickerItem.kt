/*
 * Wraps an online sticker as a selectable feed item with a medium-size thumbnail and a fixed view
 * type.
 */
package search

import com.bratelio.sticker.pojo.OnlineSticker
import app.sticker.list.SelectableOnlineStickerItem

class StickerItem(val sticker: OnlineSticker) : SelectableOnlineStickerItem(sticker) {

    override fun getThumbUrl(): String = sticker.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM)

    override fun getViewType(): Int {
        return VIEW_TYPE
    }

    companion object {
        /**
         * StickerSearchAdapter compares against this through isViewType to pick its sticker
         * layout.
         */
        private const val VIEW_TYPE = -623077911
        fun isViewType(viewType: Int): Boolean {
            return VIEW_TYPE == viewType
        }
    }
}
