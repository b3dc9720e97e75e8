package com.android.inputmethod.latin.settings

import android.app.Activity
import android.os.Bundle
import com.android.inputmethod.latin.R

/**
 * The keyboard's settings page, opened from the app (extra "entry"); it shows the keyboard's
 * preferences.
 */
class SettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences_settings)
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, PreferencesSettingsFragment())
                .commit()
        }
    }
}
