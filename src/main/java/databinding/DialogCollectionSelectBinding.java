/*
 * Gives typed access to the five required views of dialog_collection_select under a LinearLayout
 * root. inflate builds the tree and passes it to bind, which searches btn_close, tv_title,
 * btn_complete, ll_container and btn_new in that order. It returns a binding only if each is
 * found; the first missing one stops the search and is named in the thrown exception.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * Binding of layout dialog_collection_select.
 */
public final class DialogCollectionSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView btnComplete;

  @NonNull
  public final LinearLayout llContainer;

  @NonNull
  public final TextView btnNew;

  /**
   * Private, so every NonNull field comes from a successful bind.
   */
  private DialogCollectionSelectBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnClose, @NonNull TextView tvTitle, @NonNull TextView btnComplete, @NonNull LinearLayout llContainer, @NonNull TextView btnNew) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.tvTitle = tvTitle;
    this.btnComplete = btnComplete;
    this.llContainer = llContainer;
    this.btnNew = btnNew;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCollectionSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCollectionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, and parent only shapes the layout params.
    // The addView below attaches when asked, which requires a non-null parent.
    View root = inflater.inflate(R.layout.dialog_collection_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCollectionSelectBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_close;
      // btn_close must be an ImageView. A view of another type under this id throws
      // ClassCastException here rather than the missing-view error.
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.tv_title;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.btn_complete;
      TextView btnComplete = ViewBindings.findChildViewById(rootView, id);
      if (btnComplete == null) {
        break missingId;
      }

      id = R.id.ll_container;
      LinearLayout llContainer = ViewBindings.findChildViewById(rootView, id);
      if (llContainer == null) {
        break missingId;
      }

      id = R.id.btn_new;
      TextView btnNew = ViewBindings.findChildViewById(rootView, id);
      if (btnNew == null) {
        break missingId;
      }

      // Casts the root to LinearLayout, so another root type throws ClassCastException even after
      // all lookups succeed.
      return new DialogCollectionSelectBinding((LinearLayout) rootView, btnClose, tvTitle, btnComplete, llContainer, btnNew);
    }
    // Only a break lands here, leaving id at the failed lookup. With btn_close and tv_title
    // present but btn_complete absent, the message names btn_complete.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
