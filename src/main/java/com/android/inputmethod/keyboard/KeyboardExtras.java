package com.android.inputmethod.keyboard;

/**
 * Extras of the intent that opens the app from the keyboard and is handed on to the home screen.
 */
public final class KeyboardExtras {
    /** Value of the "portal" extra when the keyboard opened the app. */
    public static final String PORTAL = "keyboard";
    /** int: the home tab to show; 2 is the keyboard tab. */
    public static final String EXTRA_TAB = "keyboard_extra_tab";
    /** String: id of the pack to open. */
    public static final String EXTRA_PACK_ID = "keyboard_extra_pack_id";

    private KeyboardExtras() {
    }
}
