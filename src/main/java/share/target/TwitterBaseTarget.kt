/*
 * Open base that fixes the Twitter package, icon and names, so subclasses only define share.
 */
package share.target

import androidx.annotation.DrawableRes
import com.wastickerkit.keyboard.R
import share.ShareTarget

open class TwitterBaseTarget : ShareTarget {
    override val packageName = "com.twitter.android"
    @DrawableRes
    override val iconRes = R.drawable.icon_brand_twitter
    override val shortName = "TWT"
    override val displayName = "Twitter"
}
