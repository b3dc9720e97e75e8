/*
 * Binds the related-pack header, a FrameLayout that holds one title TextView. inflate builds
 * header_hd_pack_related and delegates to bind, which finds the title by ID and throws if it is
 * absent. Either entry point therefore yields a fully populated binding or no binding at all.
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

public final class HdPackRelatedHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final TextView recommendTitle;

  private HdPackRelatedHeaderBinding(@NonNull FrameLayout root,
      @NonNull TextView recommendTitle) {
    this.root = root;
    this.recommendTitle = recommendTitle;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static HdPackRelatedHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view while still letting parent supply
    // layout params. When attachToParent is true, the view is added explicitly on the next line,
    // so parent must then be non-null.
    View root = inflater.inflate(R.layout.header_hd_pack_related, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HdPackRelatedHeaderBinding bind(@NonNull View rootView) {
    TextView recommendTitle = ViewBindings.findChildViewById(rootView, R.id.recommend_title);
    if (recommendTitle == null) {
      String missingId = rootView.getResources().getResourceName(R.id.recommend_title);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the inflated root to be a FrameLayout.
    return new HdPackRelatedHeaderBinding((FrameLayout) rootView, recommendTitle);
  }
}
