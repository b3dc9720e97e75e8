/*
 * Colours one activity's window status bar. Each setter stores its value and reapplies both, so
 * colour and visibility may be set in any order.
 */
package statusbar;

import android.app.Activity;
import android.graphics.Color;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

/** Colours the status bar of one activity; hiding the tint leaves the bar transparent. */
public class StatusBarTint {

    private final Window window;
    private int tintColor;
    private boolean visible = true;

    public StatusBarTint(Activity activity) {
        window = activity.getWindow();
        // setStatusBarColor has no visible effect while the translucent flag is set, or without
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        tintColor = window.getStatusBarColor();
    }

    public void setTintColor(@ColorRes int colorRes) {
        tintColor = ContextCompat.getColor(window.getContext(), colorRes);
        apply();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        apply();
    }

    private void apply() {
        window.setStatusBarColor(visible ? tintColor : Color.TRANSPARENT);
    }
}
