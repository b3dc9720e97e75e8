/*
 * Holds typed references to a layout with a FrameLayout root and seven required children, among
 * them a SimpleDraweeView and two containers. There is no inflate method, so callers inflate the
 * layout themselves and pass its root to bind. bind looks up each child and builds the instance
 * only when all are present.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

public final class ItemPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final TextView count;

  @NonNull
  public final ConstraintLayout dataContainer;

  @NonNull
  public final TextView dot;

  @NonNull
  public final FrameLayout emptyContainer;

  @NonNull
  public final TextView name;

  @NonNull
  public final SimpleDraweeView preview;

  @NonNull
  public final TextView title;

  private ItemPreviewBinding(@NonNull FrameLayout rootLayout, @NonNull TextView count,
      @NonNull ConstraintLayout dataContainer, @NonNull TextView dot,
      @NonNull FrameLayout emptyContainer, @NonNull TextView name,
      @NonNull SimpleDraweeView preview, @NonNull TextView title) {
    this.rootLayout = rootLayout;
    this.count = count;
    this.dataContainer = dataContainer;
    this.dot = dot;
    this.emptyContainer = emptyContainer;
    this.name = name;
    this.preview = preview;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    // Returns the root as the FrameLayout that bind cast it to.
    return rootLayout;
  }

  @NonNull
  public static ItemPreviewBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // Lookups run in alphabetical order of the ids, not layout order; when several children are
      // missing, only the first in this order is named.
      id = R.id.count;
      TextView count = ViewBindings.findChildViewById(rootView, id);
      if (count == null) {
        break missingId;
      }

      id = R.id.data_container;
      ConstraintLayout dataContainer = ViewBindings.findChildViewById(rootView, id);
      if (dataContainer == null) {
        break missingId;
      }

      id = R.id.dot;
      TextView dot = ViewBindings.findChildViewById(rootView, id);
      if (dot == null) {
        break missingId;
      }

      id = R.id.empty_container;
      FrameLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.preview;
      SimpleDraweeView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a FrameLayout, even if every child
      // was found.
      return new ItemPreviewBinding((FrameLayout) rootView, count, dataContainer, dot,
          emptyContainer, name, preview, title);
    }
    // id still holds the value set just before the failed lookup, e.g. the preview id when preview
    // came back null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
