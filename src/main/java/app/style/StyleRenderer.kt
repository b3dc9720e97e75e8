package app.style

import android.content.Context
import android.view.View
import app.sticker.list.BaseStickerItem

/** Draws a sticker item in one list style. */
interface StyleRenderer {
    /** The style's own item view, or null to bind into the holder's view. */
    fun createView(context: Context): View?

    /** Returns false when the item could not be bound. */
    fun bindView(itemView: View, stickerItem: BaseStickerItem<*>, onItemClickedListener: (View) -> Unit): Boolean

    fun release()

    /** Called after the holder has finished binding the item. */
    fun onBound() {
    }
}
