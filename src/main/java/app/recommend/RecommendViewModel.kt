package app.recommend

import androidx.lifecycle.ViewModel
import app.sticker.list.BaseStickerItem

/**
 * What a recommendation list reads: the items to show, the items to show when there are none, and
 * the page name used in its events. The getters are called off the main thread.
 */
abstract class RecommendViewModel : ViewModel() {

    abstract fun getRecommendStickers(): List<BaseStickerItem<*>>?

    abstract fun getFallbackStickers(): List<BaseStickerItem<*>>?

    abstract fun getPageName(): String
}
