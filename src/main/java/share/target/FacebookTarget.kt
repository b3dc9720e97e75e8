/*
 * Share target for the Facebook app: share needs activityRef to still yield an activity and needs
 * an image file, then hands the file to ShareCommonUtils for that package.
 */
package share.target

import android.app.Activity
import androidx.annotation.DrawableRes
import app.share5.CommonShareData
import com.wastickerkit.keyboard.R
import share.ShareTarget
import sticker.share.ShareCommonUtils

class FacebookTarget : ShareTarget {
    override val packageName = "com.facebook.katana"
    @DrawableRes
    override val iconRes = R.drawable.icon_brand_facebook
    override val shortName = "FaceBook"
    override val displayName = "Facebook"

    override fun share(shareData: CommonShareData) {
        // Returns without sharing once activityRef no longer yields an activity.
        val activity: Activity = shareData.activityRef?.get() ?: return
        shareData.shareImgData?.file?.let {
            ShareCommonUtils.shareImageToPackage(packageName, it)
        }
    }
}
