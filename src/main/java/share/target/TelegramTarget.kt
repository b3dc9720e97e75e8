/*
 * Share target for Telegram: each call logs an image-share entry, even when nothing is sent, then
 * passes the image file, if present, to ShareCommonUtils.startImageShare for that package without
 * checking isImage.
 */
package share.target

import androidx.annotation.DrawableRes
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import logging.Logger
import share.ShareTarget
import sticker.share.ShareCommonUtils

class TelegramTarget : ShareTarget {
    override val packageName = "org.telegram.messenger"
    @DrawableRes
    override val iconRes = R.drawable.icon_brand_tele
    override val shortName = "TLG"
    override val displayName = "Telegram"

    override fun share(shareData: CommonShareData) {
        Logger.log("Telegram", "imgShare")
        shareData.shareImgData?.file?.let {
            ShareCommonUtils.startImageShare(packageName, it)
        }
    }
}
