/*
 * Shows paged search-result stickers in a RecyclerView and sends one when it is tapped.
 * PagingDataAdapter diffs incoming pages with the id and equality callback, onCreateViewHolder
 * inflates each cell, and onBindViewHolder loads the sticker image with Glide and attaches a click
 * handler. A click logs an analytics event. An IO coroutine then downloads the file through Glide,
 * turns it into a content URI, records it in the keyboard history and hands a ShareData to
 * listener on the main thread. The owner must set listener before clicks can deliver anything.
 */
package search.sticker

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import share.ShareData
import com.android.inputmethod.keyboard.KeyboardActionListener
import com.android.inputmethod.latin.R
import com.bumptech.glide.Glide
import com.bratelio.sticker.pojo.OnlineSticker
import app.sticker2.Sticker2
import image.StickerTransformation
import history.HistoryRecorder
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import analytics.Analytics
import app.analytics.EventParams
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation

/**
 * Two items are the same sticker when their ids match; their contents are equal when the objects
 * are equal.
 */
class SearchResultAdapter: PagingDataAdapter<OnlineSticker, SearchResultAdapter.StickerViewHolder>(
    object : DiffUtil.ItemCallback<OnlineSticker>() {
        override fun areItemsTheSame(oldItem: OnlineSticker, newItem: OnlineSticker) =
            oldItem.id == newItem.id
        override fun areContentsTheSame(oldItem: OnlineSticker, newItem: OnlineSticker) =
            oldItem == newItem
    }
) {
    // Holds no view references; the thumbnail is looked up with findViewById on every bind.
    class StickerViewHolder(view: View) : RecyclerView.ViewHolder(view) {}
    var listener: KeyboardActionListener? = null
    override fun onBindViewHolder(holder: StickerViewHolder, position: Int) {
        // getItem returns null for a placeholder slot that is not loaded yet, and that cell is
        // left unbound.
        val item = getItem(position)
        item?.let { onlineSticker ->
            val imageView = holder.itemView.findViewById<ImageView>(R.id.thumbnail)!!
            var requestOption = StickerTransformation.get()
            // Glide applies the transformation only when it decodes the source as a GifDrawable,
            // and the placeholder colour shows until the load finishes.
            Glide.with(imageView.context)
                .load(onlineSticker.original)
                .optionalTransform(GifDrawable::class.java, GifDrawableTransformation(requestOption))
                .placeholder(R.color.image_placeholder)
                .into(imageView)
            // Set again on every bind because holders are recycled, so a tap refers to the sticker
            // bound most recently.
            holder.itemView.setOnClickListener { 
                handleStickerClick(holder, onlineSticker, this, it)
            }
        }
    }

    private fun handleStickerClick(
        holder: StickerViewHolder, onlineSticker: OnlineSticker, adapter: SearchResultAdapter, view: View
    ) {
        Analytics.logEvent(
            "Keyboard_Sticker_Send",
            EventParams.create("Search")
        )
        GlobalScope.launch(Dispatchers.IO + CoroutineExceptionHandler { _, e ->
            Log.e("SearchResultPaging", "sticker send failed", e)
        }) {
            // submit().get() blocks this IO thread until Glide has the file on disk. A failure
            // here throws and is logged by the handler above, so nothing is recorded or shared.
            val future = Glide.with(holder.itemView.context)
                .downloadOnly()
                .load(onlineSticker.original)
                .submit()
            var filePath = future.get()
            Log.d("SearchResultPaging", "filePath = ${filePath.absolutePath}")
            // FileProvider throws if no provider registered under this authority covers the cached
            // file's path, and the coroutine ends there.
            val contentUri = FileProvider.getUriForFile(
                holder.itemView.context,
                holder.itemView.context.packageName + ".fileProvider",
                filePath
            )
            // History entries are keyed by the sticker id plus a .webp suffix.
            var stickerId= onlineSticker.id + ".webp"
            val stickerAsset = onlineSticker.original
            HistoryRecorder
                .recordSticker(
                    "_history_keyboard",
                    Sticker2(stickerId, "_history_keyboard", stickerAsset)
                )
            Log.d("SearchResultPaging", "search result listener = null ${listener==null}")
            Log.d("SearchResultPaging", "search result url = ${onlineSticker.original}")
            // listener is read on the main thread when the share is delivered, so if it is null by
            // then, the share is dropped silently.
            withContext(Dispatchers.Main) {
                adapter.listener?.onShareData(
                    ShareData(
                        onlineSticker.id,
                        contentUri,
                        onlineSticker.original
                    )
                )
            }
        }
    }


    // attachToRoot is false because RecyclerView attaches the cell itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): StickerViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_sticker, parent, false)
        return StickerViewHolder(view)
    }

}
