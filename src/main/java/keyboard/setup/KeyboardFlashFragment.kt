/*
 * Guides the user through two steps, enabling this keyboard in system settings and then choosing
 * it as the current input method, and calls onCompleteCallback once both hold or the user skips.
 * updateGuideState reads both states on every resume and enables the matching step, logging a
 * success event when a button tag shows the user arrived there by clicking. Step 2 opens the
 * system picker and starts a 300 ms poll on an IO coroutine, which shares the loopStopped flag
 * with onPause and onStop, so pausing or stopping ends it. The skip link opens KeyboardSkipDialog
 * and, when that closes, retries whichever step is still enabled.
 */
package keyboard.setup

import analytics.Analytics
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import app.ui.binding.KeyboardFlashBinding
import base.BaseFragment
import com.android.inputmethod.latin.utils.InputMethodUtils
import com.wastickerkit.keyboard.R
import db.AppContext
import events.EventBus
import events.EventMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

class KeyboardFlashFragment : BaseFragment() {
    companion object {
        @JvmStatic
        fun needsKeyboardSetup(): Boolean {
            // Uses the context from AppContext, so it can be called without a fragment instance; a
            // null context also leaves the manager null.
            val context = AppContext.get()
            val inputManager = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
            val added = InputMethodUtils.isThisImeEnabled(context, inputManager)
            val chosen = InputMethodUtils.isThisImeCurrent(context, inputManager)
            // Example: enabled but not current gives !true || !false, which is true, so setup is
            // still needed.
            return !added || !chosen
        }
    }

    private var binding: KeyboardFlashBinding? = null
    /**
     * Looked up again on each read, so it is null whenever the fragment has no context.
     */
    private val inputMethodManager: InputMethodManager?
        get() = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    /**
     * Written by lifecycle callbacks on the main thread and read by the polling coroutine on an IO
     * thread, hence the atomic type; true means the poll should end.
     */
    val loopStopped = AtomicBoolean(false)

