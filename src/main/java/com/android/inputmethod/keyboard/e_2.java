package com.android.inputmethod.keyboard;

/**
 * Extras of the intent with which the keyboard opens the app: c is the "portal" value, a the
 * extra holding the pack id to open (String) and b the extra holding the home tab to select (int).
 */
public final class e_2 {
    public static final String a = "extra_pack_id";
    public static final String b = "extra_tab";
    public static final String c = "keyboard";

    private e_2() {
    }
}
