/*
 * Wraps a layout whose ConstraintLayout root holds one required SimpleDraweeView. bind finds that
 * child once, so callers can read it as a field instead of searching each time.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

public final class ImageItemBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final SimpleDraweeView image;

  private ImageItemBinding(@NonNull ConstraintLayout rootView, @NonNull SimpleDraweeView image) {
    this.root = rootView;
    this.image = image;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static ImageItemBinding bind(@NonNull View rootView) {
    int id = R.id.ima;
    SimpleDraweeView image = ViewBindings.findChildViewById(rootView, id);
    // No fallback exists: the message carries the full resource name, of the form package:id/ima,
    // rather than the bare integer.
    if (image == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // This throws ClassCastException if the root is not a ConstraintLayout.
    return new ImageItemBinding((ConstraintLayout) rootView, image);
  }

}
