package diversion

import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.Window
import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.config.ConfigLoader
import logging.Logger

/**
 * Dialogs that send the user to another place (an app page or a web link). A slot shows its image;
 * the link comes from the remote config value "diversion_link". Each link is shown once per
 * install; without a link nothing is shown.
 */
object DiversionManager {
    private const val TAG = "DiversionManager"
    private const val CONFIG_KEY = "diversion_link"
    private const val PREFS = "diversion"

    private val slots = HashMap<Int, Slot>()

    fun getSlot(@DrawableRes imageRes: Int): Slot = synchronized(slots) {
        slots.getOrPut(imageRes) { Slot(imageRes) }
    }

    class Slot internal constructor(@DrawableRes private val imageRes: Int) {

        /**
         * @return true when the dialog was shown, so the caller can skip its other dialogs.
         */
        fun showDialog(activity: Activity, listener: DiversionListener?): Boolean {
            if (activity.isFinishing) return false
            val link = try {
                ConfigLoader.getInstance().getStringConfig(CONFIG_KEY)
            } catch (e: Exception) {
                Logger.error(TAG, e)
                null
            }
            if (link.isNullOrBlank()) return false

            val prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            val shownKey = "shown_$link"
            if (prefs.getBoolean(shownKey, false)) return false
            prefs.edit().putBoolean(shownKey, true).apply()

            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val image = ImageView(activity).apply {
                setImageResource(imageRes)
                adjustViewBounds = true
                setOnClickListener {
                    dialog.dismiss()
                    if (listener?.onDiversionClick(link) != true) {
                        openLink(activity, link)
                    }
                }
            }
            dialog.setContentView(image)
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialog.setCanceledOnTouchOutside(true)
            dialog.show()
            listener?.onDiversionShow()
            return true
        }

        private fun openLink(activity: Activity, link: String) {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            } catch (e: ActivityNotFoundException) {
                Logger.error(TAG, e)
            }
        }
    }
}
