package share

import android.net.Uri

/** One sticker to send: its file name, the uri to share and where the sticker came from. */
data class ShareData(
    val fileName: String?,
    val shareUri: Uri,
    val originUri: String?,
)
