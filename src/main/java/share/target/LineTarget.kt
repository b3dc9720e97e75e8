/*
 * Share target for LINE. Image data goes to a named picker activity in the LINE package through
 * ShareCommonUtils. Otherwise the link is opened as a view intent on a web share URL.
 */
package share.target

import android.content.Intent
import android.net.Uri
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import db.AppContext
import java.io.File
import logging.Logger
import share.ShareTarget
import sticker.share.ShareCommonUtils

class LineTarget : ShareTarget {
    override val packageName = "jp.naver.line.android"
    override val iconRes = R.drawable.icon_brand_line
    override val shortName = "LINE"
    override val displayName = "Line"

    override fun share(shareData: CommonShareData) {
        val shareImgData = shareData.shareImgData
        // A non-image, or an image with no file, falls through to the link path.
        val imgFile = if (shareImgData?.isImage == true) shareImgData.file else null
        if (imgFile != null) {
            shareImage(imgFile)
            return
        }
        val shareLink = shareData.shareLink ?: shareData.defaultShareLink
        if (shareLink != null) {
            try {
                // The URL carries the prompt and the link in its text parameter; launch errors,
                // such as no app able to view it, are logged.
                val uri = Uri.parse("https://line.me/R/share?text=Tap to download stickers $shareLink")
                val intent2 = Intent(Intent.ACTION_VIEW, uri)
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                AppContext.get().startActivity(intent2)
            } catch (e: Exception) {
                Logger.error("Line", e)
            }
        }
    }

    private fun shareImage(file: File) {
        Logger.log("LINE", "imgShare")
        ShareCommonUtils.shareImageToPackage(packageName, file, "com.linecorp.line.share.common.view.FullPickerLaunchActivity")
    }

}
