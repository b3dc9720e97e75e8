package mode;

import android.content.Context;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import db.AppContext;

/**
 * Keyboard mode: this app's own keyboard is enabled in the system settings, so packs are added to
 * it rather than to WhatsApp.
 */
public final class KeyboardMode {

    private KeyboardMode() {
    }

    public static boolean isActive() {
        try {
            Context context = AppContext.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return false;
            }
            for (InputMethodInfo info : imm.getEnabledInputMethodList()) {
                if (context.getPackageName().equals(info.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }
}
