/*
 * Wraps a LinearLayout root and its one required RecyclerView child. Only bind is offered, so the
 * root must already be inflated. bind either returns a binding holding both views or throws,
 * naming the recommend_list id, when that child is absent.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class RecommendListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recommendList;

  private RecommendListBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recommendList) {
    this.rootView = rootView;
    this.recommendList = recommendList;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendListBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.recommend_list;
      RecyclerView recommendList = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (recommendList == null) {
        break missingId;
      }

      // Reached only when the RecyclerView was found. The root must be a LinearLayout, or the cast
      // throws ClassCastException.
      return new RecommendListBinding((LinearLayout) rootView, recommendList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
