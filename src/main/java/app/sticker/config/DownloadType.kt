package app.sticker.config

/**
 * The kind of download DownloadHelper.startDownload is asked for.
 */
enum class DownloadType {
    STICKER
}
