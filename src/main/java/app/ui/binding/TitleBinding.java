/*
 * Binds a title bar whose root is a FrameLayout containing one AppCompatTextView found under
 * R.id.title; bind performs that single lookup and either builds an instance or throws naming the
 * ID.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.media.R;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

public final class TitleBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final FrameLayout layout;

  @NonNull
  public final AppCompatTextView title;

  private TitleBinding(@NonNull FrameLayout root, @NonNull FrameLayout layout,
      @NonNull AppCompatTextView title) {
    this.root = root;
    this.layout = layout;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static TitleBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // layout is rootView itself, cast rather than looked up, so root and layout refer to the
      // same object; a root that is not a FrameLayout throws ClassCastException here, before title
      // is searched.
      FrameLayout layout = (FrameLayout) rootView;

      id = R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new TitleBinding((FrameLayout) rootView, layout, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
