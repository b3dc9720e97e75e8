/*
 * A StyleRenderer that renders nothing: it creates no view, returns false from bindView and has
 * nothing to release.
 */
package sticker.style

import android.content.Context
import android.view.View
import app.sticker.list.BaseStickerItem
import app.style.StyleRenderer

class EmptyStyleRenderer:StyleRenderer {
    override fun createView(context: Context): View? {
        return null
    }

    override fun bindView(itemView: View, stickerItem: BaseStickerItem<*>, onItemClickedListener: (View) -> Unit): Boolean {
        return false
    }

    override fun release() {
    }
}
