/*
 * Binds sticker search results as three kinds of rows and turns a meme row into a saved sticker.
 * The extras of each row's sticker choose its binding: a non-empty first_diy_keyword makes a meme
 * captioned with the search keyword, is_placeholder makes an inert row, and anything else shows a
 * large thumbnail and reports taps. A meme row becomes tappable once its image has loaded. A tap
 * snapshots the editor view on the main thread, then scales, compresses and writes it on the IO
 * dispatcher, and finally opens the saved file.
 */
package search

import app.adapters.StickerFeedAdapter
import analytics.Analytics
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Animatable
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.calrolin.common.utils.DpUtils
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.pojo.OnlineSticker
import com.bratelio.sticker.utils.extensions.isRepeatClick
import db.AppContext
import databinding.ItemSearchStickerBinding
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import app.analytics.EventReporter
import feed.base.FeedItem
import com.facebook.imagepipeline.image.ImageInfo
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import loader.StickerLoader
import app.deeplink.ContentOpener
import app.sticker.list.BaseStickerItem
import app.sticker.BitmapUtils
import app.sticker.FileUtils
import app.sticker.ImageLoader
import app.sticker.ToastUtils
import app.sticker.UriUtils

/**
 * keyword is the search text; every meme row shows it as its caption, and it also goes into the
 * saved file name and the analytics events.
 */
