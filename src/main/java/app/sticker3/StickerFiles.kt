/*
 * Turns sticker sources into local webp files, copies them into a public pictures folder, stamps a
 * watermark on static images and uploads sticker files. BitmapUtils.isAnimated splits every image
 * path: animated bytes are stored or copied as they are, while static ones are decoded into a
 * Bitmap and re-encoded as webp at quality 100. The object keeps no state of its own. Its methods
 * share only AppContext and the StickerConfig taken from ServiceLocator. Failures are caught
 * inside each method and reported as a null result, a false value or a callback error, never
 * thrown to the caller.
 */
package app.sticker3

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.os.CancellationSignal
import android.os.Environment
import android.content.Intent
import android.text.TextUtils

import app.api.OnlinePackApi
import app.api.OnlineStickerApi
import app.config2.StickerConfig
import app.sticker.BitmapUtils
import app.sticker.ByteUtils
import app.sticker.DownloadUtils
import app.sticker.FileUtils
import app.sticker.ImageLoader
import app.sticker.NetworkUtils
import app.sticker.ThreadUtils
import app.sticker.UuidUtils

import cache.CacheKeyBuilder
import bb.FileCopier

import com.calrolin.common.utils.DpUtils
import com.calrolin.libs.stickerpackuser.R
import com.bratelio.sticker.http.Result
import com.bratelio.sticker.http.ResultCallback

import db.AppContext

import org.json.JSONObject

import app.service.ServiceLocator

import logging.Logger

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.util.UUID

object StickerFiles {
    @JvmStatic
    fun cacheSticker(id: String, url: String?): File? {
        // A null or empty url returns null before any file or network work.
        if (TextUtils.isEmpty(url)) {
            return null
        }
        val imageFile = ImageLoader.getCacheFile(AppContext.get(), url)
        Logger.debug("CloudStorageManager", "okDownloadSticker hit cache =$imageFile")
        var inputStream: InputStream? = null
        try {
            // The source is tried in this order: ImageLoader's cached file, then a content URI
            // whose prefix is built from StickerConfig.description (only on API 29 and up), then a
            // DownloadUtils fetch. Any exception while opening is swallowed, so inputStream stays
            // null.
            if (imageFile != null) {
                inputStream = FileInputStream(imageFile)
            } else if (url!!.startsWith("content://" + ServiceLocator.get(StickerConfig::class.java).description) && Build.VERSION.SDK_INT >= 29) {
                // openAssetFile may return null, and the safe call then leaves inputStream null,
                // which the check below turns into a null result.
                inputStream = AppContext.get().contentResolver.openAssetFile(Uri.parse(url), "r", CancellationSignal())?.createInputStream()
            } else {
                inputStream = DownloadUtils.fetch(url, false).stream
            }
        } catch (e: Throwable) {
            // no stream could be opened
        }
        if (inputStream == null) {
            return null
        }
        var bitmap: Bitmap? = null
        var tempInputStream: FileInputStream? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        var bytes: ByteArray? = null
        try {
            val tempFile: File = File.createTempFile(UUID.randomUUID().toString(), ".webp")
            val buffer: ByteArrayOutputStream = ByteArrayOutputStream()
            val chunk: ByteArray = ByteArray(100)
            // Reads 100 bytes at a time until read reports 0 or -1, so the whole source ends up in
            // memory before anything is decoded.
            while (true) {
                val read = inputStream.read(chunk, 0, 100)
                if (read <= 0) {
                    break
                }
                buffer.write(chunk, 0, read)
            }
            val fileOutputStream: FileOutputStream = FileOutputStream(tempFile)
            fileOutputStream.write(buffer.toByteArray())
            fileOutputStream.close()
            tempInputStream = FileInputStream(tempFile)
            // The array is sized from available() on the freshly written temp file. For empty
            // input the array has length 0, read does not return a positive count, and control
            // falls through to return null.
            val available: Int = tempInputStream.available()
            bytes = ByteArray(available)
            if (tempInputStream.read(bytes) > 0) {
                // Animated data is never decoded into a Bitmap. compressWebp's output is stored if
                // it is non-null, otherwise the original bytes are stored, under "<id>.webp" in
                // the app's private files directory resolved by getFileStreamPath.
                if (BitmapUtils.isAnimated(bytes)) {
                    // animated: store the compressed bytes without re-encoding
                    val compressWebpLossless: ByteArray? =
                        ByteUtils.compressWebp(AppContext.get().cacheDir.absolutePath, bytes)
                    FileUtils.writeFile(id + ".webp", ByteArrayInputStream(compressWebpLossless ?: bytes))
                    val streamPath: File = AppContext.get().getFileStreamPath(id + ".webp")
                    return if (!streamPath.exists()) {
                        null
                    } else {
                        streamPath
                    }
                }
                // Static path: decode, normalize, then re-encode as webp at quality 100. If
                // writeBytes returns false, the method returns null instead of a file.
                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                byteArrayOutputStream = ByteArrayOutputStream()
                bitmap = BitmapUtils.normalize(bitmap)
                BitmapUtils.writeWebp(bitmap, byteArrayOutputStream, 100f)
                if (FileUtils.writeBytes(id + ".webp", byteArrayOutputStream.toByteArray())) {
                    val streamPath: File = AppContext.get().getFileStreamPath(id + ".webp")
                    return if (!streamPath.exists()) {
                        null
                    } else {
                        streamPath
                    }
                }
            }
            return null
        } catch (e2: Throwable) {
            // conversion failed: keep the raw bytes if they were read
            if (bytes != null) {
                FileUtils.writeFile(id + ".webp", ByteArrayInputStream(bytes))
                val streamPath2: File = AppContext.get().getFileStreamPath(id + ".webp")
                return if (!streamPath2.exists()) {
                    null
                } else {
                    streamPath2
                }
            }
        } finally {
            // This runs on every exit, including the returns inside the try, so the source stream
            // is closed and the bitmap recycled on each path.
            DpUtils.closeQuietly(inputStream)
            DpUtils.closeQuietly(byteArrayOutputStream)
            DpUtils.closeQuietly(tempInputStream)
            BitmapUtils.recycle(bitmap)
        }
        return null
    }

