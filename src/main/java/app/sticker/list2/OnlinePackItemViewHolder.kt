/*
 * Binds one online sticker pack row. bind2 fills the publisher, counts, title, an animated-pack
 * icon and up to four thumbnails from packItem.value, then picks which buttons show from
 * UgcPackHelper's pack state. Every tap goes through a private companion handler that forwards
 * packItem to the PackAdCallback: onAdDismissed for the row, onAdError with a code for the export
 * button, counts and avatar, and onAdLoaded for the add button. The selectionMode given at
 * construction is applied at the end of each bind.
 */
package app.sticker.list2

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import app.sticker.ImageLoader
import text.StringUtils
import app.sticker.ViewUtils
import app.sticker3.UgcPackHelper
import app.ui.binding.StickerPackItemBinding2
import com.facebook.drawee.view.SimpleDraweeView
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.extensions.dpToPx
import com.bratelio.sticker.utils.extensions.isRepeatClick
import db.AppContext
import feed.adapter.PackBaseAdapter.PackAdCallback
import logging.Logger
import app.sticker.list.OnlineStickerPackItem

/**
 * selectionMode is fixed for the life of the holder, and bind2 reapplies it on every bind so
 * recycled rows match it.
 */
class OnlinePackItemViewHolder(private var container: View, private val selectionMode: Boolean) : BasePackViewHolder(container) {
    private val binding = StickerPackItemBinding2.bind(container)

    companion object {
        // Each handler ignores the click when isRepeatClick() returns true.
        private fun onPackClick(onItemClickedListener: PackAdCallback<OnlineStickerPackItem>, packItem: OnlineStickerPackItem, view: View) {
            if (view.isRepeatClick()) {
                return
            }
            onItemClickedListener.onAdDismissed(packItem)
        }

        // The export button reports onAdError with code 1.
        private fun onDownloadClick(onItemClickedListener: PackAdCallback<OnlineStickerPackItem>, packItem: OnlineStickerPackItem, view: View) {
            if (view.isRepeatClick()) {
                return
            }
            onItemClickedListener.onAdError(1, packItem)
        }

        // This makes the same call as onDownloadClick, so the callback cannot tell a
        // download-count tap from an export tap.
        private fun onCountClick(onItemClickedListener: PackAdCallback<OnlineStickerPackItem>, packItem: OnlineStickerPackItem, view: View) {
            if (view.isRepeatClick()) {
                return
            }
            onItemClickedListener.onAdError(1, packItem)
        }

        // Share count taps use code 4.
        private fun onShareCountClick(onItemClickedListener: PackAdCallback<OnlineStickerPackItem>, packItem: OnlineStickerPackItem, view: View) {
            if (view.isRepeatClick()) {
                return
            }
            onItemClickedListener.onAdError(4, packItem)
        }

        // Avatar taps use code 5.
        private fun onAuthorClick(onItemClickedListener: PackAdCallback<OnlineStickerPackItem>, packItem: OnlineStickerPackItem, view: View) {
            if (view.isRepeatClick()) {
                return
            }
            onItemClickedListener.onAdError(5, packItem)
        }

        /**
         * 在点击添加按钮时调用的方法.
         * @param onItemClickedListener 条目点击监听器.
         * @param packItem 要添加到回调的贴纸项目数据.
         * @param view 触发事件的视图对象.
         */
        private fun onAddClick(onItemClickedListener: PackAdCallback<OnlineStickerPackItem>, packItem: OnlineStickerPackItem, view: View) {
            // Unlike the other handlers, this one has no isRepeatClick check.
            onItemClickedListener.onAdLoaded(packItem) // 触发添加按钮的点击事件
        }

    }

