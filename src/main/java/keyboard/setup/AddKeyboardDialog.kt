/*
 * Shows a dialog that the user cannot cancel, asking them to add the keyboard, and logs analytics
 * when it appears and for each button. The companion show creates the dialog and shows it under
 * its own tag. onCreateView inflates the binding and logs the display, onViewCreated wires the
 * buttons, and onDestroyView clears the binding. The add button hands off to
 * InputMethodSettingsHelper, posts an event and closes the dialog, while the close button only
 * logs and closes.
 */
package keyboard.setup

import analytics.Analytics
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.ui.binding.KeyboardMainDialogBinding
import dialog.BaseDialogFragment
import events.EventBus
import events.EventMessage

class AddKeyboardDialog : BaseDialogFragment() {
    companion object {
        fun show(fragmentManager: FragmentManager): AddKeyboardDialog {
            val dialog = AddKeyboardDialog()
            dialog.show(fragmentManager, dialog.dialogTag)
            return dialog
        }
    }

    private val dialogTag: String = "KeyboardMain"
    private var binding: KeyboardMainDialogBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With cancelable off, back presses and outside touches do not close the dialog, so only
        // the two buttons dismiss it.
        isCancelable = false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KeyboardMainDialogBinding.inflate(inflater, container, false)
        // keyboard main dialog show analysis
        Analytics.logEvent("Guide_AddKeyboard_Dlg_Show")

        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding here keeps the dialog from holding views after they are destroyed;
        // the listeners reach it only through safe calls.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindClickListeners()
    }

    override fun dismiss() {
        // Routing every dismiss through the state-loss variant avoids the exception a plain
        // dismiss throws once the host has saved its state.
        dismissAllowingStateLoss()
    }

    private fun bindClickListeners() {
        // Add/Enable button - open system input method settings page
        binding?.add?.setOnClickListener {
            // keyboard main dialog add button clicked analysis
            Analytics.logEvent("Guide_AddKeyboard_Dlg_Add_Click")
            // The helper posts its own event (code 90000) before starting settings, so listeners
            // receive that one before the 901 event posted below.
            InputMethodSettingsHelper.openInputMethodSettings(context)
            val addKeyboardBtnClickedEvent = EventMessage(901, "")
            EventBus.getInstance().post(addKeyboardBtnClickedEvent)
            dismissAllowingStateLoss()
        }

        // Close button
        binding?.closeBtn?.setOnClickListener {
            // keyboard main dialog close button clicked analysis
            Analytics.logEvent("Guide_AddKeyboard_Dlg_Close")
            dismissAllowingStateLoss()
        }
    }
}