    @JvmStatic
    fun saveToGallery(cacheFile: File?, fileName: String?, outDir: File? = null): File? {
        // A missing file or an empty name returns null before any directory is touched.
        if (cacheFile == null) {
            return null
        }
        if (TextUtils.isEmpty(fileName)) {
            return null
        }
        val galleryFile: File
        try {
            // Without outDir, the target is Pictures plus the gallery_folder_name string with all
            // whitespace removed. For example, "My Stickers" becomes "MyStickers".
            val dir: File = outDir
                    ?: File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                        Regex("\\s").replace(AppContext.get().getString(R.string.gallery_folder_name), ""))
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // ".webp" is always appended, whatever format the cached file holds.
            galleryFile = File(dir, fileName + ".webp")
            if (!galleryFile.exists()) {
                galleryFile.createNewFile()
            }
            FileCopier.copy(CacheKeyBuilder.from(cacheFile), CacheKeyBuilder.from(galleryFile))
        } catch (e: Throwable) {
            return null
        }
        // The media scanner broadcast asks the system to index the new file so it shows up in
        // gallery apps.
        val intent: Intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
        intent.data = Uri.fromFile(galleryFile)
        AppContext.get().sendBroadcast(intent)
        return galleryFile
    }

    /**
     * Returns a temp file. Animated stickers are copied unchanged. Static ones decode file and draw
     * the watermark asset at x 10, y 20.
     */
    @JvmStatic
    fun addWatermark(file: File?, stickerId: String): File? {
        if (file == null) {
            return null
        }
        // bytes is set only when the read loop reaches end of stream, so an exception while
        // reading leaves it null.
        var bytes: ByteArray? = null
        var fileInputStream: FileInputStream? = null
        try {
            fileInputStream = FileInputStream(file)
            val buffer: ByteArrayOutputStream = ByteArrayOutputStream()
            val chunk: ByteArray = ByteArray(100)
            while (true) {
                val read = fileInputStream.read(chunk, 0, 100)
                if (read > 0) {
                    buffer.write(chunk, 0, read)
                } else {
                    bytes = buffer.toByteArray()
                    break
                }
            }
        } catch (e: Throwable) {
        } finally {
            try {
                fileInputStream?.close()
            } catch (e: Throwable) {
            }
        }
        val tempFile: File
        try {
            // tempFile is what both branches return. The static branch renders into a second temp
            // file and then copies that file into this one.
            tempFile = File.createTempFile(UUID.randomUUID().toString(), ".webp")
            if (BitmapUtils.isAnimated(bytes)) {
                FileCopier.copy(CacheKeyBuilder.from(file), CacheKeyBuilder.from(tempFile))
                return tempFile
            }
        } catch (e: Throwable) {
            return null
        }
        var watermarkStream: InputStream? = null
        var stickerStream: InputStream? = null
        var fileOutputStream: FileOutputStream? = null
        var byteArrayOutputStream: ByteArrayOutputStream? = null
        try {
            watermarkStream = AppContext.get().assets.open("share_watermark.png")
            // Kotlin's non-null types make a null from decodeStream, for undecodable data, throw a
            // NullPointerException. The catch below turns that into a null result.
            val watermarkBitmap: Bitmap = BitmapFactory.decodeStream(watermarkStream)
            stickerStream = FileInputStream(file)
            val stickerBitmap: Bitmap = BitmapFactory.decodeStream(stickerStream)
            // The canvas takes the sticker's size. The watermark is drawn unscaled, so any part
            // past the right or bottom edge is clipped.
            val resultBitmap: Bitmap =
                Bitmap.createBitmap(stickerBitmap.width, stickerBitmap.height, Bitmap.Config.ARGB_8888)
            val canvas: Canvas = Canvas(resultBitmap)
            val paint: Paint = Paint()
            val startY: Float = 20f
            canvas.drawBitmap(stickerBitmap, 0f, 0f, paint)
            canvas.drawBitmap(watermarkBitmap, 10f, startY, paint)
            val tempDst: File = File.createTempFile(UuidUtils.randomUuid(), ".webp")
            fileOutputStream = FileOutputStream(tempDst)
            byteArrayOutputStream = ByteArrayOutputStream()
            BitmapUtils.writeWebp(resultBitmap, byteArrayOutputStream, 100f)
            fileOutputStream.write(byteArrayOutputStream.toByteArray())
            fileOutputStream.flush()
            val cacheKey = CacheKeyBuilder.from(tempDst)
            val cacheKey2 = CacheKeyBuilder.from(tempFile)
            FileCopier.copy(cacheKey, cacheKey2)
            return tempFile
        } catch (e: Throwable) {
        } finally {
            DpUtils.closeQuietly(watermarkStream)
            DpUtils.closeQuietly(stickerStream)
            DpUtils.closeQuietly(fileOutputStream)
            DpUtils.closeQuietly(byteArrayOutputStream)
        }
        return null
    }

    @JvmStatic
    fun uploadSticker(path: String?, stickerId: String?, callback: ZipDownloader.ZipCallback?) {
        Logger.debug("CloudStorageManager", "upload: $path")
        // A missing path, a blank path or id, and a lack of network are all reported as code 4
        // with "no network".
        if (path == null || path.isBlank() || stickerId == null || stickerId.isBlank() || !NetworkUtils.isConnected(
                AppContext.get()
            )
        ) {
            callback?.onError(4, "no network")
            return
        }
        OnlinePackApi.uploadPackFile(
                File(path), stickerId, ServiceLocator.get(StickerConfig::class.java).updateTime, object : ResultCallback<Result> {
            override fun onFailure(result: Result?) {
                // Upload failures are reported as code 400 with a null message.
                callback?.onError(400, null)
            }

            override fun onSuccess(result: Result?) {
                Logger.debug("CloudStorageManager", "result:$result")
                var url: String? = null
                try {
                    // A null result, invalid JSON or a missing "downloadUrl" key throws here. The
                    // empty catch leaves url null, which is reported below as 400 "url blank".
                    url = JSONObject(result!!.getContent()).getString("downloadUrl")
                } catch (e: Throwable) {
                }
                if (url == null || url.isBlank()) {
                    callback?.onError(400, "url blank")
                } else {
                    callback?.onDownloaded(url)
                }
            }
        })
    }

    /**
     * Uploads and blocks until the callback fires or the wait ends; false unless the upload succeeded.
     */
    @JvmStatic
    fun uploadStickerSync(file: CacheKeyBuilder, stickerId: String): Boolean {
        // The gate starts at 1, so whichever callback fires first releases the waiting thread.
        val countDownGate: ThreadUtils.CountDownGate = ThreadUtils.newCountDownGate(1)
        val holder: ThreadUtils.Holder<Boolean> = ThreadUtils.Holder()
        // The same StickerConfig.timestamp value is both passed to the upload call and used as the
        // bound for the wait below.
        val timeout: Long = ServiceLocator.get(StickerConfig::class.java).timestamp
        OnlineStickerApi.uploadStickerFile(file.toFile(), stickerId, timeout, object : ResultCallback<Result> {
            override fun onSuccess(result: Result?) {
                holder.setValue(true)
                countDownGate.countDown()
            }

            override fun onFailure(result: Result?) {
                holder.setValue(false)
                countDownGate.countDown()
            }
        })
        countDownGate.await(timeout)
        // If the wait ends before either callback has run, the holder is still empty and the
        // result is false.
        return holder.getValue() ?: false
    }
}
