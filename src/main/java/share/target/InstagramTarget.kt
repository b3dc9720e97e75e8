/*
 * Share target for Instagram: the optional image file goes to ShareHelper.sendIns with a null
 * first argument, and any exception it throws is logged instead of reaching the caller.
 */
package share.target

import app.helpers.ShareHelper
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import logging.Logger
import share.ShareTarget

class InstagramTarget : ShareTarget {
    override val packageName = "com.instagram.android"
    override val iconRes: Int = R.drawable.icon_brand_ins
    override val shortName = "INS"
    override val displayName = "Instagram"

    override fun share(shareData: CommonShareData) {
        try {
            ShareHelper.sendIns(null, shareData.shareImgData?.file)
        } catch (e: Exception) {
            Logger.error("INS", e)
        }
    }

}
