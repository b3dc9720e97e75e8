/*
 * Renders a sticker item into the style 105 layout. createView inflates that layout with no
 * parent, and bindView fills a given view with the thumbnail and the author name. For
 * OnlineSticker values it also fills the author's avatar. bindView returns true for every item.
 */
package sticker.style

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.sticker.ImageLoader
import app.sticker.list.BaseStickerItem
import app.style.StyleRenderer
import app.ui.binding.Style105Binding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.OnlineSticker

class Style105Renderer : StyleRenderer {
    override fun createView(context: Context): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.item_sl_style_105, null)
    }

    override fun bindView(
        itemView: View,
        stickerItem: BaseStickerItem<*>,
        onItemClickedListener: (View) -> Unit
    ): Boolean {
        Style105Binding.bind(itemView).apply {

            ImageLoader.load(preview, stickerItem.thumbUrl)

            // A blank or null name leaves the title with whatever text it already had, for example
            // from an earlier bind of the same view.
            if (!stickerItem.authorName.isNullOrBlank()) {
                title.text = stickerItem.authorName
            }

            if (stickerItem.value is OnlineSticker) {
                val online = stickerItem.value as OnlineSticker
                val url = online.authorAvatar
                // The avatar URL comes only from OnlineSticker values, so other item types leave
                // the avatar untouched.
                ImageLoader.loadAvatar(avatar.simpleDraweeView, url, stickerItem.authorName)
            }

        }

        return true
    }

    override fun release() {
        TODO("Not yet implemented")
    }
}
