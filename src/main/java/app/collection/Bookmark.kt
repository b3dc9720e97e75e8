package app.collection

/**
 * A collection as the collection UI shows it. type is the collection's anim kind (1 animated).
 * isPending, isOnline and onlineId drive the server sync in
 * CollectionManager2.bindStickerToCollections: a pending collection that is not online yet is
 * first created on the server under onlineId. isSelected is the tick state of the select dialog.
 */
class Bookmark(
    val name: String,
    val type: Int,
    val stickers: List<Sticker2>,
    val onlineId: String,
    val isPending: Boolean,
    val isOnline: Boolean
) {
    var isSelected: Boolean = false
}
