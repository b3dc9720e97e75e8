/*
 * Share target for Messenger: only data flagged as an image with a file is sent, addressed to the
 * named share handler class in that package; links and non-image data produce nothing.
 */
package share.target

import androidx.annotation.DrawableRes
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import share.ShareTarget
import sticker.share.ShareCommonUtils

class MessengerTarget : ShareTarget {
    override val packageName: String = "com.facebook.orca"
    @DrawableRes
    override val iconRes: Int = R.drawable.icon_brand_messenger
    override val shortName: String = "FM"
    override val displayName = "Messenger"

    override fun share(shareData: CommonShareData) {
        shareData.shareImgData?.takeIf { it.isImage }?.file?.let {
            ShareCommonUtils.shareImageToPackage(packageName, it, "com.facebook.messenger.intents.ShareIntentHandler")
        }
    }
}
