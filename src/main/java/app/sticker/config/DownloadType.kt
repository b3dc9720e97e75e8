package app.sticker.config

/**
 * The kind of download DownloadHelper.startDownload is asked for. Nothing reads it yet, so it
 * carries no values.
 */
class DownloadType
