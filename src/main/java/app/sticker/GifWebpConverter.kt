/*
 * Turns a GIF byte array into an animated WebP byte array in one call that runs three stages in
 * order. It first picks a frame step, then renders each sampled frame to its own WebP file in a
 * fresh cache directory, then encodes the animation from those file paths. Only the list of frame
 * paths and the running total of their sizes carry over from rendering into encoding, where the
 * total sets the starting quality. A failure to decode or render any frame ends the call with null
 * instead of throwing.
 */
package app.sticker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import db.AppContext
import logging.Logger
import com.facebook.animated.gif.GifImage
import com.google.webp.libwebp
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import kotlin.math.max
import kotlin.math.min

/**
 * GIF → WebP 动图封装：给定 GIF 字节、可选背景图与回调，逐帧解码 +
 * 可选背景合成 + 缩放到 512×512，写入帧 WebP 缓存，再调用 libwebp
 * WebPEncodeAnim 产出目标 ≤500KB 的动图。
 *
 * Quality 自适应：按帧文件总大小与 460800 粗估初始质量，结果超过
 * 512000 B 时每次降 5 重试，最多 3 次；失败返 null。
 */
object GifWebpConverter {

    /**
     * When bgBitmap is given it is drawn behind every sampled frame. The callback may be null
     * because every event passes through a forwarding adapter that checks it.
     */
    @JvmStatic
    fun encodeGifToWebp(
        bgBitmap: Bitmap?,
        gifBytes: ByteArray,
        callback: libwebp.Callback?,
    ): ByteArray? {
        try {
            val gifImage = GifImage.createFromByteArray(gifBytes)
            Logger.i("GifUtil", "effectGifToWebpSticker: ${gifImage.getSizeInBytes()}")
            val maxProcessDurationMs = 10000
            // Playback time is capped at 10000 ms, and this capped value drives both the sampling
            // math and the duration given to the encoder.
            val duration = min(gifImage.getDuration(), maxProcessDurationMs)
            val maxDuration = duration / 8
            // A step above 1 is chosen only when frames average under 8 ms. Example: 2000 ms and
            // 400 frames average 5 ms, maxDuration is 2000/8 = 250, and 400 > 250 gives a gap of
            // 400/250 + 1 = 2, so every second frame is kept.
            val durationGap = if ((duration.toFloat() / gifImage.getFrameCount()) < 8) {
                if (gifImage.getFrameCount() > maxDuration) {
                    val gap = gifImage.getFrameCount() / maxDuration + 1
                    // The check passes only when the step keeps more than two frames. For example,
                    // 10 frames with a gap of 6 keep only frames 0 and 6, so it throws, and the
                    // outer catch turns that into null.
                    if (gap * 2 > gifImage.getFrameCount()) {
                        val msg = "Animated stickers must have frames with minimum duration of 8ms"
                        Logger.w("GifUtil", msg)
                        throw ByteUtils.StickerException(msg)
                    }
                    gap
                } else {
                    1
                }
            } else {
                1
            }
            val processedMaxFileSize = 400 * 1024 * 10
            // Adds 1 to the step for each 4,096,000 bytes of GIF size. For example, a
            // 5,000,000-byte GIF gives 1 + 1 = 2.
            val normalGap = gifImage.getSizeInBytes() / processedMaxFileSize + 1
            // Whichever of the timing step and the size step is larger decides how many frames are
            // skipped.
            val sizeGap = max(durationGap, normalGap)
            // Each call writes into its own directory named by a random UUID, so frame files named
            // "$i.webp" from separate calls cannot overwrite each other.
            val tempDir = AppContext.get().cacheDir.toString() + "/frame/" + UuidUtils.randomUuid()
            var desFile = File(tempDir)
            if (!desFile.exists()) {
                desFile.mkdirs()
            }
            val frameFileList = ArrayList<String>()
            // DST_OVER draws the source behind the pixels already in the destination, so the
            // background shows only through the frame's transparent areas.
            val paint = Paint().apply { xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER) }
            var bitmap: Bitmap
            var totalFrameFileSize = 0L
            for (i in 0 until gifImage.getFrameCount() step sizeGap) {
                try {
                    val frame = gifImage.getFrame(i)
                    // The canvas has the full GIF size, while the frame is rendered at its own
                    // width and height from the origin.
                    bitmap = Bitmap.createBitmap(
                        gifImage.getWidth(),
                        gifImage.getHeight(),
                        Bitmap.Config.ARGB_8888
                    )
                    frame.renderFrame(frame.getWidth(), frame.getHeight(), bitmap)
                    if (bgBitmap != null) {
                        val copyBp = bgBitmap.copy(Bitmap.Config.ARGB_8888, true)
                        val scaleBitmap = BitmapUtils.fitInto(
                            copyBp,
                            frame.getWidth(),
                            frame.getHeight()
                        )
                        val canvas = Canvas(bitmap)
                        canvas.drawBitmap(scaleBitmap, 0f, 0f, paint)
                    }
                    try {
                        // Files are named by source frame index, so with a step of 2 the names are
                        // 0, 2, 4 and so on. The path list keeps loop order, and that order
                        // becomes the encoding order.
                        val frameFile = File(desFile.absoluteFile, "$i.webp")
                        FileOutputStream(frameFile).use { out ->
                            val scaleFrame = BitmapUtils.resize(bitmap, 512, 512)
                            ByteArrayOutputStream().use { os ->
                                BitmapUtils.compress(
                                    scaleFrame,
                                    os,
                                    100f,
                                )
                                out.write(os.toByteArray())
                                // Adds the on-disk size of this frame, which is later used to
                                // estimate quality.
                                totalFrameFileSize += frameFile.length()
                                frameFileList.add(frameFile.absolutePath)
                                BitmapUtils.recycle(bitmap)
                            }
                        }
                    } catch (e: Throwable) {
                        Logger.exception("GifUtil", e)
                    }
                } catch (e: Throwable) {
                    // A decode or render failure on any frame aborts the whole conversion.
                    Logger.e("GifUtil", "effectGifToWebpByteArray", e)
                    return null
                }
            }
            val maxTotalFrameFileSize = 460800
            // Quality is 460800 divided by one hundredth of the total frame bytes. Example: 921600
            // bytes gives 460800/9216 = 50, and 300000 bytes gives 153, which the next step caps
            // at 100.
            val estimatedQuality = (maxTotalFrameFileSize.toFloat() / (totalFrameFileSize.toFloat() / 100)).toInt()
            if (estimatedQuality <= 0) {
                Logger.w("GifUtil", "failed to adjust quality num")
                return null
            }
            var quality = min(100, estimatedQuality)
            Logger.i(
                "GifUtil",
                "quality:${quality} totalFrameFileSize:${totalFrameFileSize} step:$sizeGap"
            )
            BitmapUtils.prepare()
            // Forwards each encoder event to the caller's callback only when one was given.
            val adapterCallback: libwebp.Callback = object: libwebp.Callback {
                override fun onError(r: Int) {
                    callback?.onError(r)
                }

                override fun onFinished() {
                    callback?.onFinished()
                }

                override fun onProcess(a: Int, b: Int) {
                    callback?.onProcess(a, b)
                }

                override fun onStart() {
                    callback?.onStart()
                }

            }
            // Encodes every kept frame path at a fixed 512×512 size with the capped duration.
            var result = libwebp.WebPEncodeAnim(
                frameFileList.toTypedArray<Any?>(),
                duration,
                512,
                512,
                quality,
                adapterCallback,
            )
            Logger.i("GifUtil", "total WebPEncodeAnim size:${result.size}")
            var loopCount = 0
            // Makes at most three more encodes, each 5 quality points lower. Starting at 50, it
            // tries 45, 40 and 35, and then returns the last result even if it is still over
            // 512000 bytes.
            while (result.size > 512000 && loopCount < 3) {
                quality -= 5
                Logger.i("GifUtil", "next quality:${quality}")
                if (quality <= 0) {
                    Logger.w("GifUtil", "failed to adjust quality num")
                    return null
                }
                result = libwebp.WebPEncodeAnim(
                    frameFileList.toTypedArray<Any?>(),
                    duration,
                    512,
                    512,
                    quality,
                    adapterCallback,
                )
                Logger.i(
                    "GifUtil",
                    "total WebPEncodeAnim size:${result.size}; loopCount:$loopCount"
                )
                ++loopCount
            }
            ByteUtils.wipe(result)
            return result
        } catch (t: Throwable) {
            Logger.e("GifUtil", "effectGifToWebpByteArray", t)
            return null
        }
    }
}
