package app.related

import app.api.OnlineStickerApi
import app.recommend.RecommendViewModel
import app.related.model.RelatedStickerRequest
import app.sticker.ThreadUtils
import app.sticker.list.BaseStickerItem
import app.sticker.list.SelectableOnlineStickerItem
import callback.LoadCallback
import com.bratelio.sticker.moudle.detail.SimpleSticker
import com.bratelio.sticker.pojo.OnlineSticker

/**
 * Stickers related to the one shown in the preview. [load] keeps the request; the list view then
 * asks for the stickers on a background thread, which waits for the server (at most 8 s). The
 * shown sticker itself is left out. When nothing comes back, the default stickers are the
 * fallback.
 */
class RelatedStickerViewModel : RecommendViewModel() {
    private var sticker: SimpleSticker? = null
    private var source: String = ""
    private var request: RelatedStickerRequest? = null

    fun setSticker(sticker: SimpleSticker?) {
        this.sticker = sticker
    }

    fun setSource(source: String) {
        this.source = source
    }

    fun load(request: RelatedStickerRequest) {
        this.request = request
    }

    override fun getRecommendStickers(): List<BaseStickerItem<*>>? {
        val req = request ?: return null
        val gate = ThreadUtils.newCountDownGate(1)
        val holder = ThreadUtils.Holder<List<OnlineSticker>>()
        OnlineStickerApi.loadOnlineStickerListById(
            req.tabId, req.sources, req.tabType, req.relatedId, req.anim, req.taskSize,
            req.fetchTimeoutMs, req.requestServer, req.autoLoadDefault,
            object : LoadCallback<OnlineSticker> {
                override fun onPageLoaded(refresh: Boolean, hasMore: Boolean, data: List<OnlineSticker>?) {
                    holder.setValue(data)
                    gate.countDown()
                }

                override fun onLoadResult(data: List<OnlineSticker>?, message: String?) {
                    gate.countDown()
                }
            })
        gate.await(8000L)
        return toItems(holder.value)
    }

    override fun getFallbackStickers(): List<BaseStickerItem<*>>? {
        return toItems(OnlineStickerApi.loadDefaultStickers(request?.anim ?: false, true))
    }

    override fun getPageName(): String = source

    private fun toItems(stickers: List<OnlineSticker>?): List<BaseStickerItem<*>>? {
        val shownId = sticker?.id
        val items = stickers.orEmpty()
            .filter { it.id != null && it.id != shownId }
            .map { SelectableOnlineStickerItem(it) }
        return items.ifEmpty { null }
    }
}
