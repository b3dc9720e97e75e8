/*
 * Shows the keyboard setup screen and reacts to whether this input method is enabled and selected.
 * On every resume, updateGuideState checks the input method state and sets the hint text and the
 * action of the main button. Once the keyboard is enabled, it also shows the settings section with
 * the privacy, guidelines and preferences items and three per-app switches. Each switch starts
 * from its saved value in SwitchStore, and tapping it writes the new value back and logs it with
 * an On/Off parameter.
 */
package keyboard.setup

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.lifecycleScope
import events.EventBus
import events.EventMessage
import com.android.inputmethod.latin.settings.PreferencesSettingsActivity
import com.android.inputmethod.latin.utils.InputMethodUtils
import com.wastickerkit.keyboard.R
import switches.SwitchKey
import switches.SwitchStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import base.BaseFragment
import analytics.Analytics
import app.ui.binding.KeyboardLayoutBinding
import logging.Logger
import java.util.concurrent.atomic.AtomicBoolean

class KeyboardMainFragment : BaseFragment() {

    /**
     * Null until onCreateView runs, and every access uses ?., so view updates before that point do
     * nothing.
     */
    private var binding: KeyboardLayoutBinding? = null
    /**
     * Becomes true in onPause and in onStop, and nothing here clears it; other code reads it
     * through stoppedFlag.
     */
    private var stopped: AtomicBoolean = AtomicBoolean(false)

    val stoppedFlag: AtomicBoolean
        get() = stopped

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The inflated view is returned as the binding root, so the fragment's view and the
        // binding always refer to the same tree.
        val view = inflater.inflate(R.layout.fragment_keyboard_unlock, container, false)
        binding = KeyboardLayoutBinding.bind(view)
        return binding?.root
    }

    override fun onPause() {
        super.onPause()
        Logger.log("KeyboardMain", "onPause")
        stopped.set(true)
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from system settings or the input method picker
        // refreshes the screen.
        updateGuideState()
        Logger.log("KeyboardMain", "is keyboard added = ${isKeyboardAdded()} " +
                "is keyboard chosen = ${isKeyboardChosen()}")
    }

    override fun onStop() {
        super.onStop()
        Logger.log("KeyboardMain", "onStop")
        stopped.set(true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Logger.log("KeyboardMain", "onViewCreated")
    }

    private fun openInputMethodSettings() {
        val intent = Intent()
        // Opens the system list of input methods, where the user can enable this keyboard.
        intent.action = Settings.ACTION_INPUT_METHOD_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        startActivity(intent)
    }

    private val privacyUrl = "https://blog.appmaker.example/general/2019/03/10/Meme-and-sticker-privacy"
    private val communityGuidelinesUrl = "https://blog.appmaker.example/general/2020/06/10/Community-Guidelines"

    // true opens the community guidelines, false the privacy page.
    private fun openGuideLink(tos: Boolean) {
        // Any failure to start the activity, such as having no app that can view the URL, is
        // swallowed.
        try {
            val url = if (tos) communityGuidelinesUrl else privacyUrl
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(intent)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Returns a one-entry map, for example true gives portal=On and false gives portal=Off.
     */
    private fun buildPortalParams(portal: Boolean): HashMap<String, String> {
        val params = HashMap<String, String>()
        params["portal"] = if (portal) "On" else "Off"
        return params
    }

    /**
     * Listeners are rebound and switch states reloaded from SwitchStore on every call, so each
     * resume shows the stored values.
     */
    private fun setupViews(added: Boolean) {
        binding?.parentSettings?.visibility = if (added) View.VISIBLE else View.GONE

        binding?.itemPp?.setOnClickListener { onPrivacyLinkClick(it) }
        binding?.itemTos?.setOnClickListener { onGuidelinesLinkClick(it) }
        binding?.itemPreference?.setOnClickListener { onSettingsClick(it) }

        binding?.switcherWa?.isSelected = SwitchStore.get(SwitchKey.WA)
        binding?.switcherMsg?.isSelected = SwitchStore.get(SwitchKey.MSG)
        binding?.switcherTlg?.isSelected = SwitchStore.get(SwitchKey.TG)

        binding?.switcherWa?.setOnClickListener { toggleWaSwitch(it) }
        binding?.switcherMsg?.setOnClickListener { toggleMsgSwitch(it) }
        binding?.switcherTlg?.setOnClickListener { toggleTgSwitch(it) }
    }

    private fun onPrivacyLinkClick(view: View) {
        openGuideLink(false)
    }

    private fun onGuidelinesLinkClick(view: View) {
        openGuideLink(true)
    }

    private fun onSettingsClick(view: View) {
        startActivity(Intent(context, PreferencesSettingsActivity::class.java));
    }

    private fun toggleMsgSwitch(v: View) {
        // The new value is the inverse of the view's selected state: a selected switch is stored
        // as false, shown deselected, and logged with portal=Off.
        val b = !v.isSelected
        SwitchStore.set(SwitchKey.MSG, b)
        v.isSelected = b
        Analytics.logWithParams("Setting_FM_StickerEnter_Switch", buildPortalParams(b))
    }

    private fun toggleTgSwitch(v: View) {
        val b = !v.isSelected
        SwitchStore.set(SwitchKey.TG, b)
        v.isSelected = b
        Analytics.logWithParams("Setting_TLG_StickerEnter_Switch", buildPortalParams(b))
    }

    private fun toggleWaSwitch(v: View) {
        val b = !v.isSelected
        SwitchStore.set(SwitchKey.WA, b)
        v.isSelected = b
        Analytics.logWithParams("Setting_WA_StickerEnter_Switch", buildPortalParams(b))
    }

    private fun getInputMethodManager(): InputMethodManager? {
        val context = this.context ?: return null
        // Returns null when the fragment has no context or the service is not an
        // InputMethodManager.
        return context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
    }

    private fun isKeyboardAdded(): Boolean {
        return InputMethodUtils.isEnabled(context, getInputMethodManager())
    }

    private fun isKeyboardChosen(): Boolean {
        return InputMethodUtils.isSelected(context, getInputMethodManager())
    }

    private fun updateGuideState() {
        // Runs on the main dispatcher because it touches views, and the launch is tied to the
        // fragment's lifecycle scope.
        lifecycleScope.launch(Dispatchers.Main) {
            val addRes: Int
            val added = isKeyboardAdded()
            // Enabled and selected shows add_sticker, and this branch sets no button listener.
            if (added && isKeyboardChosen()) {
                addRes = R.string.add_sticker
                setupViews(true)
            } else if (isKeyboardAdded() && !isKeyboardChosen()) {
                addRes = R.string.switch_to_keyboard
                setupViews(true)
                binding?.add?.setOnClickListener {
                    getInputMethodManager()?.showInputMethodPicker()
                }
            } else {
                // Not enabled shows add_keyboard, and the button opens input method settings and
                // posts event 901 with an empty payload.
                addRes = R.string.add_keyboard
                setupViews(false)
                binding?.add?.setOnClickListener {
                    openInputMethodSettings()
                    EventBus.getDefault().post(EventMessage(901, ""))
                }
                binding?.step1?.visibility = View.VISIBLE
                // Logged whenever this branch runs, that is on resume, not when the button is
                // pressed.
                Analytics.logEvent("Keyboard_Enable_Click")
            }
            // step1 stays visible until the keyboard is enabled and then turns INVISIBLE, keeping
            // its space in the layout.
            binding?.step1?.visibility = if (isKeyboardAdded()) View.INVISIBLE else View.VISIBLE
            binding?.addTips?.setText(addRes)
        }
    }
}
