/*
 * Opens system pages used to set up the keyboard and reports whether this input method is enabled.
 * Opening the input method settings always posts an event with code 90000 first, and both
 * launchers skip starting an activity when given a null context.
 */
package keyboard.setup

import android.content.Context
import android.content.Intent
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import com.android.inputmethod.latin.settings.SettingsActivity
import com.android.inputmethod.latin.utils.InputMethodUtils
import events.EventBus
import events.EventMessage

/**
 * Helper class to open the system input method settings page
 */
object InputMethodSettingsHelper {
    fun openInputMethodSettings(context: Context?) {
        val addKeyboardBtnClickedEvent = EventMessage(90000, "")
        EventBus.getInstance().post(addKeyboardBtnClickedEvent)

        val intent = Intent()
        intent.action = Settings.ACTION_INPUT_METHOD_SETTINGS
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        // With a null context the event above is still posted but no activity starts.
        context?.startActivity(intent)
    }

    fun isKeyboardEnabled(context: Context?): Boolean {
        // The manager is looked up from the same context, so a null context or a failed cast
        // passes null into InputMethodUtils.
        return InputMethodUtils.isThisImeEnabled(context, context?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager)
    }

    fun openAppSettings(context: Context?) {
        if (context != null) {
            val intent = Intent()
            intent.setClass(context, SettingsActivity::class.java)
            // Clear top finishes any activities above an existing settings screen in the task
            // instead of stacking another copy.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                    Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            intent.putExtra("entry", "app_icon")
            context.startActivity(intent)
        }
    }
}
