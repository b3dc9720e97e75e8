package share

import androidx.annotation.DrawableRes
import app.share5.CommonShareData
import app.sticker.PackInstallChecker
import db.AppContext

/** An app the share sheet can send to. */
interface ShareTarget {
    val packageName: String

    @get:DrawableRes
    val iconRes: Int

    val shortName: String

    val displayName: String

    /** True when the target app is installed. */
    val isEnabled: Boolean
        get() = packageName.isNotEmpty() && PackInstallChecker.isInstalled(AppContext.get(), packageName)

    fun share(shareData: CommonShareData) {
    }
}
