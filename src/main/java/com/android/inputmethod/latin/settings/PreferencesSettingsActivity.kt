/*
 * Hosts PreferencesSettingsFragment in an activity by inflating a layout and replacing its
 * fragment container with a new fragment.
 */
package com.android.inputmethod.latin.settings

import android.app.Activity
import android.os.Bundle

import com.android.inputmethod.latin.R

/**
 * Preference における広い意味での Settings を起動する activity です。
 */
class PreferencesSettingsActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_preferences_settings)

        // An exception while creating or committing the transaction is swallowed, so the activity
        // shows only its layout.
        kotlin.runCatching {
            val fragment = PreferencesSettingsFragment()
            val transaction = fragmentManager.beginTransaction()
            transaction.replace(R.id.fragment_container, fragment)
            transaction.commit()
        }
    }
}
