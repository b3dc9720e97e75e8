/*
 * Shows one sticker pack as a four-column staggered grid and turns a tap on a sticker into a share
 * request to the keyboard's action listener. bind rebuilds the view from scratch and registers the
 * new grid adapter with a shared registry. The adapter is unregistered when the view leaves the
 * window. parentHeight and onRemoveClick are copied into the adapter at bind time, so they must be
 * set before bind. showLoadingBlock is read at each tap.
 */
package app.keyboard.sticker

import android.content.Context
import android.net.Uri
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.sticker.UriUtils
import app.sticker.adapter.PackPagerAdapter
import app.sticker2.Sticker2
import app.sticker2.StickerPack2
import app.sticker2.getPackType
import share.ShareData
import com.android.inputmethod.keyboard.KeyboardActionListener
import com.android.inputmethod.latin.R
import com.android.inputmethod.latin.StickerAdapterRegistry
import history.HistoryRecorder
import java.io.File
import analytics.Analytics

class StickerPackView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private var stickerAdapter: PackPagerAdapter? = null
    private var recyclerView: RecyclerView? = null
    var parentHeight: Int = 0
    var showLoadingBlock: (() -> Unit)? = null
    var onRemoveClick: ((StickerPack2) -> Unit)? = null


    /**
     * Clears earlier children and inflates a fresh layout, so calling it again replaces the
     * previous grid and adapter.
     */
    fun bind(stickerPack: StickerPack2, keyboardActionListener: KeyboardActionListener) {
        removeAllViews()
        inflate(context, R.layout.u, this)

        recyclerView = requireViewById(R.id.M0)
        stickerAdapter = PackPagerAdapter(
            stickerPack, { position, packId, sticker, view ->
                Analytics.logEvent(
                    "Keyboard_Sticker_Send ", mapOf(
                        "portal" to stickerPack.getPackType()
                    )
                )
                // A tap on a sticker whose file the registry reports as busy ends here, before any
                // loading block, recording or sharing.
                if (StickerAdapterRegistry.isStickerBusy(sticker.fileName)) {
                    return@PackPagerAdapter
                }
                showLoadingBlock?.invoke()
                // Stickers in the history or collection pack are recorded under the pack they came from
                var realPackId = packId
                if(packId.startsWith("_history_keyboard")) {
                    realPackId = sticker.parentPackId
                } else if (packId.startsWith("_collection_keyboard")) {
                    realPackId = sticker.parentPackId
                }
                HistoryRecorder.recordSticker(realPackId, sticker)
                // The sticker's view tag picks the share path. A local File goes through the app's
                // FileProvider authority. A Sticker2 tag has its file name parsed into a URI.
                // Anything else uses the file name directly as a URI.
                if (view.tag is File) {
                    val file = view.tag as File
                    val shareUri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileProvider",
                        file
                    )
                    keyboardActionListener.onShareData(
                        ShareData(
                            fileName = sticker.fileName,
                            shareUri = shareUri,
                            originUri = file.absolutePath
                        )
                    )
                } else if(view.tag is Sticker2) {
                    val parsedUri = UriUtils.parseUri((view.tag as Sticker2).fileName)
                    // When parsing gives no URI, the listener is handed null instead of share
                    // data.
                    keyboardActionListener.onShareData(
                        parsedUri?.let {
                            ShareData(
                                fileName = sticker.fileName,
                                shareUri = it,
                                originUri = sticker.originalUrl
                            )
                        }
                    )
                } else {
                    Log.d("StickerViewHelper", "sticker view helper uri = ${sticker.fileName}")
                    keyboardActionListener.onShareData(
                        ShareData(
                            fileName = sticker.fileName,
                            shareUri = Uri.parse(sticker.fileName),
                            originUri = sticker.fileName
                        )
                    )
                }
                // Redraws only the tapped cell after the share request.
                recyclerView?.adapter?.let {
                    if (it is PackPagerAdapter) {
                        it.notifyItemChanged(position)
                    }
                }
            }
        )
        // Copied once here, so changing parentHeight or onRemoveClick after bind does not reach
        // this adapter.
        stickerAdapter?.parentHeight = parentHeight
        stickerAdapter?.onPackClick = onRemoveClick
        StickerAdapterRegistry.register(stickerAdapter)
        val layoutManager = StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL)
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        recyclerView?.layoutManager = layoutManager
        recyclerView?.adapter = stickerAdapter
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Pairs with the register call in bind, so the registry drops this view's adapter once the
        // view is detached.
        StickerAdapterRegistry.unregister(stickerAdapter)
    }


}
