/*
 * Builds and posts two kinds of reminder notifications about sticker content that is not yet
 * whitelisted, and schedules the background workers that drive them. showLargePackNoti renders a
 * banner for the first pending pack on the IO dispatcher: its icon, name, publisher and up to five
 * stickers. showLargeStickerNoti renders one boxed sticker that is not yet whitelisted, scaled to
 * fill a wide banner, plus a 60x60 copy as the icon. Both notifications delete and recreate their
 * channel right before posting, use a random id and open FlashActivity with a deep link. All
 * drawing sizes use one unit equal to the screen width divided by 152, and the enqueue methods
 * hand work to WorkManager under fixed unique names.
 */
package app.helpers

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.net.Uri
import android.os.Build
import android.webkit.URLUtil
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.calrolin.common.utils.DpUtils
import com.calrolin.common.utils.RandomUtils
import com.wastickerkit.keyboard.R
import com.bratelio.sticker.helper.PackNotiWorker
import com.bratelio.sticker.initializer.InitializerCheck
import com.bratelio.sticker.moudle.flash.FlashActivity
import com.bratelio.sticker.pack.PackRepository
import com.bratelio.sticker.pojo.StickerPack
import com.bratelio.sticker.worker.DownloadWorker
import db.AppContext
import analytics.Analytics
import logging.Logger
import cache.CacheKeyBuilder
import app.sticker.BitmapUtils
import app.sticker.ImageLoader
import sticker.base.StickerAssets
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object PackNotiHelper {

    /**
     * Registers the channel that showLargePackNoti posts to. Below API 26 channels do not exist,
     * so this does nothing there.
     */
    private fun createPackChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel("pack_active_noti", "Pack Active", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = "Pack Active notification"
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    /**
     * Works like createPackChannel for the sticker channel. Its id must match the id given to the
     * builder in showLargeStickerNoti and the id deleted in removeChannels and
     * showLargeStickerNoti.
     */
    private fun createStickerChannel(context: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel =
                NotificationChannel("sticker_activie_noti", "Sticker Active", NotificationManager.IMPORTANCE_DEFAULT)
            notificationChannel.description = "Sticker Active notification"
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(notificationChannel)
        }
    }

    // Packs that are neither box packs nor already whitelisted
    private fun getPendingPacks(): ArrayList<StickerPack> {
        val packs = PackHelper.loadPacks(true, false)
        val pendingPacks = ArrayList<StickerPack>()
        for (stickerPack in packs) {
            val identifier = stickerPack.identifier
            // A null identifier counts as not separate, so such a pack still reaches the whitelist
            // check.
            val isSeparate = identifier?.contains("box_separate") == true
            if (!isSeparate) {
                if (!StickerWhitelist.isWhitelisted(AppContext.getContext(), stickerPack.identifier)) {
                    pendingPacks.add(stickerPack)
                }
            }
        }
        return pendingPacks
    }

    /**
     * Deletes both channels only when the default style is enabled. When it is disabled the call
     * returns without touching anything.
     */
    fun removeChannels() {
        if (!StickerAssets.DEFAULT_STYLE.isEnabled()) {
            return
        }
        val notificationManagerCompat = NotificationManagerCompat.from(AppContext.getContext())
        notificationManagerCompat.deleteNotificationChannel("pack_active_noti")
        notificationManagerCompat.deleteNotificationChannel("sticker_activie_noti")
    }

    /**
     * Returns silently when createPackPreviewBitmap yields null, which happens when no pack is
     * pending or when any drawing step throws. The count in the pair is the number of pending
     * packs, not the number of drawn stickers. A count of 1 selects the singular text, and 3
     * selects the counted text with "3".
     */
    suspend fun showLargePackNoti(context: Context = AppContext.getContext()) {
        val createPackPreviewBitmap = createPackPreviewBitmap() ?: return
        val packPreviewBitmap = createPackPreviewBitmap.first
        val bitmapCount = createPackPreviewBitmap.second
        val intent = Intent(context, FlashActivity::class.java)
        intent.putExtra("pack_active", "Pack")
        intent.action = Intent.ACTION_MAIN
        intent.putExtra("deep_link", "meme://sticker.style/m/mine?tab=pack")
        // Request code 1 here and 0 in showLargeStickerNoti keep the two PendingIntents distinct,
        // so one does not overwrite the extras of the other.
        val activity = PendingIntent.getActivity(context, 1, intent, 268435456 or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(AppContext.getContext(), "pack_active_noti")
            .setSmallIcon(R.drawable.ic_small_icon)
            .setContentTitle(context.getString(R.string.not_activated_to_wa_title))
            .setContentText(
                if (bitmapCount < 2) {
                    context.getString(R.string.a_pack_not_activated_to_wa)
                } else {
                    context.getString(R.string.count_pack_not_activated_to_wa, bitmapCount.toString())
                }
            )
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(packPreviewBitmap))
            .setContentIntent(activity)
            .setAutoCancel(true)
            .setPriority(0)
        Analytics.logEvent("Noti_Active_Pack_Show")
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // Deleting and then recreating the channel right before posting reapplies the name,
        // description and importance set in createPackChannel.
        notificationManagerCompat.deleteNotificationChannel("pack_active_noti")
        createPackChannel(context)
        // With a random id, a new reminder usually sits beside an earlier one instead of replacing
        // it.
        notificationManagerCompat.notify(RandomUtils.nextInt(0, 1000), builder.build())
    }

    /**
     * Returns silently when createStickerActiveBitmap finds no boxed sticker that still needs
     * whitelisting. The count shown is the sticker total of the box pack the chosen sticker
     * belongs to, or 1 when that pack is null.
     */
    suspend fun showLargeStickerNoti(context: Context = AppContext.getContext()) {
        val createStickerActiveBitmap = createStickerActiveBitmap() ?: return
        val anyBitmap = createStickerActiveBitmap.first
        val smallBitmap = createStickerActiveBitmap.second
        val bitmapCount = createStickerActiveBitmap.third
        val intent = Intent(context, FlashActivity::class.java)
        intent.action = Intent.ACTION_MAIN
        intent.putExtra("pack_active", "Sticker")
        intent.putExtra("deep_link", "meme://sticker.style/m/mine?tab=sticker")
        val activity = PendingIntent.getActivity(context, 0, intent, 268435456 or PendingIntent.FLAG_IMMUTABLE)
        val builder = NotificationCompat.Builder(AppContext.getContext(), "sticker_activie_noti")
            .setSmallIcon(R.drawable.ic_small_icon)
            .setLargeIcon(smallBitmap)
            .setContentTitle(context.getString(R.string.not_activated_to_wa_title))
            .setContentText(
                if (bitmapCount < 2) {
                    context.getString(R.string.a_sticker_not_activated_to_wa)
                } else {
                    context.getString(R.string.count_sticker_not_activated_to_wa, bitmapCount.toString())
                }
            )
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(anyBitmap))
            .setContentIntent(activity)
            .setAutoCancel(true)
            .setPriority(0)
        Analytics.logEvent("Noti_Active_Sticker_Show")
        val notificationManagerCompat = NotificationManagerCompat.from(context)
        // The same delete-then-create order as in showLargePackNoti resets the sticker channel
        // settings before notify.
        notificationManagerCompat.deleteNotificationChannel("sticker_activie_noti")
        createStickerChannel(context)
        val random = RandomUtils.nextInt(0, 1000)
        notificationManagerCompat.notify(random, builder.build())
    }

    fun enqueuePackCheck() {
        // Nothing is scheduled when the default style is off, when there is no context, or when
        // initialization is not ready.
        if (!StickerAssets.DEFAULT_STYLE.isEnabled() || AppContext.getContext() == null) {
            return
        }
        if (!InitializerCheck.isReady(AppContext.getContext())) {
            return
        }
        Logger.d("PackNotiHelper", "startCheckWorker: ")
        // Skip scheduling while the pack activation flow is open
        val openingFg = (AppContext.get("pack_active_opening") as? Boolean) == true
        if (openingFg) {
            return
        }
        // REPLACE cancels any pending "pack_notify" run and enqueues this one, so repeated calls
        // leave at most one queued check.
        val oneTimeRequest = OneTimeWorkRequest.Builder(PackNotiWorker::class.java).build()
        WorkManager.getInstance(AppContext.getContext())
            .enqueueUniqueWork("pack_notify", ExistingWorkPolicy.REPLACE, oneTimeRequest)
    }

    /**
     * Uses the same REPLACE rule under "download_notify". cancelDownloadWork stops it by that same
     * unique name.
     */
    fun enqueueDownloadWork() {
        val oneTimeRequest = OneTimeWorkRequest.Builder(DownloadWorker::class.java).build()
        WorkManager.getInstance(AppContext.getContext())
            .enqueueUniqueWork("download_notify", ExistingWorkPolicy.REPLACE, oneTimeRequest)
    }

    fun cancelDownloadWork() {
        WorkManager.getInstance(AppContext.getContext()).cancelUniqueWork("download_notify")
    }

    /**
     * Runs on the IO dispatcher because it reads files and decodes bitmaps. Only the first pending
     * pack is drawn. Any throwable, including one from an empty file list or a failed decode, is
     * logged and turned into null.
     */
    private suspend fun createPackPreviewBitmap(): Pair<Bitmap, Int>? {
        return withContext(Dispatchers.IO) {
            try {
                val pendingPacks = getPendingPacks()
                if (pendingPacks.isEmpty()) {
                    return@withContext null
                }
                val stickerPack = pendingPacks.first()
                val screenWidth = DpUtils.getScreenWidth(AppContext.getContext())
                // Layout units: the preview is 152 units wide
                val realDpWidth = screenWidth / 152f
                val createBitmap = Bitmap.createBitmap(screenWidth, (52 * realDpWidth).toInt(), Bitmap.Config.ARGB_8888)
                val canvas = Canvas(createBitmap)
                val paint = Paint().apply {
                    isAntiAlias = true
                }
                val stickers = stickerPack.stickers
                val uries = ArrayList<Uri>()
                for (sticker in stickers) {
                    val stickerUri = PackRepository.getStickerPath(
                        stickerPack.identifier,
                        sticker.imageFileName
                    )
                    uries.add(stickerUri)
                }
                val filePaths = ArrayList<File>()
                // A remote sticker URI is used only after the image loader resolves it to a local
                // file path. A local URI maps to a cache-key file name under filesDir, with no
                // check that the file exists.
                for (uri in uries) {
                    if (URLUtil.isNetworkUrl(uri.toString())) {
                        val imageResult = ImageLoader.resolve(uri)
                        val path = imageResult.path ?: continue
                        val scheme = imageResult.scheme?.lowercase(Locale.getDefault())
                        if (scheme != "file") {
                            continue
                        }
                        filePaths.add(File(imageResult.path))
                    } else {
                        val cacheKey = CacheKeyBuilder.of(uri.path).build()
                        val filesDir = AppContext.getContext().filesDir
                        filePaths.add(File(filesDir, cacheKey))
                    }
                    // Collecting stops right after the sixth file is added. At most five files are
                    // drawn below.
                    if (filePaths.size <= 5) {
                        continue
                    } else {
                        break
                    }
                }
                // The first collected file also serves as the pack icon. It is scaled to 14 units
                // wide and placed at the left edge, 5 units down. For example, 14*7.105 ≈ 99.5 px,
                // so a 512 px wide image gets a scale of about 0.194.
                val firstImage = BitmapFactory.decodeFile(filePaths.first().absolutePath)
                val firstImageScale = 14 * realDpWidth / firstImage.width
                val firstImageMatrix = Matrix()
                firstImageMatrix.postScale(firstImageScale, firstImageScale)
                firstImageMatrix.postTranslate(0f, 5 * realDpWidth)
                canvas.drawBitmap(firstImage, firstImageMatrix, paint)

                val titleColor = Color.parseColor("#FF5C7D8C")
                val titlePaint = Paint().apply {
                    textSize = 6.75f * realDpWidth
                    isAntiAlias = true
                    color = titleColor
                }
                // Name and publisher start at x = 19 units, just right of the 14-unit icon. A null
                // name or publisher draws an empty string.
                canvas.drawText((stickerPack.name ?: ""), 19f * realDpWidth, 11.75f * realDpWidth, titlePaint)

                val subTitlePaint = Paint().apply {
                    textSize = 5.25f * realDpWidth
                    isAntiAlias = true
                    color = titleColor
                }
                canvas.drawText((stickerPack.publisher ?: ""), 19f * realDpWidth, 17f * realDpWidth, subTitlePaint)

                if (filePaths.isNotEmpty()) {
                    // Five equal slots with four 6.5-unit gaps between them span the full width.
                    // At 1080 px that gives (1080 − 4*46.2)/5 ≈ 179 px per slot.
                    val imageWidthSpace = (createBitmap.width - 6.5f * realDpWidth * 4) / 5
                    var count = 0
                    val index = minOf(5, filePaths.size) - 1
                    for (i in 0..index) {
                        val itemFile = filePaths[i]
                        val imageBitmap = BitmapFactory.decodeFile(itemFile.absolutePath)
                        // The scale comes from width only, so each image keeps its aspect ratio
                        // and its height follows.
                        val scale = imageWidthSpace / imageBitmap.width
                        val matrix = Matrix()
                        matrix.postScale(scale, scale)
                        // Slot i starts after i slots and i gaps, because count always equals i.
                        // At 1080 px, slot 2 lands at 2*179 + 2*46.2 ≈ 450.5 px, and every slot
                        // sits at y = 26.5 units.
                        matrix.postTranslate(
                            i * imageWidthSpace + count * 6.5f * realDpWidth,
                            26.5f * realDpWidth
                        )
                        canvas.drawBitmap(imageBitmap, matrix, paint)
                        BitmapUtils.recycle(imageBitmap)
                        count++
                    }
                }
                Pair(createBitmap, pendingPacks.size)
            } catch (e: Throwable) {
                Logger.e("PackNotiHelper", e)
                null
            }
        }
    }

    /**
     * Runs on IO. A sticker qualifies when the box pack of its kind is not whitelisted, and a null
     * pack or identifier counts as not whitelisted. When both packs are whitelisted the loop is
     * skipped and null is returned. Otherwise the first qualifying path is used and the method
     * returns at once.
     */
    private suspend fun createStickerActiveBitmap(): Triple<Bitmap, Bitmap, Int>? {
        return withContext(Dispatchers.IO) {
            val animatedPack = PackBoxHelper.getBoxPack(true)
            val staticPack = PackBoxHelper.getBoxPack(false)
            val staticPackWhiteList = staticPack?.identifier != null &&
                StickerWhitelist.isWhitelisted(AppContext.getContext(), staticPack.identifier)
            val animatedPackWhiteList = animatedPack?.identifier != null &&
                StickerWhitelist.isWhitelisted(AppContext.getContext(), animatedPack.identifier)
            if (!staticPackWhiteList || !animatedPackWhiteList) {
                val boxedStickerPaths = PackBoxHelper.getBoxedStickerPaths().toList()
                for (item in boxedStickerPaths) {
                    val file = File(AppContext.getContext().filesDir, item)
                    val isAnimated = BitmapUtils.isAnimated(file)
                    // Only stickers whose box pack is not whitelisted yet are shown
                    if ((staticPackWhiteList || isAnimated) && (animatedPackWhiteList || !isAnimated)) {
                        continue
                    }
                    val screenWidth = DpUtils.getScreenWidth(AppContext.getContext())
                    val realDpWidth = screenWidth / 152f
                    // The banner is 72.5 units tall, about 515 px on a 1080 px screen.
                    val bitmapTargetHeight = (realDpWidth * 72.5f).toInt()
                    val createBitmap = Bitmap.createBitmap(screenWidth, bitmapTargetHeight, Bitmap.Config.ARGB_8888)
                    val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                    val canvas = Canvas(createBitmap)
                    val matrix = Matrix()
                    // Scaling by height fills the banner vertically, and the translate then
                    // centres the image horizontally. A 512x512 sticker gets a scale of about
                    // 1.006 and is drawn about 515 px wide at x = (1080 − 515)/2 ≈ 282 px.
                    val scale = createBitmap.height / bitmap.height.toFloat()
                    matrix.postScale(scale, scale)
                    matrix.postTranslate((createBitmap.width - bitmap.width * scale) / 2f, 0f)
                    val paint = Paint().apply {
                        isAntiAlias = true
                    }
                    canvas.drawBitmap(bitmap, matrix, paint)
                    // The 60x60 copy is taken from the decoded source, not from the banner, so the
                    // icon shows the whole sticker.
                    val smallBitmap = Bitmap.createScaledBitmap(bitmap, 60, 60, true)
                    val count = if (isAnimated) {
                        (animatedPack?.stickers?.size ?: 1)
                    } else {
                        (staticPack?.stickers?.size ?: 1)
                    }
                    return@withContext Triple(createBitmap, smallBitmap, count)
                }
            }
            return@withContext null
        }
    }
}
