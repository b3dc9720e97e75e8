/*
 * Renders the style 2 layout, which shows download and share counts. Only
 * SelectableOnlineStickerItem items are filled in. For those, menu clicks go through
 * Style2MenuClickListener, the preview is loaded and the counts from the OnlineSticker value are
 * shown. Any other item leaves the view unchanged, yet bindView still returns true.
 */
package sticker.style

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.sticker.ImageLoader
import app.sticker.list.BaseStickerItem
import app.sticker.list.SelectableOnlineStickerItem
import app.style.StyleRenderer
import app.ui.binding.DiyShareBinding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.extensions.toKString

class Style2Renderer : StyleRenderer {
    private var binding: DiyShareBinding? = null

    override fun createView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.view_sl_2, null)
    }

    override fun bindView(
        itemView: View,
        stickerItem: BaseStickerItem<*>,
        onItemClickedListener: (View) -> Unit
    ): Boolean {
        binding = DiyShareBinding.bind(itemView).apply {
            if (stickerItem is SelectableOnlineStickerItem) {
                // Here the item's value must be an OnlineSticker, because any other value makes
                // this cast throw, and bindView does not catch it.
                val onlineSticker = stickerItem.value as OnlineSticker
                val menuClickListener = Style2MenuClickListener(onClickListener = onItemClickedListener)
                menu.setOnClickListener { v ->
                    menuClickListener.invoke(v)
                }
                // Setting the error drawable first means the preview shows it unless the thumbnail
                // load replaces it, rather than a leftover image.
                stickerPreview.setImageResource(R.drawable.sticker_error)
                ImageLoader.load(stickerPreview, stickerItem.thumbUrl)
                // Each count is turned into its decimal string before toKString formats it for
                // display.
                tvDownload.text = onlineSticker.getdCount().toString().toKString()
                tvShare.text = onlineSticker.getsCount().toString().toKString()
            }

        }
        return true
    }

    override fun release() {

    }


}
