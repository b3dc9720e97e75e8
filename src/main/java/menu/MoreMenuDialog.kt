package menu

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
 * Bottom-sheet "more" menu of a pack. The four flags of [newInstance] show the report, block,
 * hide and cancel rows; a tapped row dismisses the sheet and runs its listener (cancel only
 * dismisses).
 */
class MoreMenuDialog : BottomSheetDialogFragment() {
    var onHideClick: (() -> Unit)? = null
    var onReportClick: (() -> Unit)? = null
    var onBlockClick: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        val args = arguments ?: Bundle()
        if (args.getBoolean(ARG_REPORT)) root.addView(row(R.string.report) { onReportClick?.invoke() })
        if (args.getBoolean(ARG_BLOCK)) root.addView(row(R.string.block) { onBlockClick?.invoke() })
        if (args.getBoolean(ARG_HIDE)) root.addView(row(R.string.hide) { onHideClick?.invoke() })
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
