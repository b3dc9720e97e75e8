/*
 * Renders the style 1 layout for a sticker item. For a SelectableOnlineStickerItem, bindView shows
 * the relative creation time and loads the thumbnail. For every item it routes menu clicks through
 * Style1MenuClickListener, so repeat clicks are filtered before they reach the caller's callback.
 * Any exception during binding is logged and swallowed, and the latest binding is kept in a field.
 */
package sticker.style

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import logging.Logger
import app.sticker.DateUtils
import app.sticker.ImageLoader
import app.sticker.list.BaseStickerItem
import app.sticker.list.SelectableOnlineStickerItem
import app.style.StyleRenderer
import app.ui.binding.StickerPreviewBinding
import com.wastickerkit.keyboard.R
import java.util.Date

class Style1Renderer : StyleRenderer {

    private var binding: StickerPreviewBinding? = null

    override fun createView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.view_sl_1, null)
    }

    override fun bindView(
        itemView: View,
        stickerItem: BaseStickerItem<*>,
        onItemClickedListener: (View) -> Unit
    ): Boolean {
        try {
            binding = StickerPreviewBinding.bind(itemView).apply {
                if (stickerItem is SelectableOnlineStickerItem) {
                    val createTime = stickerItem.createTime
                    // createTime is read as milliseconds since the epoch, which is what Date(Long)
                    // expects.
                    time.text = DateUtils.formatTimeAgo(Date(createTime))
                    val imgUrl = stickerItem.thumbUrl
                    Logger.debug("SlStyle1", "create time = $createTime imgUrl = $imgUrl")
                    ImageLoader.load(stickerPreview, imgUrl)
                }

                // A new listener is made on each bind, so the menu always calls the callback
                // passed in the latest bindView call.
                val menuClickListener = Style1MenuClickListener(onItemClickedListener)
                menu.setOnClickListener { v ->
                    menuClickListener.invoke(v)
                }
            }
        } catch (e: Exception) {
            // When bind or a setter throws, the field keeps the binding from the previous call.
            Logger.error("SlStyle1", "preUiControll: error $e")
        }
        // True is returned even when binding failed and was only logged.
        return true
    }

    override fun release() {

    }
}
