/*
 * Builds the preference screen in code as three switches, one per app. The preference framework
 * does not persist them, so SwitchStore alone holds each value: it is read when the screen is
 * created and written back on each change.
 */
package com.android.inputmethod.latin.settings

import android.os.Bundle
import android.preference.PreferenceFragment
import android.preference.PreferenceScreen
import android.preference.SwitchPreference
import androidx.annotation.StringRes
import com.android.inputmethod.latin.R
import switches.SwitchKey
import switches.SwitchStore

/**
 * The keyboard's preferences: the sticker entry in WhatsApp, Messages and Telegram. The values live
 * in SwitchStore, the same store the keyboard tab's switches use.
 */
@Suppress("DEPRECATION")
class PreferencesSettingsFragment : PreferenceFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val screen = preferenceManager.createPreferenceScreen(activity)
        addSwitch(screen, SwitchKey.WA, R.string.switch_whatsapp)
        addSwitch(screen, SwitchKey.MSG, R.string.switch_messages)
        addSwitch(screen, SwitchKey.TG, R.string.switch_telegram)
        preferenceScreen = screen
    }

    private fun addSwitch(screen: PreferenceScreen, key: SwitchKey, @StringRes title: Int) {
        val preference = SwitchPreference(activity)
        preference.key = key.key
        // Not persistent, so the framework writes nothing to SharedPreferences under key.key. The
        // key only names the row.
        preference.isPersistent = false
        preference.setTitle(title)
        screen.addPreference(preference)
        preference.isChecked = SwitchStore.get(key)
        preference.setOnPreferenceChangeListener { _, value ->
            SwitchStore.set(key, value as Boolean)
            // Returning true lets the switch take the new state; false would leave it showing the
            // old one.
            true
        }
    }
}