class StickerSearchAdapter(
    val keyword: String,
    val lifecycleOwner: LifecycleOwner,
    private val inflater: LayoutInflater
) :
    StickerFeedAdapter<BaseStickerItem<*>>(inflater, null) {

    /**
     * Only common sticker rows call this; meme and placeholder rows ignore it.
     */
    private var onStickerClick: ((OnlineSticker) -> Unit)? = null
    public fun setOnStickerClickListener(listener: ((sticker: OnlineSticker) -> Unit)?) {
        this.onStickerClick = listener
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater?,
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Only StickerItem rows get the search sticker layout, inflated with the constructor's
        // inflater; other view types go to the base adapter.
        return if (StickerItem.isViewType(viewType)) {
            val itemView = this.inflater.inflate(R.layout.item_search_sticker, parent, false)
            StickerViewHolder(itemView)
        } else {
            super.onCreateViewHolder(inflater, parent, viewType)
        }
    }

    override fun bindViewHolder(viewHolder: RecyclerView.ViewHolder?, feedItem: FeedItem<*>?) {
        if (viewHolder is StickerViewHolder) {
            // Any item bound to a StickerViewHolder must be non-null and hold an OnlineSticker, or
            // this throws.
            val sticker = feedItem!!.value as OnlineSticker
            val firstDiyKeyword = sticker.extras.getStringExtra("first_diy_keyword")

            // The meme check runs first, so a sticker with both a first_diy_keyword and
            // is_placeholder set is bound as a meme.
            if (!firstDiyKeyword.isNullOrEmpty()) {
                bindMemeSticker(viewHolder, sticker, keyword)
            } else if (
                sticker.extras.getBooleanExtra(
                    "is_placeholder",
                    false
                )
            ) {
                bindPlaceholder(viewHolder, sticker)
            } else {
                bindCommonSticker(viewHolder, sticker)
            }

        }
        super.bindViewHolder(viewHolder, feedItem)
    }

    private fun bindCommonSticker(viewHolder: StickerViewHolder, sticker: OnlineSticker) {
        val binding = viewHolder.binding

        // Set on each bind because holders are recycled; the repeat-click check drops rapid second
        // taps.
        viewHolder.itemView.setOnClickListener {
            if (it.isRepeatClick()) {
                return@setOnClickListener
            }
            onStickerClick?.invoke(sticker)
        }

        // Hides a caption that an earlier meme binding of this recycled view may have left
        // visible.
        binding.memeInput.visibility = View.GONE
        binding.thumbnail.setImageURI(
            ImageLoader.resolveUri(
                Uri.parse(
                    sticker.getThumbWithSize(
                        OnlineSticker.ThumbSize.LARGE
                    )
                )
            )
        )

    }

    private fun bindPlaceholder(viewHolder: StickerViewHolder, sticker: OnlineSticker) {
        val binding = viewHolder.binding

        // An empty listener replaces whatever an earlier binding left, so tapping a placeholder
        // does nothing.
        viewHolder.itemView.setOnClickListener {

        }

        binding.memeInput.visibility = View.GONE

    }

    private fun bindMemeSticker(
        viewHolder: RecyclerView.ViewHolder,
        sticker: OnlineSticker,
        keyword: String
    ) {
        viewHolder as StickerViewHolder
        // Cleared first so a recycled view cannot fire an old listener; the save listener is
        // attached only in onFinalImageSet below, once the thumbnail has loaded, so the snapshot
        // contains the image.
        viewHolder.itemView.setOnClickListener(null)
        val binding = viewHolder.binding

        binding.memeInput.text = keyword
        binding.memeInput.visibility = View.VISIBLE

        // A fresh hierarchy with zero fade duration makes the image show at full opacity as soon
        // as it is set.
        val builder =
            GenericDraweeHierarchyBuilder.newInstance(viewHolder.itemView.context.resources).setFadeDuration(0).build()
        binding.thumbnail.hierarchy = builder
        val thumbnail = sticker.getThumbWithSize(OnlineSticker.ThumbSize.MEDIUM)
        binding.thumbnail.controller = Fresco.newDraweeControllerBuilder().setUri(
            ImageLoader.resolveUri(
                UriUtils.parseUri(thumbnail)
            )
        )
            .setControllerListener(object : BaseControllerListener<ImageInfo?>() {
                override fun onFinalImageSet(
                    id: String,
                    imageInfo: ImageInfo?,
                    anim: Animatable?
                ) {
                    viewHolder.itemView.setOnClickListener {
                        if (it.isRepeatClick()) {
                            return@setOnClickListener
                        }
                        startSaveDiySticker(
                            context = viewHolder.itemView.context,
                            stickerId = sticker.getId(),
                            editorContainer = binding.editorContainer,
                            memeInput = binding.memeInput,
                            keyword = keyword,
                            lifecycleOwner = lifecycleOwner
                        )
                    }
                }
            })
            .build()
    }

    private fun startSaveDiySticker(
        context: Context,
        stickerId: String,
        editorContainer: View,
        memeInput: TextView,
        keyword: String,
        lifecycleOwner: LifecycleOwner
    ) {

        // The click event is logged before the in-progress check, so taps during a save are
        // counted too.
        Analytics.logEvent(EVENT_NAME_CLICK)

        // tag 为 true 表示正在保存
        if (editorContainer.tag == true) return

        // Runs on the lifecycle scope, so view work stays on the main thread and the save is
        // cancelled together with the owner.
        lifecycleOwner.lifecycleScope.launch {
            editorContainer.tag = true
            // Focus, cursor and editing backgrounds are cleared before the capture so they do not
            // appear in the saved image; they are restored after the IO step.
            memeInput.clearFocus()
            memeInput.isCursorVisible = false
            memeInput.setBackgroundResource(R.color.transparent)
            editorContainer.setBackgroundResource(R.color.transparent)

            val memeSavePath = FileUtils.baseDir + "/meme/"

            // The drawing cache is built only for this copy, cropped to the container's width and
            // height, and switched off again right after.
            editorContainer.isDrawingCacheEnabled = true
            editorContainer.buildDrawingCache()
            val cacheBitmap = Bitmap.createBitmap(
                editorContainer.drawingCache,
                0, 0, editorContainer.width, editorContainer.height
            )
            editorContainer.isDrawingCacheEnabled = false
            editorContainer.destroyDrawingCache()

            var memeFile =
                withContext(Dispatchers.IO) {
                    var newBitmap = cacheBitmap
                    // Any throwable while scaling, compressing or writing yields null, which the
                    // caller treats as a failed save.
                    return@withContext try {
                        newBitmap = BitmapUtils.scaleToSticker(cacheBitmap)

                        ByteArrayOutputStream().use {
                            BitmapUtils.compress(newBitmap, it, 100f)

                            // The name hashes sticker id, keyword and text color joined as text;
                            // for id 42, keyword hi and color -16777216 the hashed string is
                            // 42hi-16777216, so the same combination always maps to the same file.
                            var fileName =
                                "sticker_meme_${
                                    DpUtils.hash(
                                        stickerId + keyword +
                                                memeInput.currentTextColor
                                    )
                                }" + ".webp"

                            val stickerFile = File(memeSavePath)
                            if (!stickerFile.exists()) {
                                stickerFile.mkdirs()
                            }

                            // An existing file with that name is deleted and rewritten, so
                            // repeating a meme replaces it rather than adding a copy.
                            val draftFile = File(memeSavePath + fileName)
                            if (draftFile.exists()) {
                                draftFile.delete()
                            }
                            FileUtils.writeBytes(
                                draftFile.absolutePath,
                                it.toByteArray()
                            )

                            fileName

                        }
                    } catch (throwable: Throwable) {
                        throwable.printStackTrace()
                        return@withContext null

                    } finally {
                        // newBitmap is the scaled bitmap, or the captured one if scaleToSticker
                        // threw, and it is recycled on both paths.
                        BitmapUtils.recycle(newBitmap)
                    }
                }

            editorContainer.tag = true
            // Restores the white background and cursor that were hidden for the capture.
            editorContainer.setBackgroundResource(R.color.uikit_white)
            memeInput.isCursorVisible = true

            // memeFile is the bare file name, so the full path is rebuilt from memeSavePath before
            // loading; if the loader returns null, the coroutine ends here without opening
            // anything.
            if (!memeFile.isNullOrEmpty()) {
                val extra = EventReporter.newBuilder()
                    .put(PARAM_CONTENT, keyword)
                    .build()
                Analytics.logEventWithParams(EVENT_NAME_DIY_SUCCESS, extra)
                val sticker = StickerLoader.load(
                    "${memeSavePath}${memeFile}"
                ) ?: return@launch
                ContentOpener.openStickerWithPreload(
                    context,
                    sticker.path,
                    stickerId, null, null, false, "local_list"
                )
            } else {
                val extra = EventReporter.newBuilder()
                    .put(PARAM_CONTENT, keyword)
                    .build()
                Analytics.logEventWithParams(EVENT_NAME_DIY_FAILED, extra)
                // Failure logs the keyword with the failed event and shows a short toast.
                ToastUtils.showShort(AppContext.getContext(), "ADD FAILED")
            }

            // Clears the in-progress mark so the next tap can save again.
            editorContainer.tag = false
        }

    }

    class StickerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val binding = ItemSearchStickerBinding.bind(itemView)
    }

    companion object {
        private const val EVENT_NAME_CLICK = "Search_Sticker_Diy_Item_Click"
        private const val EVENT_NAME_DIY_SUCCESS = "Search_Sticker_Diy_Save_Succ"
        private const val EVENT_NAME_DIY_FAILED = "Search_Sticker_Diy_Save_Failed"

        private const val PARAM_CONTENT = "text"
    }
}
