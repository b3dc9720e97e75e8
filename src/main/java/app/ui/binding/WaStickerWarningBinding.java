/*
 * Binds the dialog_wa_sticker_warning layout, exposing its FrameLayout root, a FrameLayout stored
 * as closeButton and a TextView message. inflate builds the tree from that layout and calls bind,
 * which finds both children or throws, naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class WaStickerWarningBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  /**
   * Looked up under the close_btn id rather than one matching the field name, and typed
   * FrameLayout rather than a button class.
   */
  @NonNull
  public final FrameLayout closeButton;

  @NonNull
  public final TextView message;

  private WaStickerWarningBinding(@NonNull FrameLayout rootLayout,
      @NonNull FrameLayout closeButton, @NonNull TextView message) {
    this.rootLayout = rootLayout;
    this.closeButton = closeButton;
    this.message = message;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static WaStickerWarningBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null; the root is added before bind, so a
    // failed bind leaves it attached.
    View root = inflater.inflate(R.layout.dialog_wa_sticker_warning, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaStickerWarningBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.close_btn;
      FrameLayout closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = com.applovin.sdk.R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a FrameLayout.
      return new WaStickerWarningBinding((FrameLayout) rootView, closeButton, message);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
