/*
 * Wraps a bare FrameLayout that has no child views to look up. bind only null-checks and casts the
 * given view, and getRoot hands it back unchanged.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import java.util.Objects;

public final class PlainFrameBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    private PlainFrameBinding(@NonNull FrameLayout root) {
        this.root = root;
    }

    @NonNull
    public static PlainFrameBinding bind(@NonNull View rootView) {
        // A null rootView fails fast with the message "rootView", and a view that is not a
        // FrameLayout throws ClassCastException.
        return new PlainFrameBinding((FrameLayout) Objects.requireNonNull(rootView, "rootView"));
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
