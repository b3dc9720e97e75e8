package com.android.inputmethod.latin.utils

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodManager

/**
 * Answers from the system's input method state whether this app's keyboard is enabled (in the
 * enabled list of the InputMethodManager) and whether it is the current one (the secure setting
 * DEFAULT_INPUT_METHOD names an input method of this package).
 */
object InputMethodUtils {

    fun isThisImeEnabled(context: Context?, imm: InputMethodManager?): Boolean {
        if (context == null || imm == null) {
            return false
        }
        val packageName = context.packageName
        return imm.enabledInputMethodList.any { it.packageName == packageName }
    }

    fun isThisImeCurrent(context: Context?, imm: InputMethodManager?): Boolean {
        if (context == null) {
            return false
        }
        val current = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
            ?: return false
        return ComponentName.unflattenFromString(current)?.packageName == context.packageName
    }

    fun isEnabled(context: Context?, imm: InputMethodManager?): Boolean = isThisImeEnabled(context, imm)

    fun isSelected(context: Context?, imm: InputMethodManager?): Boolean = isThisImeCurrent(context, imm)

    fun isImeEnabled(context: Context?, imm: InputMethodManager?): Boolean = isThisImeEnabled(context, imm)

    fun isImeSelected(context: Context?, imm: InputMethodManager?): Boolean = isThisImeCurrent(context, imm)
}
