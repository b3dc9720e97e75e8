/*
 * Share target for KakaoTalk that works only when the device resolves a Kakao activity for
 * plain-text sends. The constructor looks that activity up once and stores a prepared intent, and
 * share returns at once when none was stored. Otherwise image data goes out through
 * ShareCommonUtils, and any other data falls back to a text message carrying the link. Lookup and
 * send failures are swallowed or logged rather than thrown.
 */
package share.target

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.text.TextUtils
import androidx.annotation.DrawableRes
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import db.AppContext
import java.io.File
import logging.Logger
import share.ShareTarget
import sticker.share.ShareCommonUtils

class KakaoTarget : ShareTarget {
    override val packageName = "com.kakao.talk"
    @DrawableRes
    override val iconRes: Int = R.drawable.icon_brand_kakao
    override val shortName = "KAKAO"
    override val displayName = "Kakao"

    /**
     * Stays null when the init lookup finds no matching activity or fails, which disables share
     * for this instance.
     */
    private var shareIntent: Intent? = null
    override fun share(shareData: CommonShareData) {
        val shareIntent = shareIntent ?: return
        val shareContext: Context? = shareData.activityRef?.get()
        // The specific link wins over the default; with both null and no image, nothing is sent.
        var shareLink: String? = shareData.shareLink ?: shareData.defaultShareLink
        val shareImgData = shareData.shareImgData
        // Only data flagged as an image goes out as a file, and image data without a file sends
        // nothing; non-image data, or no data at all, takes the text path.
        if (shareImgData?.isImage == true) {
            shareImgData.file?.let {
                shareImage(it, shareContext)
            }
        } else {
            shareLink?.let {
                shareText(it)
            }
        }
    }

    private fun shareImage(file: File, context: Context?) {
        Logger.log("KAKAO", "imgShare")
        ShareCommonUtils.startImageShare(packageName, file, context)
    }

    private fun shareText(link: String) {
        Logger.log("KAKAO", "textShare")

        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"
            // Every resolved plain-text activity in the Kakao package gets its own explicit
            // intent, so a package exposing two such activities starts both.
            val resInfo = AppContext.get().packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)
            for (resolveInfo in resInfo) {
                val activityInfo = resolveInfo.activityInfo
                if (TextUtils.equals(activityInfo.packageName, packageName)) {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    // Example: link L produces the text "Tap to download stickers", a newline,
                    // then L.
                    intent.putExtra(Intent.EXTRA_TEXT, "Tap to download stickers\n$link")
                    intent.setPackage(activityInfo.packageName)
                    intent.setClassName(activityInfo.packageName, activityInfo.name)
                    // Needed because the application context, not an activity, starts the intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    AppContext.get().startActivity(intent)
                }
            }
        } catch (e: Exception) {
            Logger.error("KAKAO", e)
        }
    }

    /**
     * Runs at construction, so the package query happens once per instance, and its result holds
     * until a new KakaoTarget is made.
     */
    init {
        try {
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.type = "text/plain"

            val resInfo = AppContext.get().packageManager.queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY)
            val info = resInfo.firstOrNull {
                it.activityInfo.packageName == packageName
            }

            if (info != null) {
                val activityInfo = info.activityInfo
                val shareIntent = Intent()
                shareIntent.action = Intent.ACTION_SEND
                shareIntent.type = "text/plain"
                shareIntent.putExtra(Intent.EXTRA_TITLE, "title")
                shareIntent.setPackage(activityInfo.packageName)
                shareIntent.setClassName(activityInfo.packageName, activityInfo.name)
                shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                this.shareIntent = shareIntent
            }
        } catch (ignored: Throwable) {
            // Kakao not installed or not resolvable: sharing stays disabled
        }
    }

}
