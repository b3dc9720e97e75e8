package itemstyle

import android.content.Context
import android.view.View
import app.sticker.list.OnlineStickerPackItem
import feed.adapter.PackBaseAdapter

/** Draws an online pack item in one list style. */
interface PackItemStyle {
    fun createView(context: Context): View?

    /** Returns false when the item could not be bound. */
    fun bindView(
        itemView: View,
        packItem: OnlineStickerPackItem,
        onItemClickedListener: PackBaseAdapter.PackAdCallback<OnlineStickerPackItem>,
    ): Boolean
}
