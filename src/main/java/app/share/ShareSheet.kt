package app.share

import app.share2.ShareDialog

/**
 * The sticker share sheet is app.share2.ShareDialog; its listener is the one screens implement.
 */
object ShareSheet {
    interface ShareListener : ShareDialog.Listener
}
