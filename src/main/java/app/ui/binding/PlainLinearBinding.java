/*
 * Wraps a LinearLayout root with no required children. bind null-checks the view with
 * requireNonNull and then casts it, so a null argument throws NullPointerException and any other
 * layout type throws ClassCastException.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

/// LinearLayout-rooted counterpart of [PlainFrameBinding].
public final class PlainLinearBinding implements ViewBinding {
    @NonNull
    private final LinearLayout root;

    private PlainLinearBinding(@NonNull LinearLayout root) {
        this.root = root;
    }

    @NonNull
    public static PlainLinearBinding bind(@NonNull View rootView) {
        return new PlainLinearBinding((LinearLayout) Objects.requireNonNull(rootView, "rootView"));
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
