/*
 * Builds Android share intents and starts them, each handing an optional file, a text or link, or
 * both to the resolving app. Every intent method turns the file into a content URI through the
 * authority "<package name>.fileProvider". It then sets the MIME type, extras and, where used, a
 * target package or component, and calls startActivity. A thrown error is caught inside the method
 * and passed to handleShareError, which shows feedback only when no app can take the intent. The
 * sticker method instead builds share content for the Facebook SDK and passes it to ShareLauncher
 * with a fragment.
 */
package app.share2

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.facebook.FacebookSdk
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.lorverix.dev.sharekit.R
import sharedialog.ShareLauncher
import java.io.File

object ShareIntents {

    // Tells the user when no installed app can handle the share intent.
    private fun handleShareError(context: Context, e: Throwable) {
        // Only ActivityNotFoundException produces a toast; every other throwable passes through
        // this method with no effect.
        when (e) {
            is ActivityNotFoundException -> {
                // Wrapping the toast keeps an error raised while showing it from escaping the
                // caller's catch block.
                runCatching {
                    Toast.makeText(
                        context,
                        context.resources.getString(R.string.share_app_not_found),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    /**
     * No package is set, so the system resolves any app that accepts ACTION_SEND. With a file and
     * text, the type stays image/png and the text rides along as EXTRA_TEXT. With text only, the
     * type becomes text/plain. With neither, the intent carries no type and no extras.
     */
    fun shareGeneric(context: Context, file: File?, text: String?) {
        try {
            val intent = Intent(Intent.ACTION_SEND)

            file?.let {
                // getUriForFile throws IllegalArgumentException for a file outside the provider's
                // configured paths. That error is logged below but produces no toast.
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    it
                )
                // The type is fixed to image/png whatever the file's extension is, unlike the
                // Instagram and Messenger methods, which take it from the path.
                intent.type = "image/png"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                // Without this grant the receiving app could not open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            text?.let {
                intent.putExtra(Intent.EXTRA_TEXT, it)
                // Checking the file first keeps the text from overwriting the image type when both
                // are given.
                if (file == null) {
                    intent.type = "text/plain"
                }
            }
            // Starting an activity from a non-Activity context, such as the application context,
            // requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.e("ShareKit", "sendImgWA: ", e)
            handleShareError(context, e)
        }
    }

    /**
     * Follows the same file-then-text flow as shareGeneric, but the link is always attached and
     * the intent is pinned to one package. If that package is not installed, startActivity throws
     * ActivityNotFoundException, which leads to the toast.
     */
    fun shareToDiscord(context: Context, file: File?, link: String) {
        Log.d("ShareKit", "sendImgWA: $link")
        try {
            val intent = Intent(Intent.ACTION_SEND)

            file?.let {
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    it
                )
                intent.type = "image/png"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            // Setting the package limits resolution to that single app; the intent's other fields
            // stay as in the generic case.
            intent.`package` = "com.discord"
            intent.putExtra(Intent.EXTRA_TEXT, link)
            if (file == null) {
                intent.type = "text/plain"
            }

            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.e("ShareKit", "sendImgWA: ", e)
            handleShareError(context, e)
        }
    }

    /**
     * Identical in shape to shareToDiscord; only the target package differs.
     */
    fun shareToKakao(context: Context, file: File?, link: String) {
        Log.d("ShareKit", "sendImgKakao: $link")
        try {
            val intent = Intent(Intent.ACTION_SEND)

            file?.let {
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    it
                )
                intent.type = "image/png"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            intent.`package` = "com.kakao.talk"
            intent.putExtra(Intent.EXTRA_TEXT, link)
            if (file == null) {
                intent.type = "text/plain"
            }

            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.e("ShareKit", "sendImgWA: ", e)
            handleShareError(context, e)
        }
    }

    /**
     * Identical in shape to shareToDiscord; only the target package differs.
     */
    fun shareToLine(context: Context, file: File?, link: String) {
        Log.d("ShareKit", "sendImgWA: $link")
        try {
            val intent = Intent(Intent.ACTION_SEND)

            file?.let {
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    it
                )
                intent.type = "image/png"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }

            intent.`package` = "jp.naver.line.android"
            intent.putExtra(Intent.EXTRA_TEXT, link)
            if (file == null) {
                intent.type = "text/plain"
            }

            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.e("ShareKit", "sendImgWA: ", e)
            handleShareError(context, e)
        }
    }

    /**
     * Identical in shape to shareToDiscord; only the target package differs.
     */
    fun shareToTwitter(context: Context, file: File?, link: String) {
        Log.d("ShareKit", "sendImgWA: $link")
        try {
            val intent = Intent(Intent.ACTION_SEND)

            file?.let {
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    it
                )
                intent.type = "image/png"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent.`package` = "com.twitter.android"
            intent.putExtra(Intent.EXTRA_TEXT, link)

            if (file == null) {
                intent.type = "text/plain"
            }
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.e("ShareKit", "sendImgWA: ", e)
            handleShareError(context, e)
        }
    }

    /**
     * Identical in shape to shareToDiscord; only the target package differs.
     */
    fun shareToWhatsApp(context: Context, file: File?, link: String) {
        Log.d("ShareKit", "sendImgWA: $link")
        try {
            val intent = Intent(Intent.ACTION_SEND)

            file?.let {
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    it
                )
                intent.type = "image/png"
                intent.putExtra(Intent.EXTRA_STREAM, uri)
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            intent.`package` = "com.whatsapp"
            intent.putExtra(Intent.EXTRA_TEXT, link)

            if (file == null) {
                intent.type = "text/plain"
            }
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Throwable) {
            Log.e("ShareKit", "sendImgWA: ", e)
            handleShareError(context, e)
        }
    }

    /**
     * With a file, an explicit component names the handler activity, so the package is set only on
     * the text-only path. Text that is null or blank is dropped, so with no file and blank text
     * the intent has neither type nor target.
     */
    fun shareToInstagram(context: Context, file: File?, text: String?) {
        try {
            Log.d("ShareKit", "sendIns: ")
            val intent = Intent(Intent.ACTION_SEND)
            file?.let {
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    it
                )
                intent.component = ComponentName
                    .unflattenFromString("com.instagram.android/com.instagram.share.handleractivity.ShareHandlerActivity")
                // The MIME subtype is whatever follows the last dot of the path, so
                // "/cache/share.jpg" gives "image/jpg".
                intent.type = "image/" + it.absolutePath.split(".").last()
                intent.putExtra(Intent.EXTRA_STREAM, uri)
            }
            text?.let {
                if (it.isNotBlank()) {
                    intent.putExtra(Intent.EXTRA_TEXT, it)
                    if (file == null) {
                        intent.`package` = "com.instagram.android"
                        intent.type = "text/plain"
                    }
                }
            }

            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ShareKit", "sendImgIns: ", e)
            handleShareError(context, e)
        }
    }

    /**
     * Requires an Activity, so no NEW_TASK flag is added. A null file returns at once and shows
     * nothing.
     */
    fun shareToInstagramStory(context: Activity, file: File?, shareLink: String) {
        file ?: return
        runCatching {
            val uri = FileProvider.getUriForFile(
                context,
                context.applicationContext.packageName + ".fileProvider",
                file
            )
            // The image goes in as the intent's data URI typed by file extension, and the link as
            // the "content_url" extra, not EXTRA_TEXT.
            val intent = Intent("com.instagram.share.ADD_TO_STORY").apply {
                setPackage("com.instagram.android")
                putExtra("content_url", shareLink)
                setDataAndType(uri, "image/" + file.absolutePath.split(".").last())
                // This assignment replaces all flags, leaving only the read grant.
                flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
            }
            // A failure here goes straight to handleShareError without being logged.
            context.startActivity(intent)
        }.onFailure { handleShareError(context, it) }
    }

    /**
     * The package is set after the extras, on every path. The intent is therefore pinned to that
     * app even when neither file nor non-blank text was added.
     */
    fun shareToMessenger(context: Context, file: File?, text: String?) {
        try {
            Log.d("ShareKit", "sendMessenger: ")
            val intent = Intent(Intent.ACTION_SEND)
            file?.let {
                val uri = FileProvider.getUriForFile(
                    context,
                    context.packageName + ".fileProvider",
                    it
                )
                // Same extension rule as in shareToInstagram: "sticker.webp" gives "image/webp".
                // No read-URI grant flag is added.
                intent.type = "image/" + it.absolutePath.split(".").last()
                intent.putExtra(Intent.EXTRA_STREAM, uri)
            }

            text?.let {
                if (it.isNotBlank()) {
                    intent.putExtra(Intent.EXTRA_TEXT, it)
                    if (file == null) {
                        intent.type = "text/plain"
                    }
                }
            }
            intent.`package` = "com.facebook.orca"

            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ShareKit", "sendMessenger: ", e)
            handleShareError(context, e)
        }
    }

    /**
     * A non-null bitmap becomes a photo share whose caption carries the url after a fixed prompt
     * line. A null bitmap falls back to a link share of the parsed url.
     */
    fun shareStickerToFacebook(fragment: Fragment, bitmap: Bitmap?, url: String) {
        Log.d("ShareKit", "sendStickerFb: ")
        // On failure the error reaches handleShareError only if the fragment still has a context;
        // a detached fragment drops it.
        runCatching {
            // The SDK is initialized on demand with the application context before any content is
            // built, so a first call needs no earlier setup. requireActivity throws if the
            // fragment is detached, and that error is captured by runCatching.
            if (!FacebookSdk.isInitialized()) {
                FacebookSdk.sdkInitialize(fragment.requireActivity().applicationContext)
            }

            val shareContent = bitmap?.let { bm ->
                SharePhotoContent.Builder()
                    .addPhoto(
                        SharePhoto.Builder()
                            .setBitmap(bm)
                            .setCaption("Tap to download sticker\n$url")
                            .build()
                    )
                    .build()
            } ?: ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build()

            // The finished content and the fragment are handed to ShareLauncher; any exception it
            // throws lands in the failure branch.
            ShareLauncher.show(fragment, shareContent)
        }.fold(
            onSuccess = {},
            onFailure = { e -> fragment.context?.let { handleShareError(it, e) } }
        )
    }
}