    /**
     * isInviteScene only decides whether the add button gets a click handler, as set at the end of
     * this method.
     */
    fun bind2(packItem: OnlineStickerPackItem, onItemClickedListener: PackAdCallback<OnlineStickerPackItem>, isInviteScene: Boolean) {
        // A null value returns before any view is touched, so the holder keeps its previous
        // content.
        val stickerPack = packItem.value ?: return
        val stickerPublisher = stickerPack.authorInfo
        val context = binding.stickerPackPublisher.context
        // The avatar is reset to the default first, so a row without author info never shows the
        // previous publisher's picture.
        binding.userAvatar.setImageResource(R.drawable.default_avatar)
        if (stickerPublisher != null) {
                binding.stickerPackPublisher.text = stickerPublisher.name
                ImageLoader.loadAvatar(binding.userAvatar, stickerPublisher.avartar, stickerPublisher.name)
        } else {
                binding.stickerPackPublisher.text = ""
                Logger.d("OnlinePackItemViewHolder", "no author info")
        }
        binding.downloadCount.text = stickerPack.getdCount().toString()
        binding.shareCount.text = stickerPack.getsCount().toString()
        binding.stickerPackTitle.text = StringUtils.formatTitle(stickerPack.name)

        // Only anim == 1 gets the animated icon. setBounds is needed because setCompoundDrawables
        // uses the drawable's current bounds, and passing null clears an icon left over from a
        // recycled row.
        val animateDrawable = if (stickerPack.anim == 1) {
            ContextCompat.getDrawable(AppContext.context, R.drawable.main_home_pack_icon_animate)
        } else {
            null
        }
        if (animateDrawable != null) {
            animateDrawable.setBounds(0, 0, animateDrawable.minimumWidth, animateDrawable.minimumHeight)
        }
        binding.stickerPackTitle.setCompoundDrawables(null, null, animateDrawable, null)
        container.setOnClickListener {
            onPackClick(onItemClickedListener, packItem, it)
        }
        // The pair's first and second values are read as isAdded and isMyPack. If either is true,
        // the add button replaces the export button; otherwise the export button shows the
        // download image.
        val packState = UgcPackHelper.getPackState(stickerPack.identifier)
        val isAdded = packState.first
        val isMyPack = packState.second
        if (isMyPack || isAdded) {
            binding.exportButton.visibility = View.GONE
            binding.addButtonOnList.visibility = View.VISIBLE
        } else {
            binding.exportButton.setImageResource(R.drawable.download_dark)
            binding.exportButton.visibility = View.VISIBLE
            binding.addButtonOnList.visibility = View.GONE
        }
        binding.normalMode.visibility = View.VISIBLE
        binding.normalMode.visibility = View.GONE
        binding.exportButton.setOnClickListener {
            onDownloadClick(onItemClickedListener, packItem, it)
        }
        binding.downloadCount.setOnClickListener {
            onCountClick(onItemClickedListener, packItem, it)
        }
        binding.shareCount.setOnClickListener {
            onShareCountClick(onItemClickedListener, packItem, it)
        }
        binding.userAvatar.setOnClickListener {
            onAuthorClick(onItemClickedListener, packItem, it)
        }
        // Thumbnails are rebuilt on each bind; without removeAllViews, a recycled row would append
        // to the previous pack's images.
        binding.imageList.removeAllViews()
        // At most four MEDIUM thumbnails are shown: 7 available gives 4 images and 2 gives 2.
        // stickerCount still reports every sticker, for example "30 Stickers".
        val total = minOf(4, stickerPack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM).size)
        binding.stickerCount.text = "${stickerPack.stickers.size} Stickers"

        for (i in 0 until total) {
            // An exception for one thumbnail is caught, so only that image is skipped and the loop
            // moves on to the next index.
            try {
                val itemImage = LayoutInflater.from(context).inflate(R.layout.pack_online_item_image, binding.imageList, false) as SimpleDraweeView
                val layoutParams = itemImage.layoutParams
                // Each thumbnail is forced to a 60dp square. Below, only the right margin is set,
                // to 20dp, and the other margins keep their inflated values.
                layoutParams.height = 60f.dpToPx()
                layoutParams.width = 60f.dpToPx()
                itemImage.layoutParams = layoutParams
                val imageViewLayoutParams = itemImage.layoutParams as LinearLayout.LayoutParams
                imageViewLayoutParams.setMargins(imageViewLayoutParams.leftMargin, imageViewLayoutParams.topMargin, 20f.dpToPx(), imageViewLayoutParams.bottomMargin)
                itemImage.layoutParams = imageViewLayoutParams
                ImageLoader.loadThumb(itemImage, stickerPack.getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM)[i], imageViewLayoutParams.width, imageViewLayoutParams.height)
                binding.imageList.addView(itemImage)
            } catch (e: Exception) {
            }
        }
        // This runs after the visibility settings above, so its values for userAvatar, normalMode
        // and operateLayout are the ones that last.
        applyModeVisibility(selectionMode)
        // The add button gets a live handler only when isMyPack is true and isInviteScene is
        // false. Otherwise its image is reset and any listener left from a previous row is
        // removed.
        if (isMyPack && !isInviteScene) {
            bindAddButton(binding.addButtonOnList, packItem, onItemClickedListener)
        } else {
            binding.addButtonOnList.setImageResource(R.drawable.sticker_3rdparty_add)
            binding.addButtonOnList.setOnClickListener(null)
        }
    }
    private fun bindAddButton(addButton: ImageView, item: OnlineStickerPackItem, adCallback: PackAdCallback<OnlineStickerPackItem>) {
        // value is non-null here because bind2 returns early on null before calling this method. A
        // whitelisted pack shows the added image with no click and no background.
        if (item.value!!.isWhitelisted) {
            addButton.setImageResource(R.drawable.sticker_3rdparty_added)
            addButton.isClickable = false
            addButton.setOnClickListener(null)
            ViewUtils.setBackgroundDrawable(addButton, null)
        } else {
            addButton.setImageResource(R.drawable.sticker_3rdparty_add)
            addButton.setOnClickListener { onAddClick(adCallback, item, it) }
            // The ripple background is restored from the theme's selectableItemBackground because
            // the whitelisted branch clears it, and a recycled button may come from such a row.
            val outValue = TypedValue()
            addButton.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
            addButton.setBackgroundResource(outValue.resourceId)
        }
    }

    private fun applyModeVisibility(isSelectionState: Boolean) {
        binding.userAvatar.visibility = if (isSelectionState) View.GONE else View.VISIBLE
        binding.normalMode.visibility = if (isSelectionState) View.GONE else View.VISIBLE
        binding.operateLayout.visibility = if (isSelectionState) View.GONE else View.VISIBLE
    }
}
