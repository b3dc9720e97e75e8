/*
 * Gives callers typed references to the views of the fragment_style_search_history layout. inflate
 * creates the layout and passes its root to bind. bind requires three children: a
 * WaterRippleImageView, a TextView and a RecyclerView. It throws for the first one absent. The
 * container field is not looked up; it is the root itself. So container and getRoot() always
 * return the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.waterripple.WaterRippleImageView;

public final class StyleSearchHistoryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final WaterRippleImageView del;

  @NonNull
  public final TextView history;

  @NonNull
  public final RecyclerView recyclerview;

  /**
   * Holds the same ConstraintLayout as rootView, because bind passes the root for both.
   */
  @NonNull
  public final ConstraintLayout container;

  private StyleSearchHistoryBinding(@NonNull ConstraintLayout rootView,
      @NonNull WaterRippleImageView del, @NonNull TextView history,
      @NonNull RecyclerView recyclerview, @NonNull ConstraintLayout container) {
    this.rootView = rootView;
    this.del = del;
    this.history = history;
    this.recyclerview = recyclerview;
    this.container = container;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSearchHistoryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so the parent only shapes the layout params. The explicit
    // addView runs only when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_style_search_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSearchHistoryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // id is set before each search. A null result leaves the block with id naming the absent
      // view for the message below.
      id = R.id.del;
      WaterRippleImageView del = (WaterRippleImageView) ViewBindings.findChildViewById(rootView, id);
      if (del == null) {
        break missingId;
      }

      id = R.id.history;
      TextView history = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (history == null) {
        break missingId;
      }

      id = R.id.recyclerview;
      RecyclerView recyclerview = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recyclerview == null) {
        break missingId;
      }

      // No lookup is done and no null check is needed: the root is reused as the container. If the
      // root is not a ConstraintLayout, this cast throws ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      return new StyleSearchHistoryBinding((ConstraintLayout) rootView, del, history, recyclerview,
          container);
    }
    // Reached only from a break. This turns the failed id into its full resource name for the
    // exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
