package app.related.model

/**
 * What to load for the "related stickers" list: the arguments of
 * OnlineStickerApi.loadOnlineStickerListById, in its order.
 */
data class RelatedStickerRequest(
    val tabId: String,
    val sources: String,
    val tabType: Int,
    val relatedId: String?,
    val anim: Boolean,
    val taskSize: Int,
    val fetchTimeoutMs: Long,
    val requestServer: Boolean,
    val autoLoadDefault: Boolean,
)
