/*
 * Builds the menu in code, with no layout file. onCreateView lets the subclass fill a Rows list
 * from its arguments, then turns each entry into a padded text row inside a vertical LinearLayout.
 * Rows appear in the order of the row calls. Rows whose shown flag is false never enter the list,
 * so they leave no gap.
 */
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
 * A bottom-sheet menu of text rows, one under the other; a tapped row dismisses the sheet and then
 * runs its action.
 */
abstract class MenuSheet : BottomSheetDialogFragment() {

    /** Adds the rows to show, in order, from the sheet's arguments. */
    protected abstract fun Rows.addRows(args: Bundle)

    class Rows {
        // Each entry pairs a string resource id with its action.
        internal val list = mutableListOf<Pair<Int, () -> Unit>>()

        fun row(text: Int, shown: Boolean, action: () -> Unit) {
            if (shown) list.add(text to action)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        // Missing arguments are read as an empty Bundle, where getBoolean returns false and
        // getString returns null.
        val rows = Rows().apply { addRows(arguments ?: Bundle()) }
        rows.list.forEach { (text, action) -> root.addView(row(text, action)) }
        return root
    }

    private fun row(text: Int, action: () -> Unit): TextView {
        val view = TextView(requireContext())
        // Converts 16dp to pixels, for example 48 px at density 3.0. toInt drops any fraction.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, resources.displayMetrics).toInt()
        view.setPadding(padding, padding, padding, padding)
        view.gravity = Gravity.CENTER_VERTICAL
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        view.setTextColor(ContextCompat.getColor(requireContext(), R.color.text_primary))
        view.setText(text)
        view.setOnClickListener {
            // dismissAllowingStateLoss does not throw if the host's state is already saved. The
            // action runs only after the dismiss has been requested.
            dismissAllowingStateLoss()
            action()
        }
        return view
    }
}
