/*
 * Shares image data that has a file to Twitter through ShareCommonUtils.findIntentAndShare,
 * passing the activity if still available and the specific link, else the default one.
 */
package share.target

import app.share5.CommonShareData
import sticker.share.ShareCommonUtils

class TwitterTarget : TwitterBaseTarget() {
    override fun share(shareData: CommonShareData) {
        shareData.shareImgData?.takeIf { it.isImage }?.file?.let { file ->
            ShareCommonUtils.findIntentAndShare(shareData.activityRef?.get(),
                    packageName,
                    file,
                    shareData.shareLink
                            ?: shareData.defaultShareLink)
        }
    }

}
