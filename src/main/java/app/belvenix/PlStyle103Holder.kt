/*
 * Binds a pack card like the style-102 holder, using a different layout and binding. The second
 * counter here is shareCount, which is fed from getsCount, while stickerCount shows the full
 * sticker total followed by " Stickers". createView inflates the layout, and bindView binds it and
 * stores the binding in a field. Download, share and avatar taps go to the callback as onAdError
 * with codes 1, 4 and 5. There is no overflow label: at most four thumbnails are shown.
 */
package app.belvenix

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import androidx.core.content.ContextCompat
import app.sticker.ImageLoader
import text.StringUtils
import app.sticker.list.OnlineStickerPackItem
import app.ui.binding.PackItemBinding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.extensions.dpToPx
import com.bratelio.sticker.utils.extensions.isRepeatClick
import com.bratelio.sticker.utils.extensions.toKString
import db.AppContext
import feed.adapter.PackBaseAdapter
import itemstyle.PackItemStyle
import logging.Logger

class PlStyle103Holder : PackItemStyle {

    /**
     * Rebound on each bindView call and null before the first one.
     */
    private var binding: PackItemBinding? = null
    private val tag = "PlStyle-103"

    override fun createView(context: Context): View? {
        // A null parent means the layout params are not measured against a container during
        // inflation.
        return LayoutInflater.from(context).inflate(R.layout.item_pl_style103, null)
    }

    override fun bindView(
            itemView: View,
            packItem: OnlineStickerPackItem,
            onItemClickedListener: PackBaseAdapter.PackAdCallback<OnlineStickerPackItem>): Boolean {
        binding = PackItemBinding.bind(itemView)

        binding?.run {
            // Without a pack value, bindView stops at once and returns false, leaving the earlier
            // content in place.
            val pack = packItem.value ?: return false
            val author = pack?.authorInfo
            if (author != null) {
                nickname.text = author?.name
                ImageLoader.loadAvatar(this.avatar.simpleDraweeView, author?.avartar, author?.name)
            } else {
                Logger.warn(tag, "no author info")
            }

            downloadCount.text = pack.getdCount().toString().toKString()
            shareCount.text = pack.getsCount().toString().toKString()
            packName.text = StringUtils.formatName(pack?.name)
            // Only anim == 1 gets the badge. Every other value passes null, which also removes a
            // badge from a recycled card.
            val animateDrawable: Drawable? = if (pack?.anim == 1) {
                ContextCompat.getDrawable(AppContext.context(), R.drawable.main_home_pack_icon_animate)
            } else {
                null
            }
            // The drawable needs bounds before setCompoundDrawables can draw it, so its minimum
            // width and height are used.
            animateDrawable?.setBounds(0, 0, animateDrawable.minimumWidth, animateDrawable.minimumHeight)
            packName.setCompoundDrawables(null, null, animateDrawable, null)

            downloadCount.setOnClickListener {
                // isRepeatClick filters taps that come too close together, so the callback fires
                // once.
                if (it.isRepeatClick()) return@setOnClickListener
                onItemClickedListener.onAdError(1, packItem)
            }
            shareCount.setOnClickListener {
                if (it.isRepeatClick()) return@setOnClickListener
                onItemClickedListener.onAdError(4, packItem)
            }
            avatar.setOnClickListener {
                if (it.isRepeatClick()) return@setOnClickListener
                onItemClickedListener.onAdError(5, packItem)
            }

            // min(4, thumbnails): 6 thumbnails give 4 slots, and 0 or a missing list gives 0
            // slots.
            val stickerSize: Int = minOf(4, pack?.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)?.size ?: 0)
            // The total comes from the full sticker list, not from the preview slot count. For
            // example, 23 stickers show "23 Stickers" even though only four are previewed.
            stickerCount.text = "${pack.getStickers().size.toString().toKString()} Stickers"

            val thumbSize = 58f.dpToPx()
            for (i in 0 until stickerSize) {
                // Errors from the cast or the load are ignored for each slot, so one bad entry
                // does not stop the remaining thumbnails.
                try {
                    val thumbUrl = pack?.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)?.get(i) as String
                    when (i) {
                        0 -> ImageLoader.loadThumbnail(img1, thumbUrl, thumbSize, thumbSize)
                        1 -> ImageLoader.loadThumbnail(img2, thumbUrl, thumbSize, thumbSize)
                        2 -> ImageLoader.loadThumbnail(img3, thumbUrl, thumbSize, thumbSize)
                        3 -> ImageLoader.loadThumbnail(img4, thumbUrl, thumbSize, thumbSize)
                    }
                } catch (e: Exception) {}
            }
        }
        return true
    }

}
