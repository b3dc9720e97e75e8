/*
 * Binds a pack card with author, name, animation badge, sticker total and up to four thumbnails.
 * It keeps no binding field: the binding is created inside bindView and passed straight into
 * updateExtraCount. A tap on the whole card calls onAdDismissed, while a tap on the avatar calls
 * onAdError with code 5. An overflow group appears only when the pack holds more than four
 * stickers.
 */
package app.belvenix

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import androidx.core.content.ContextCompat
import app.sticker.ImageLoader
import text.StringUtils
import app.sticker.list.OnlineStickerPackItem
import app.ui.binding.StickerPackStatsBinding
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.extensions.dpToPx
import com.bratelio.sticker.utils.extensions.inflateView
import com.bratelio.sticker.utils.extensions.isRepeatClick
import com.bratelio.sticker.utils.extensions.toKString
import db.AppContext
import feed.adapter.PackBaseAdapter
import itemstyle.PackItemStyle
import logging.Logger

class PlStyle104Holder : PackItemStyle {

    override fun createView(context: Context): View? {
        // Inflation goes through the inflateView extension instead of LayoutInflater directly.
        return context.inflateView(R.layout.item_pl_style104)
    }

    override fun bindView(
            itemView: View,
            packItem: OnlineStickerPackItem,
            onItemClickedListener: PackBaseAdapter.PackAdCallback<OnlineStickerPackItem>
    ): Boolean {
        val b = StickerPackStatsBinding.bind(itemView)
        // A missing pack value returns false before any view is touched.
        val pack = packItem.value ?: return false
        val creator = pack.authorInfo
        val stickerList = pack.getStickers()
        // A null sticker list counts as 0 here, which hides the overflow group.
        updateExtraCount(stickerList?.size ?: 0, b)

        if (creator != null) {
            b.nickname.text = creator?.name
            ImageLoader.loadAvatar(b.avatar.simpleDraweeView, creator?.avartar, creator?.name)
        } else {
            Logger.warn("PlStyle104", "no author info")
        }

        b.packName.text = StringUtils.formatName(pack.name)
        // Only anim == 1 gets the badge. Other values set null, which clears the drawable on
        // reused views.
        val animateDrawable: Drawable? = if (pack.anim == 1) {
            ContextCompat.getDrawable(AppContext.context(), R.drawable.main_home_pack_icon_animate)
        } else {
            null
        }
        // Bounds are set from the minimum size because setCompoundDrawables does not size the
        // drawable.
        animateDrawable?.setBounds(0, 0, animateDrawable.minimumWidth, animateDrawable.minimumHeight)
        b.packName.setCompoundDrawables(null, null, animateDrawable, null)

        // The whole card is clickable. Repeated taps are filtered before the dismiss callback
        // runs.
        b.root.setOnClickListener {
            if (it.isRepeatClick()) return@setOnClickListener
            onItemClickedListener.onAdDismissed(packItem)
        }
        b.avatar.setOnClickListener {
            if (it.isRepeatClick()) return@setOnClickListener
            onItemClickedListener.onAdError(5, packItem)
        }

        // Preview slots are capped at four. With 3 thumbnails, img4 is left untouched.
        val stickerSize: Int = minOf(4, pack?.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)?.size ?: 0)
        b.stickerCount.text = "${pack.getStickers().size.toString().toKString()} Stickers"

        val thumbSize = 58f.dpToPx()
        // Each slot is loaded separately, and any exception for one slot is swallowed so the
        // others still load.
        for (i in 0 until stickerSize) {
            try {
                val thumbUrl = pack?.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)?.get(i) as String
                when (i) {
                    0 -> ImageLoader.loadThumbnail(b.img1, thumbUrl, thumbSize, thumbSize)
                    1 -> ImageLoader.loadThumbnail(b.img2, thumbUrl, thumbSize, thumbSize)
                    2 -> ImageLoader.loadThumbnail(b.img3, thumbUrl, thumbSize, thumbSize)
                    3 -> ImageLoader.loadThumbnail(b.img4, thumbUrl, thumbSize, thumbSize)
                }
            } catch (e: Exception) {}
        }

        return true
    }

    /**
     * With 9 stickers nums is 5, so allCount reads "+5" and the group shows. With 4 or fewer, the
     * group is GONE and frees its space.
     */
    private fun updateExtraCount(size: Int, b: StickerPackStatsBinding) {
        val nums = size - 4
        val b2 = nums <= 0
        b.groupStickerCount.visibility = if (b2) View.GONE else View.VISIBLE
        b.allCount.text = "+$nums"
    }

}
