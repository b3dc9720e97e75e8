/*
 * WhatsApp share target with three routes. Image data is sent as a file to the package named by
 * StickerWhitelist, and image data without a file sends nothing. A link with a short id goes
 * through WhatsAppHelper's tracked share. Otherwise a non-blank default link is shared plainly.
 */
package share.target

import android.util.Pair
import androidx.annotation.DrawableRes
import app.helpers.StickerWhitelist
import app.helpers.WhatsAppHelper
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import db.AppContext
import share.ShareTarget
import sticker.share.ShareCommonUtils

class WhatsAppTarget : ShareTarget {
    override val packageName: String
        get() = StickerWhitelist.CONSUMER_WHATSAPP_PACKAGE_NAME
    @DrawableRes
    override val iconRes = R.drawable.icon_brand_wa
    override val shortName = "WA"
    override val displayName = "WhatsApp"

    override fun share(shareData: CommonShareData) {
        val shareImgData = shareData.shareImgData
        if (shareImgData?.isImage == true) {
            shareImgData.file?.let {
                ShareCommonUtils.shareImageToPackage(packageName, it)
            }
        } else {
            val shareLink = shareData.shareLink
            val bundleId = shareData.shortId
            // Tracking needs both values non-blank; for example link L with short id B passes L
            // and Pair("sticker", B) to the helper.
            if (!shareLink.isNullOrBlank() && !bundleId.isNullOrBlank()) {
                WhatsAppHelper.shareWhatsAppLinkWithTracking(AppContext.get(), shareLink,
                        Pair("sticker", bundleId))
            } else {
                // A blank or null default link sends nothing.
                shareData.defaultShareLink?.takeIf { it.isNotBlank() }?.let {
                    WhatsAppHelper.shareWhatsAppLink(AppContext.get(), it)
                }
            }
        }
    }


}
