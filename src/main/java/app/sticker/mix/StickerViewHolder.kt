/*
 * Binds a sticker item to an image view. Clicks forward the item to the adapter listener, and the
 * thumbnail is loaded through a Fresco controller that reuses the previous one.
 */
package app.sticker.mix

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adapters.StickerFeedAdapter
import app.config.ConfigLoader
import app.sticker.list.BaseStickerItem
import app.ui.binding.ImageItemBinding
import com.facebook.drawee.backends.pipeline.Fresco

class StickerViewHolder<T : BaseStickerItem<T>>(itemView: View) : RecyclerView.ViewHolder(itemView) {
	private val binding = ImageItemBinding.bind(itemView)

	fun bind5(item: BaseStickerItem<T>, listener: StickerFeedAdapter.ItemListener<T>) {
		binding.image.setOnClickListener { view -> dispatchClick(listener, item, view) }
		val controller = Fresco.newDraweeControllerBuilder()
			.setUri(item.thumbUrl)
			.setAutoPlayAnimations(ConfigLoader.getInstance().isFeatureAvailable())
			.setOldController(binding.image.controller)
			.build()
		binding.image.controller = controller
	}

	/**
	 * Casts the item to T, relying on each BaseStickerItem<T> being its own T.
	 */
	private fun dispatchClick(listener: StickerFeedAdapter.ItemListener<T>, item: BaseStickerItem<T>, view: View?) {
		@Suppress("UNCHECKED_CAST")
		listener.onItemClick(view, item as T)
	}
}
