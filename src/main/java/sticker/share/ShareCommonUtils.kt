/*
 * Sends an image or a text to one chosen app through ACTION_SEND. Each public method finds or
 * names the target activity, builds the intent and starts it from a coroutine rather than on the
 * caller's thread. Images are first drawn onto a white background. That copy reaches the target in
 * one of three ways: inserted into the shared image store, written back over the source file, or
 * written to a temporary file and shared through FileProvider. Most failures are logged or dropped
 * rather than thrown to the caller.
 */
package sticker.share

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import androidx.core.content.FileProvider
import com.bratelio.sticker.utils.extensions.launchInScope
import db.AppContext
import bb.FileCopier
import app.sticker.BitmapUtils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.Calendar
import java.util.UUID
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

object ShareCommonUtils {
    /**
     * Makes a new ARGB_8888 bitmap of the same size, fills it white and draws the source at the
     * origin, so transparent pixels come out white; for example a fully transparent pixel becomes
     * pure white. The source bitmap is left unchanged.
     */
    private fun withWhiteBackground(bitmap: Bitmap): Bitmap {
        val newBmp = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(newBmp)
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)
        return newBmp
    }

    // build the share intent for an image file
    private fun buildImageIntent(
        packageName: String,
        clsName: String,
        imageFile: File
    ): Intent {
        val intent = Intent(Intent.ACTION_SEND)
        FileInputStream(imageFile).use {
            val bitmap = withWhiteBackground(BitmapFactory.decodeStream(it))
            // insertImage stores the bitmap in the shared image collection and returns its content
            // URI as a string; the title is built from the current time's default string form.
            val insertedUri =
                MediaStore.Images.Media.insertImage(
                    AppContext.get().contentResolver,
                    bitmap,
                    "IMG${Calendar.getInstance().time}",
                    null
                )
            val uri = Uri.parse(insertedUri)
            intent.type = "image/*"
            // Naming the exact activity sends the intent straight to it, with no chooser.
            intent.setClassName(packageName, clsName)
            intent.putExtra(Intent.EXTRA_STREAM, uri)
        }
        return intent
    }

    private fun buildTextIntent(text: String?, packageName: String, clzName: String): Intent {
        // The text follows a fixed first line; a null text is rendered as the word null by string
        // interpolation.
        val appNamePart = "Tap to download stickers\n$text"
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.setClassName(packageName, clzName)
        intent.putExtra(Intent.EXTRA_TEXT, appNamePart)
        return intent
    }

    fun findIntentAndShare(context: Context?, pkgName: String, file: File?, text: String?) {
        kotlin.runCatching {
            val ctx = context ?: AppContext.get()
            ctx.launchInScope(Dispatchers.IO) {
                // A null file selects the text path, and the same type string later picks which
                // builder runs.
                val type = if (file == null) "text/plain" else "image/*"
                val pm = ctx.packageManager

                // Lists activities that accept ACTION_SEND for this type and the default category.
                val resInfos =
                    pm.queryIntentActivities(Intent(Intent.ACTION_SEND).apply {
                        this.type = type
                    }, PackageManager.MATCH_DEFAULT_ONLY)
                // Only the first listed activity of the package is used, even when the package
                // offers several.
                resInfos.first { it.activityInfo.packageName == pkgName }?.let { resInfo ->
                    val intent =
                        if (type == "image/*") {
                            buildImageIntent(
                                resInfo.activityInfo.packageName,
                                resInfo.activityInfo.name,
                                file!!
                            )
                        } else {
                            buildTextIntent(
                                text,
                                resInfo.activityInfo.packageName,
                                resInfo.activityInfo.name
                            )
                        }
                    // starting an activity from an application context requires a new task
                    if (ctx is Application) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ctx.startActivity(intent)
                }
            }
        }.onFailure {
            // Only failures raised while resolving the context or starting the coroutine reach
            // this handler.
            Logger.e("ShareCommon", "findIntentAndShare", it)
        }
    }

    fun startImageShare(
        targetPkgName: String,
        imgFile: File,
        context: Context? = null
    ) {
        try {
            // GlobalScope keeps the work alive beyond any caller's lifecycle; the handler logs
            // anything thrown inside the coroutine, while the outer catch sees only failures from
            // launch itself.
            GlobalScope.launch(CoroutineExceptionHandler { _, e ->
                Logger.e("ShareCommon", "pkgName = $targetPkgName ", e)
            }) {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "image/"
                val pm = AppContext.get().packageManager
                val resInfoList = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                // Every listed activity of the target package is handled in turn, so the file is
                // re-encoded and an intent started once per match.
                resInfoList.forEach { resInfo ->
                    val packageName = resInfo.activityInfo.packageName
                    if (TextUtils.equals(packageName, targetPkgName)) {
                        val shareIntent = Intent(Intent.ACTION_SEND)
                        // getUriForFile needs this authority to match a FileProvider declared by
                        // the app and the file to lie under one of its configured paths.
                        val authority = AppContext.get().packageName + ".fileProvider"
                        FileInputStream(imgFile).use {
                            val bitmap = withWhiteBackground(BitmapFactory.decodeStream(it))
                            // the image file is overwritten with the white-background version
                            val outputStream = FileOutputStream(imgFile)
                            // The bitmap is fully decoded by now, so the same file can be
                            // rewritten as WEBP at quality 100 while the input stream is still
                            // open.
                            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, outputStream)
                            outputStream.close()
                            val photoUri =
                                FileProvider.getUriForFile(AppContext.get(), authority, imgFile)
                            // The MIME subtype comes from the extension reported by
                            // FileCopier.getExtension for the file path.
                            shareIntent.type = "image/${FileCopier.getExtension(imgFile.absolutePath)}"
                            shareIntent.putExtra(Intent.EXTRA_STREAM, photoUri)
                            shareIntent.setPackage(resInfo.activityInfo.packageName)
                            shareIntent.setClassName(
                                resInfo.activityInfo.packageName,
                                resInfo.activityInfo.name
                            )
                            // A caller's context is used as given; the application-context
                            // fallback needs a new task.
                            var ctx = context
                            if (ctx == null) {
                                ctx = AppContext.get()
                                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            ctx?.startActivity(shareIntent)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Logger.e("ShareCommon", "pkgName = $targetPkgName ", e)
        }
    }

    /**
     * Unlike startImageShare, the source file is left untouched; a white-background copy is shared
     * instead.
     */
    fun shareImageToPackage(targetPkgName: String, imgFile: File, clzName: String = "") {
        MainScope().launch {
            kotlin.runCatching {
                val uri = withContext(Dispatchers.IO) {
                    // Any failure here becomes null, and the following !! then throws into the
                    // outer runCatching, so nothing is started and nothing is logged.
                    runCatching {
                        // A random UUID name keeps repeated shares from colliding, and the
                        // source's extension is kept.
                        val tmpFile = File.createTempFile(UUID.randomUUID().toString(), ".${imgFile.extension}")
                        val withWhiteBackground = withWhiteBackground(BitmapFactory.decodeFile(imgFile.absolutePath))
                        val baos = ByteArrayOutputStream()

                        // The bitmap is encoded into memory by BitmapUtils.compress and then
                        // written to the temporary file in one step.
                        BitmapUtils.compress(withWhiteBackground, baos, 100f)
                        tmpFile.writeBytes(baos.toByteArray())
                        FileProvider.getUriForFile(
                            AppContext.get(),
                            AppContext.get().packageName + ".fileProvider",
                            tmpFile,
                        )
                    }.getOrNull()
                }!!

                val intent = Intent().apply {
                    action = Intent.ACTION_SEND
                    type = "image/*"
                    // With the default empty clzName, only the package is fixed and the system
                    // picks the activity; otherwise the named component is targeted.
                    if (clzName.isEmpty()) setPackage(targetPkgName)
                    else component = ComponentName(targetPkgName, clzName)
                    putExtra(Intent.EXTRA_STREAM, uri)
                    // The start happens from the application context, so the flag is always added.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }

                AppContext.get().startActivity(intent)
            }
        }
    }
}
