/*
 * Dialog that asks the user to enable or switch to the keyboard, or to skip. isEnableMode picks
 * both the texts and the analytics event for the main button. Pressing it sets enableClicked, so
 * dismiss then calls the dismiss listener. Skip dismisses without that callback and then calls the
 * skip listener. The mode and listeners are plain fields: setupViews reads the mode only once, in
 * onViewCreated, so setEnableMode has to run before the view is created.
 */
package keyboard.setup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.wastickerkit.keyboard.R
import analytics.Analytics
import dialog.BaseDialogFragment
import app.ui.binding.KeyboardSkipDialogBinding

class KeyboardSkipDialog : BaseDialogFragment() {

    private val tag = "KeyboardSkip"

    private var binding: KeyboardSkipDialogBinding? = null
    private var onDismissListener: (() -> Unit)? = null
    private var onSkipListener: (() -> Unit)? = null

    /**
     * Defaults to enable mode, which shows the enable_stickeyboard_try subtitle and the enable
     * button text.
     */
    private var isEnableMode = true
    private var enableClicked = false

    companion object {
        /**
         * Returns the dialog so the caller can attach listeners and set the mode after showing it.
         */
        fun show(fragmentManager: FragmentManager): KeyboardSkipDialog {
            val dialog = KeyboardSkipDialog()
            dialog.show(fragmentManager, "KeyboardSkip")
            return dialog
        }
    }

    private fun setupViews() {
        binding?.enabled?.setOnClickListener { onEnableClick(it) }
        binding?.skip?.setOnClickListener { onSkipClick(it) }
        if (isEnableMode) {
            binding?.subtitle?.setText(R.string.enable_stickeyboard_try)
            binding?.enabled?.setText(R.string.enable)
        } else {
            binding?.subtitle?.setText(R.string.communicate_with_stickers)
            binding?.enabled?.setText(R.string.switch_tips)
        }
    }

    private fun onEnableClick(view: View) {
        enableClicked = true
        if (isEnableMode) {
            Analytics.logEvent("Guide_Skip_Dlg_Enable_Click")
        } else {
            Analytics.logEvent("Guide_Skip_Dlg_Switch_Click")
        }
        dismiss()
    }

    private fun onSkipClick(view: View) {
        Analytics.logEvent("Guide_Skip_Dlg_Skip_Click")
        // Dismiss comes first; enableClicked is still false here, so only the skip listener fires.
        dismiss()
        onSkipListener?.invoke()
    }

    // The dismiss callback only fires after the enable button was pressed.
    override fun dismiss() {
        if (enableClicked) {
            onDismissListener?.invoke()
        }
        // Allowing state loss keeps the dismiss from failing when it runs after the host's state
        // was saved.
        dismissAllowingStateLoss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KeyboardSkipDialogBinding.inflate(inflater, container, false)
        Analytics.logEvent("Guide_Skip_Dlg_Show")
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping the binding stops the dialog from holding destroyed views.
        binding = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    fun setOnDismissListener(onDismiss: (() -> Unit)?) {
        onDismissListener = onDismiss
    }

    fun setOnSkipListener(onSkip: (() -> Unit)?) {
        onSkipListener = onSkip
    }

    fun setEnableMode(isEnable: Boolean) {
        isEnableMode = isEnable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
