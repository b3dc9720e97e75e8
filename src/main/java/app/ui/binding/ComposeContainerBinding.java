/*
 * Binds a FrameLayout root that holds a single ComposeView found by ID through bind. getRoot
 * returns the cast root, and composeView gives direct access to the Compose host view.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class ComposeContainerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout root;

    @NonNull
    public final ComposeView composeView;

    private ComposeContainerBinding(@NonNull FrameLayout root, @NonNull ComposeView composeView) {
        this.root = root;
        this.composeView = composeView;
    }

    @NonNull
    public static ComposeContainerBinding bind(@NonNull View rootView) {
        // Only one child is required, so no labeled block is needed. A null result goes straight
        // to the exception, which names the compose_view resource.
        ComposeView composeView = ViewBindings.findChildViewById(rootView, R.id.compose_view);
        if (composeView == null) {
            String missing = rootView.getResources().getResourceName(R.id.compose_view);
            throw new NullPointerException("Missing required view with ID: ".concat(missing));
        }
        return new ComposeContainerBinding((FrameLayout) rootView, composeView);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return root;
    }
}
