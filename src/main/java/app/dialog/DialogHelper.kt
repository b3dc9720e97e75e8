package app.dialog

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.share2.ShareSheetFragment

/**
 * Dialogs shown from screens that hold no fragment manager of their own.
 */
object DialogHelper {

    /**
     * Shows the share sheet for link. onCancel runs when the user closes the sheet without
     * sharing. The flag and packId are not used by the sheet.
     */
    @JvmStatic
    fun showShareSheet(activity: Activity?, link: String?, flag: Boolean, packId: Long, onCancel: Runnable?) {
        val host = activity as? FragmentActivity ?: return
        if (host.isFinishing || host.isDestroyed || host.supportFragmentManager.isStateSaved) {
            return
        }
        val sheet = ShareSheetFragment()
        sheet.setShareLink(link)
        sheet.setOnCancelListener(onCancel)
        sheet.show(host.supportFragmentManager, "share_sheet")
    }
}