    /**
     * Cleared after its first call in both the completion path and the skip path, so each assigned
     * callback runs at most once.
     */
    var onCompleteCallback: (() -> Unit)? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = KeyboardFlashBinding.bind(
            inflater.inflate(
                R.layout.fragment_keyboard_flash,
                container,
                false
            )
        )
        return binding?.root
    }

    override fun onPause() {
        super.onPause()
        Logger.log("KeyboardFlash", "onPause")
        // Ends any running poll as soon as the fragment pauses; onStop repeats this.
        loopStopped.set(true)
    }

    override fun onResume() {
        super.onResume()
        // Recomputing on every resume picks up changes made on the settings page once this
        // fragment is shown again, and the first call sets the initial step layout.
        updateGuideState()
        Logger.log("KeyboardFlash", "is keyboard added = ${isKeyboardAdded()} is keyboard chosen = ${isKeyboardChosen()}")
    }

    override fun onStop() {
        super.onStop()
        Logger.log("KeyboardFlash", "onStop")
        loopStopped.set(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log("KeyboardFlash", "onViewCreated")
        bindClickListeners()
    }

    private fun showInputMethodPicker() {
        inputMethodManager?.showInputMethodPicker()
    }

    private fun onEnableClicked() {
        openInputMethodSettings()
        // The tag records that settings were opened from this button, so updateGuideState logs the
        // enable success only after a real click, then clears it.
        binding?.step1Button?.tag = "from_step1_click"
        // The skip link appears only after the user has tried step 1 once.
        binding?.skipText?.visibility = View.VISIBLE
        val addKeyboardBtnClickedEvent = EventMessage(901, "")
        EventBus.getInstance().post(addKeyboardBtnClickedEvent)
    }

    private fun onChooseClicked() {
        showInputMethodPicker()
        // The poll is what notices a choice made in the picker, by re-checking the current input
        // method.
        startLooperJob()
        binding?.step2Button?.tag = "from_step2_click"
        val addKeyboardBtnClickedEvent = EventMessage(901, "")
        EventBus.getInstance().post(addKeyboardBtnClickedEvent)
    }

    private fun updateGuideState() {
        // Launching on Main lets the poll call this from its IO coroutine while the view changes
        // still run on the main thread.
        lifecycleScope.launch(Dispatchers.Main) {
            when {
                // The fully done case is tested first, so the second branch only sees
                // enabled-but-not-current, and every state where the keyboard is not enabled falls
                // to else and re-opens step 1.
                isKeyboardAdded() && isKeyboardChosen() -> {
                    // Both buttons stop reacting to clicks but keep their enabled look.
                    binding?.step1Button?.isClickable = false
                    binding?.step2Button?.isClickable = false
                    onCompleteCallback?.invoke()
                    onCompleteCallback = null

                    if (binding?.step2Button?.tag == "from_step2_click") {
                        binding?.step2Button?.tag = null
                        Analytics.logEvent("Keyboard_Choice_Succ")
                    }
                }

                isKeyboardAdded() && !isKeyboardChosen() -> {
                    applyStepEnabled(1, false)
                    applyStepEnabled(2, true)

                    if (binding?.step1Button?.tag == "from_step1_click") {
                        binding?.step1Button?.tag = null
                        Analytics.logEvent("Keyboard_Enable_Succ")
                    }
                }

                else -> {
                    applyStepEnabled(1, true)
                    applyStepEnabled(2, false)
                }
            }
        }
    }

    /**
     * Toggles a whole step row (button, arrow, text and icon) together; step numbers other than 1
     * and 2 change nothing.
     */
    private fun applyStepEnabled(step: Int, enabled: Boolean) {
        when (step) {
            1 -> {
                binding?.step1Button?.isEnabled = enabled
                binding?.step1Arrow?.isEnabled = enabled
                binding?.step1Text?.isEnabled = enabled
                binding?.step1Icon?.isEnabled = enabled
            }

            2 -> {
                binding?.step2Button?.isEnabled = enabled
                binding?.step2Arrow?.isEnabled = enabled
                binding?.step2Text?.isEnabled = enabled
                binding?.step2Icon?.isEnabled = enabled
            }
        }
    }

    private fun bindClickListeners() {
        binding?.step1Button?.setOnClickListener {
            onEnableClicked()
            Analytics.logEvent("Keyboard_Enable_Click")
        }

        binding?.step2Button?.setOnClickListener {
            onChooseClicked()
            Analytics.logEvent("Keyboard_Choice_Click")
        }

        binding?.skipText?.setOnClickListener {
            Analytics.logEvent("Keyboard_Guide_Skip_Click")
            KeyboardSkipDialog.show(childFragmentManager).run {
                setOnSkipListener {
                    onCompleteCallback?.invoke()
                    onCompleteCallback = null
                }

                // Step 1 still enabled means the keyboard is not yet enabled, and that flag is
                // passed to the skip dialog.
                val enableMode = binding?.step1Button?.isEnabled == true
                setEnableMode(enableMode)

                setOnDismissListener {
                    // On close the current step is retried: settings again if step 1 is enabled,
                    // otherwise the picker after a 300 ms delay posted on the step 2 button.
                    if (binding?.step1Button?.isEnabled == true) {
                        onEnableClicked()
                    } else {
                        binding?.step2Button?.postDelayed({
                            onChooseClicked()
                        }, 300)
                    }
                }
            }
        }
    }

    private fun openInputMethodSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_INPUT_METHOD_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        startActivity(intent)
    }

    // Polls every 300 ms until the keyboard is chosen or the loop is stopped
    private fun startLooperJob() {
        loopStopped.set(false)
        lifecycleScope.launch(Dispatchers.IO) {
            // The flag was just cleared, so this returns early only if onPause or onStop ran
            // before the coroutine started.
            if (loopStopped.get()) return@launch
            delay(300)
            while (true) {
                // Example: the picker opens at 0 ms and checks run at 300, 600, 900 ms and so on;
                // if the keyboard becomes current at 700 ms, the 900 ms check updates the guide
                // and sets the flag.
                if (isKeyboardChosen()) {
                    updateGuideState()
                    loopStopped.set(true)
                }
                // Also exits when a lifecycle callback set the flag; otherwise polling continues
                // until lifecycleScope cancels the coroutine when the fragment is destroyed.
                if (loopStopped.get()) return@launch
                delay(300)
            }
        }
    }

    private fun isKeyboardAdded(): Boolean {
        return InputMethodUtils.isThisImeEnabled(context, inputMethodManager)
    }

    private fun isKeyboardChosen(): Boolean {
        return InputMethodUtils.isThisImeCurrent(context, inputMethodManager)
    }

}
