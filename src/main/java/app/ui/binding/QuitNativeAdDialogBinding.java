/*
 * Binds the quit dialog with a native ad slot: a FrameLayout root that holds the content
 * LinearLayout, two ad FrameLayouts, and cancel and quit frames. inflate builds
 * dialog_main_quit_native_ad and delegates to bind. bind resolves the five children by ID in order
 * and returns a binding only when all are found; otherwise it throws with the resource name of the
 * first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class QuitNativeAdDialogBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final LinearLayout actualContent;

  @NonNull
  public final FrameLayout adLayout;

  /**
   * adroot and adLayout are separate IDs and both must be present. bind looks up ad_layout before
   * adroot, so a missing ad_layout is reported first.
   */
  @NonNull
  public final FrameLayout adroot;

  @NonNull
  public final FrameLayout cancelButton;

  @NonNull
  public final FrameLayout quitButton;

  private QuitNativeAdDialogBinding(@NonNull FrameLayout root,
      @NonNull LinearLayout actualContent, @NonNull FrameLayout adLayout,
      @NonNull FrameLayout adroot, @NonNull FrameLayout cancelButton,
      @NonNull FrameLayout quitButton) {
    this.root = root;
    this.actualContent = actualContent;
    this.adLayout = adLayout;
    this.adroot = adroot;
    this.cancelButton = cancelButton;
    this.quitButton = quitButton;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static QuitNativeAdDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated unattached so that parent supplies layout params, and it is added to
    // parent below only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_main_quit_native_ad, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuitNativeAdDialogBinding bind(@NonNull View rootView) {
    int id;
    // A failed lookup breaks out with id still holding its ID. For example, if actual_content,
    // ad_layout and adroot are found but cancel_button is not, the message names cancel_button and
    // quit_button is never looked up.
    missingId: {
      id = R.id.actual_content;
      LinearLayout actualContent = ViewBindings.findChildViewById(rootView, id);
      if (actualContent == null) {
        break missingId;
      }

      id = R.id.ad_layout;
      FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
      if (adLayout == null) {
        break missingId;
      }

      id = R.id.adroot;
      FrameLayout adroot = ViewBindings.findChildViewById(rootView, id);
      if (adroot == null) {
        break missingId;
      }

      id = R.id.cancel_button;
      FrameLayout cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.quit_button;
      FrameLayout quitButton = ViewBindings.findChildViewById(rootView, id);
      if (quitButton == null) {
        break missingId;
      }

      // The cast requires the root to be a FrameLayout, the same type as the adLayout, adroot and
      // button fields.
      return new QuitNativeAdDialogBinding((FrameLayout) rootView, actualContent, adLayout, adroot,
          cancelButton, quitButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
