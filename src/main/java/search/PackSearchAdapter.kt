/*
 * Shows sticker-pack search results in a RecyclerView, using its own row layout for
 * StickerPackItem and handing every other view type to PackBaseAdapter. A loading item shows an
 * empty placeholder. A loaded item shows the pack's title, author name and tray image, and passes
 * taps to the pack-click callback, which can be replaced at any time.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.OnlineStickerPack
import com.bratelio.sticker.utils.extensions.isRepeatClick
import app.ui.binding.ItemPreviewBinding
import feed.base.FeedItem
import feed.adapter.PackBaseAdapter
import app.sticker.ImageLoader

class PackSearchAdapter(
    private val inflater: LayoutInflater,
    private var onPackClick: ((pack: OnlineStickerPack) -> Unit)? = null,
) : PackBaseAdapter(inflater) {

    public fun setOnPackClickListener(listener: ((pack: OnlineStickerPack) -> Unit)?) {
        this.onPackClick = listener
    }

    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater?,
        parent: ViewGroup?,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // The custom layout is inflated with the constructor's inflater, not the layoutInflater
        // parameter.
        return if (StickerPackItem.isViewType(viewType)) {
            val itemView: View = inflater.inflate(R.layout.item_search_pack, parent, false)
            PackViewHolder(
                itemView
            )
        } else {
            super.onCreateViewHolder(layoutInflater, parent, viewType)
        }
    }

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder?, feedItem: FeedItem<*>?) {
        if (viewHolder is PackViewHolder && feedItem is StickerPackItem) {
            // Loading rows return early, so super.bindViewHolder is skipped for them.
            if (feedItem.isLoading) {
                viewHolder.binding.emptyContainer.visibility = View.VISIBLE
                viewHolder.binding.dataContainer.visibility = View.GONE
                return
            }
            // Non-loading items must carry a pack; a null pack throws here.
            val pack = feedItem.pack!!
            val binding = viewHolder.binding
            binding.emptyContainer.visibility = View.GONE
            binding.dataContainer.visibility = View.VISIBLE

            binding.title.text = pack.name
            binding.name.text = pack.authorInfo.name

            ImageLoader.loadImage(
                binding.preview, pack.trayImageFile
            )

            // Rebound on every bind so a recycled row reports its current pack; onPackClick is
            // read at tap time, so a later setOnPackClickListener also applies to rows already
            // bound.
            viewHolder.itemView.setOnClickListener {
                if (it.isRepeatClick()) {
                    return@setOnClickListener
                }

                onPackClick?.invoke(pack)

            }

        }
        super.bindViewHolder(viewHolder, feedItem)
    }

    class PackViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ItemPreviewBinding.bind(itemView)
    }
}
