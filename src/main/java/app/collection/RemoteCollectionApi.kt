/*
 * Declares the remote operations used for collection sync and routes static calls to one installed
 * implementation. Callers use the companion functions, which do nothing until setImpl runs, while
 * getPendingCount returns 0 in that case. A later setImpl replaces the earlier implementation.
 */
package app.collection

interface RemoteCollectionApi {
    fun createCollectionRemote(onlineId: String, name: String, callback: ((Boolean) -> Unit)?)
    fun deleteStickersRemote(
        onlineId: String,
        stickerIds: List<String>,
        callback: ((Boolean) -> Unit)?
    )
    fun addStickersRemote(
        onlineId: String,
        stickerIds: List<String>,
        callback: ((Boolean) -> Unit)?
    )
    fun recordBookmark(sticker: Sticker2)
    fun getPendingCount(): Int

    companion object RemoteCollectionApiHolder {
        /**
         * Each forwarding function reads it once and skips the call when it is null.
         */
        private var impl: RemoteCollectionApi? = null

        fun setImpl(impl: RemoteCollectionApi) {
            // Replaces any earlier implementation without synchronization.
            this.impl = impl
        }

        fun addStickers(onlineId: String, stickerIds: List<String>, callback: ((Boolean) -> Unit)?) {
            // The callback is passed through unchanged, so with no implementation it is never
            // invoked.
            impl?.addStickersRemote(onlineId, stickerIds, callback)
        }

        fun createCollection(onlineId: String, name: String, callback: ((Boolean) -> Unit)?) {
            impl?.createCollectionRemote(onlineId, name, callback)
        }

        fun deleteStickers(
            onlineId: String,
            stickerIds: List<String>,
            callback: ((Boolean) -> Unit)?
        ) {
            impl?.deleteStickersRemote(onlineId, stickerIds, callback)
        }

        fun recordBookmark(sticker: Sticker2) {
            impl?.recordBookmark(sticker)
        }

        fun getPendingCount(): Int {
            return impl?.getPendingCount() ?: 0
        }
    }
}
