/*
 * Share target for the Discord app: it sends only the image file in the share data to that
 * package, without checking isImage, and does nothing when there is no file; links are ignored.
 */
package share.target

import androidx.annotation.DrawableRes
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import share.ShareTarget
import sticker.share.ShareCommonUtils

class DiscordTarget : ShareTarget {
    override val packageName = "com.discord"
    @DrawableRes
    override val iconRes = R.drawable.icon_brand_discord
    override val shortName = "DSC"
    override val displayName: String
        get() = "Discord"

    override fun share(shareData: CommonShareData) {
        shareData.shareImgData?.file?.let { file ->
            ShareCommonUtils.shareImageToPackage(packageName, file)
        }
    }

}
