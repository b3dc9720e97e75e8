package menu

import android.os.Bundle
import com.wastickerkit.keyboard.R

/**
 * Bottom-sheet "more" menu of a pack. The four flags of [newInstance] show the report, block,
 * hide and cancel rows; a tapped row dismisses the sheet and runs its listener (cancel only
 * dismisses).
 */
class MoreMenuDialog : MenuSheet() {
    var onHideClick: (() -> Unit)? = null
    var onReportClick: (() -> Unit)? = null
    var onBlockClick: (() -> Unit)? = null

    override fun Rows.addRows(args: Bundle) {
        row(R.string.report, args.getBoolean(ARG_REPORT)) { onReportClick?.invoke() }
        row(R.string.block, args.getBoolean(ARG_BLOCK)) { onBlockClick?.invoke() }
        row(R.string.hide, args.getBoolean(ARG_HIDE)) { onHideClick?.invoke() }
        row(R.string.cancel, args.getBoolean(ARG_CANCEL)) {}
    }

    companion object {
        private const val ARG_REPORT = "report"
        private const val ARG_BLOCK = "block"
        private const val ARG_HIDE = "hide"
        private const val ARG_CANCEL = "cancel"

        fun newInstance(report: Boolean, block: Boolean, hide: Boolean, cancel: Boolean): MoreMenuDialog {
            val dialog = MoreMenuDialog()
            dialog.arguments = Bundle().apply {
                putBoolean(ARG_REPORT, report)
                putBoolean(ARG_BLOCK, block)
                putBoolean(ARG_HIDE, hide)
                putBoolean(ARG_CANCEL, cancel)
            }
            return dialog
        }
    }
}
