/*
 * A dialog fragment listing two share targets for a sticker link. newInstance packs the arguments
 * into a Bundle, and onCreateDialog reads them back when the dialog is built, passing the link to
 * ShareHelper for the picked target.
 */
package app.sticker.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.helpers.ShareHelper
import com.wastickerkit.keyboard.R

/**
 * Shares a sticker's link: to Facebook or to any app. "from" is the share link, "name" the
 * sticker's name shown as the title.
 */
class StickerShareDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // A missing link argument becomes an empty string rather than null before it reaches
        // ShareHelper.
        val link = requireArguments().getString(KEY_FROM).orEmpty()
        val targets = arrayOf(getString(R.string.share_to_facebook), getString(R.string.share_to_other))
        return AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString(KEY_NAME) ?: getString(R.string.share))
            .setItems(targets) { _, which ->
                if (which == 0) ShareHelper.sendFacebook(requireContext(), link)
                else ShareHelper.sendOther(requireContext(), link)
            }
            .create()
    }

    companion object {
        private const val KEY_FROM = "from"
        private const val KEY_NAME = "name"
        private const val KEY_STICKER = "sticker"

        @JvmStatic
        fun newInstance(from: String?, name: String?, sticker: String?) = StickerShareDialog().apply {
            arguments = Bundle().apply {
                putString(KEY_FROM, from)
                putString(KEY_NAME, name)
                putString(KEY_STICKER, sticker)
            }
        }
    }
}
