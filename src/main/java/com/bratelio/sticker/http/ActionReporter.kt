package com.bratelio.sticker.http

import analytics.Analytics
import android.content.Context

/**
 * Reports what the user did with a batch of stickers (for example "view" for the ones shown). The
 * server keeps no per-sticker views, so this goes to analytics as one "Sticker_Action" event.
 */
object ActionReporter {

    @JvmStatic
    fun report(context: Context, action: String, stickerIds: List<String>) {
        if (stickerIds.isEmpty()) {
            return
        }
        Analytics.logEvent(
            "Sticker_Action",
            mapOf("action" to action, "count" to stickerIds.size.toString(), "ids" to stickerIds.joinToString(","))
        )
    }
}
