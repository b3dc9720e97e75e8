/*
 * Shows one sticker pack as a staggered grid: each sticker takes a cell, and one extra full-width
 * header item sits after the last sticker. A sticker cell loads a remote image when the sticker
 * has a URL and otherwise a file under the app's files directory. It also shows a loading
 * indicator while StickerSender reports that sticker as being sent. As a sending listener, the
 * adapter rebinds the affected cell on the main thread; sticker taps go to the constructor
 * callback and header-arrow taps go to onPackClick.
 */
package app.sticker.adapter

import text.StringUtils
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.android.inputmethod.keyboard.sticker.KeyboardLoadingView
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.StickerSender
import com.android.inputmethod.latin.utils.ImeHelper
import com.bumptech.glide.Glide
import image.StickerTransformation
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.sticker2.Sticker2
import app.sticker2.StickerPack2
import app.sticker2.isCollectionPack
import app.sticker2.isHistoryPack
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.load.resource.gif.GifDrawableTransformation

class PackPagerAdapter(
    private val stickerPack: StickerPack2,
    private val onStickerClick: ((position: Int, packId: String, sticker: Sticker2, view: View) -> Unit)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), StickerSender.Sending.OnSendingChangeListener {
    /**
     * 外部必须传进来，并且取到值之后set进来，否则创建保护文案视图时不能设置高度
     */
    var parentHeight: Int = 0

    /**
     * Invoked with this adapter's pack when the header arrow is tapped; while null, the tap does
     * nothing.
     */
    var onPackClick: ((StickerPack2) -> Unit)? = null

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is PackHeaderHolder) {
            holder.bind(stickerPack, holder)
        } else if (holder is StickerHolder) {
            // Positions below stickers.size are sticker cells, so position indexes stickers
            // directly.
            val sticker = stickerPack.stickers[position]
            holder.bindSticker(stickerPack.id, sticker) {
                onStickerClicked(position, sticker, it)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        // Type 0 is the trailing pack info item, made full span so it stretches across every
        // column of the staggered grid.
        if (viewType == 0) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.t, parent, false)
            holder = PackHeaderHolder(view)
            setFullSpan2(holder)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.s, parent, false)
            holder = StickerHolder(view)
        }
        return holder
    }

    private fun onStickerClicked(position: Int, sticker: Sticker2, view: View) {
        onStickerClick?.invoke(position, stickerPack.id, sticker, view)
    }

    override fun getItemCount(): Int {
        // All stickers plus one pack info item at the end
        return stickerPack.stickers.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // For a pack with 4 stickers, positions 0 to 3 give type 1, and position 4, the extra
        // item, gives type 0.
        return if (position >= stickerPack.stickers.size) 0 else 1
    }

    /**
     * Has an effect only under StaggeredGridLayoutManager; with other layout managers the params
     * are left as they are.
     */
    protected fun setFullSpan2(viewHolder: RecyclerView.ViewHolder) {
        if (viewHolder.itemView.layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            val layoutParams =
                viewHolder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            layoutParams.isFullSpan = true
        }
    }

    inner class StickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val imageView: ImageView = itemView.requireViewById(R.id.J0)
        private val cardView: CardView = itemView.requireViewById(R.id.L0)
        private val loadingView: KeyboardLoadingView = itemView.requireViewById(R.id.V)

        fun bindSticker(
            initialPackId: String,
            sticker: Sticker2,
            listener: View.OnClickListener
        ) {
            // History and collection packs gather stickers from other packs, whose files live in
            // the folder of the sticker's parentPackId. For example, a history sticker from pack
            // abc is read from keyboard/packs/abc/fileName. The rewritten id affects only this
            // local path; the click callback still receives the adapter's pack id.
            var packId = initialPackId
            if (packId.contains("_history_keyboard")) {
                packId = sticker.parentPackId
            } else if (packId.contains("_collection_keyboard")) {
                packId = sticker.parentPackId
            }

            val fileName = sticker.fileName
            val originalUrl = sticker.originalUrl
            val options = StickerTransformation.get()

            // A non-empty originalUrl takes precedence over the local file. Either way, the same
            // transformation applies to static images and GIF frames, and the card's tag records
            // the source used: the sticker or the file.
            if (!StringUtils.isEmpty(originalUrl)) {
                Glide.with(imageView.context)
                    .load(originalUrl)
                    .optionalTransform(options)
                    .optionalTransform(GifDrawable::class.java, GifDrawableTransformation(options))
                    .into(imageView)
                cardView.tag = sticker
            } else {
                val file =
                    File(imageView.context.filesDir, "keyboard/packs/$packId/${sticker.fileName}")
                Glide.with(imageView.context)
                    .load(file)
                    .optionalTransform(options)
                    .optionalTransform(GifDrawable::class.java, GifDrawableTransformation(options))
                    .into(imageView)
                cardView.tag = file
            }

            // Recomputed on every bind so a recycled cell never keeps another sticker's loading
            // state; onSendingChange triggers the rebind.
            if (StickerSender.Sending.isSending(sticker.fileName)) {
                loadingView.visibility = View.VISIBLE
            } else {
                loadingView.visibility = View.INVISIBLE
            }
            cardView.setOnClickListener(listener)
        }
    }

    inner class PackHeaderHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val titleView: TextView = itemView.requireViewById(R.id.e0)
        private val subtitleView: TextView = itemView.requireViewById(R.id.f)
        private val arrowView: View = itemView.requireViewById(R.id.h0)
        private val tipsView: View = itemView.requireViewById(R.id.c)

        /**
         * For history and collection packs, the title, subtitle and arrow are made INVISIBLE,
         * which keeps their space but stops the arrow from taking taps.
         */
        fun bind(pack: StickerPack2, holder: PackHeaderHolder) {
            Log.d("PackPagerAdapter", "parentHeight = $parentHeight")
            titleView.text = pack.name
            subtitleView.text = " - ${pack.sourceAppName}"

            val isHistory = pack.isHistoryPack()
            val canJumpAppPack = isHistory || pack.isCollectionPack()
            holder.arrowView.visibility = if (canJumpAppPack) View.INVISIBLE else View.VISIBLE
            holder.titleView.visibility = if (canJumpAppPack) View.INVISIBLE else View.VISIBLE
            holder.subtitleView.visibility = if (canJumpAppPack) View.INVISIBLE else View.VISIBLE

            holder.arrowView.setOnClickListener {
                onPackClick?.invoke(stickerPack)
            }


            // Only an empty collection pack shows the tips view, which is stretched to
            // parentHeight so it fills the page.
            val haveNoCollection = pack.isCollectionPack() && pack.stickers.isEmpty()
            tipsView.visibility = if (haveNoCollection) View.VISIBLE else View.GONE
            if (tipsView.visibility == View.VISIBLE) {
                tipsView.layoutParams = (tipsView.layoutParams as ViewGroup.MarginLayoutParams).apply {
                    height = parentHeight
                }
            }

            tipsView.setOnClickListener {
                ImeHelper.openAddTips(tipsView.context)
            }
        }
    }

    /**
     * A sticker's index in stickers equals its adapter position, because stickers occupy positions
     * 0 to size-1, so notifyItemChanged reruns bindSticker and refreshes the loading view. The
     * work is posted to the main thread, and a null fileName or a name not in this pack changes
     * nothing.
     */
    override fun onSendingChange(fileName: String?, sending: Boolean) {
        if (fileName != null) {
            MainScope().launch(Dispatchers.Main) {
                val index = stickerPack.stickers.indexOfFirst { TextUtils.equals(it.fileName, fileName) }
                if (index >= 0) {
                    try {
                        notifyItemChanged(index)
                    } catch (ex: Exception) {

                    }
                }
            }
        }
    }

    companion object
}
