/*
 * A dialog fragment built from its own layout. onViewCreated fills the title and the optional
 * message from the arguments and wires both buttons. The confirm action comes separately through
 * setOnConfirmListener; a tap before any listener is set does nothing.
 */
package app.sticker.wa

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.wastickerkit.keyboard.R

/**
 * A confirm dialog (layout dialog_confirm) whose title comes from the "title" argument and, when
 * given, its message from "message". Cancel dismisses it; confirm calls the confirm listener.
 */
class ConfirmDialogFragment : DialogFragment() {
    private var onConfirm: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        onConfirm = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_confirm, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.requireViewById<TextView>(R.id.title).text = arguments?.getString("title")
        val message = arguments?.getString("message")
        val messageView = view.requireViewById<TextView>(R.id.message)
        messageView.text = message
        // A null or empty message hides its view with GONE, so it takes no space.
        messageView.visibility = if (message.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.requireViewById<View>(R.id.cancel).setOnClickListener { dismissAllowingStateLoss() }
        // Confirm does not dismiss the dialog itself; closing is left to the listener.
        view.requireViewById<View>(R.id.confirm).setOnClickListener { onConfirm?.invoke() }
    }
}
