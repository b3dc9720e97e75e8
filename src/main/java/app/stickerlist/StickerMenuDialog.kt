package app.stickerlist

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.wastickerkit.keyboard.R

/**
 * Bottom-sheet menu of a sticker. The four flags of [newInstance] show the share, cancel, report
 * and block rows; a tapped row dismisses the sheet and runs its listener (cancel only dismisses).
 */
class StickerMenuDialog : BottomSheetDialogFragment() {
    var onShareListener: (() -> Unit)? = null
    var onReportListener: (() -> Unit)? = null
    var onBlockListener: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        val args = arguments ?: Bundle()
        if (args.getBoolean(ARG_SHARE)) root.addView(row(R.string.share) { onShareListener?.invoke() })
        if (args.getBoolean(ARG_REPORT)) root.addView(row(R.string.report) { onReportListener?.invoke() })
        if (args.getBoolean(ARG_BLOCK)) root.addView(row(R.string.block) { onBlockListener?.invoke() })
        if (args.getBoolean(ARG_CANCEL)) root.addView(row(R.string.cancel) {})
        return root
    }

    private fun row(text: Int, action: () -> Unit): TextView {
        val view = TextView(requireContext())
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.gravity = Gravity.CENTER_VERTICAL
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
        view.setText(text)
        view.setOnClickListener {
            dismissAllowingStateLoss()
            action()
        }
        return view
    }

    companion object {
        private const val ARG_SHARE = "share"
        private const val ARG_CANCEL = "cancel"
        private const val ARG_REPORT = "report"
        private const val ARG_BLOCK = "block"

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

        fun create(share: Boolean, cancel: Boolean, report: Boolean, block: Boolean): StickerMenuDialog =
            newInstance(share, cancel, report, block)
    }
}
