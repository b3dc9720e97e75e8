/*
 * Builds a sticker's menu sheet. newInstance stores four show flags in the arguments, and addRows
 * turns each flag into a row. The caller assigns the click listeners as properties after creation,
 * not through the arguments.
 */
package app.stickerlist

import android.os.Bundle
import com.wastickerkit.keyboard.R
import menu.MenuSheet

/**
 * Bottom-sheet menu of a sticker. The four flags of [newInstance] show the share, cancel, report
 * and block rows; a tapped row dismisses the sheet and runs its listener (cancel only dismisses).
 */
class StickerMenuDialog : MenuSheet() {
    var onShareListener: (() -> Unit)? = null
    var onReportListener: (() -> Unit)? = null
    var onBlockListener: (() -> Unit)? = null

    /**
     * Rows are added in the order share, report, block, cancel, which differs from the parameter
     * order of newInstance. An absent flag reads as false.
     */
    override fun Rows.addRows(args: Bundle) {
        row(R.string.share, args.getBoolean(ARG_SHARE)) { onShareListener?.invoke() }
        row(R.string.report, args.getBoolean(ARG_REPORT)) { onReportListener?.invoke() }
        row(R.string.block, args.getBoolean(ARG_BLOCK)) { onBlockListener?.invoke() }
        row(R.string.cancel, args.getBoolean(ARG_CANCEL)) {}
    }

    companion object {
        private const val ARG_SHARE = "share"
        private const val ARG_CANCEL = "cancel"
        private const val ARG_REPORT = "report"
        private const val ARG_BLOCK = "block"

        /**
         * Exposes the companion as a static field, so Java callers can write
         * StickerMenuDialog.FACTORY.newInstance(...).
         */
        @JvmField
        val FACTORY = Companion

        fun newInstance(share: Boolean, cancel: Boolean, report: Boolean, block: Boolean): StickerMenuDialog {
            val dialog = StickerMenuDialog()
            val args = Bundle()
            args.putBoolean(ARG_SHARE, share)
            args.putBoolean(ARG_CANCEL, cancel)
            args.putBoolean(ARG_REPORT, report)
            args.putBoolean(ARG_BLOCK, block)
            dialog.arguments = args
            return dialog
        }

        /**
         * Gives the same result as newInstance, under another name.
         */
        fun create(share: Boolean, cancel: Boolean, report: Boolean, block: Boolean): StickerMenuDialog =
            newInstance(share, cancel, report, block)
    }
}
