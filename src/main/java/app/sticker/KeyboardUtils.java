/*
 * Wraps InputMethodManager to hide the keyboard for a list of views and to show it for one view.
 * Each entry point has a short alias that forwards to it.
 */
package app.sticker;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    /**
     * Hides the keyboard for each view and takes its focus away.
     */
    public static void hideKeyboard(Context context, List<? extends View> views) {
        // A null context or list does nothing. Null entries in the list are skipped while the
        // others are still handled.
        if (context == null || views == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        for (View view : views) {
            if (view == null) {
                continue;
            }
            // Without an InputMethodManager, focus is still cleared from every view.
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
            view.clearFocus();
        }
    }

    public static void hide(Context context, List<? extends View> views) {
        hideKeyboard(context, views);
    }

    /**
     * Focuses the view and shows the keyboard for it.
     */
    public static void showKeyboard(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        // Focus is requested first because the input method shows for the focused view.
        // SHOW_IMPLICIT lets the system decline to show it.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(Context context, View view) {
        showKeyboard(context, view);
    }
}
