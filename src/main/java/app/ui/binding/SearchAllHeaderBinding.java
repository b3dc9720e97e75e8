/*
 * Binds the search-results header: a FrameLayout root with a RelativeLayout, a TextView and a
 * RecyclerView. inflate creates header_search_all and passes it to bind. bind finds pack_more,
 * sticker_more and sticker_rv in that order and constructs the binding only when all three are
 * present; otherwise it throws with the resource name of the first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class SearchAllHeaderBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final RelativeLayout packMore;

  @NonNull
  public final TextView stickerMore;

  /**
   * Only the RecyclerView reference is held here; nothing in this class sets its adapter or layout
   * manager.
   */
  @NonNull
  public final RecyclerView stickerRv;

  private SearchAllHeaderBinding(@NonNull FrameLayout root, @NonNull RelativeLayout packMore,
      @NonNull TextView stickerMore, @NonNull RecyclerView stickerRv) {
    this.root = root;
    this.packMore = packMore;
    this.stickerMore = stickerMore;
    this.stickerRv = stickerRv;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchAllHeaderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches the view itself; attaching happens only through the explicit
    // addView when attachToParent is true, and then parent must not be null.
    View root = inflater.inflate(R.layout.header_search_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchAllHeaderBinding bind(@NonNull View rootView) {
    int id;
    // id tracks the lookup in progress, so if pack_more exists but sticker_more does not, the
    // exception names sticker_more and sticker_rv is skipped.
    missingId: {
      id = R.id.pack_more;
      RelativeLayout packMore = ViewBindings.findChildViewById(rootView, id);
      if (packMore == null) {
        break missingId;
      }

      id = R.id.sticker_more;
      TextView stickerMore = ViewBindings.findChildViewById(rootView, id);
      if (stickerMore == null) {
        break missingId;
      }

      id = R.id.sticker_rv;
      RecyclerView stickerRv = ViewBindings.findChildViewById(rootView, id);
      if (stickerRv == null) {
        break missingId;
      }

      // The cast requires the inflated root to be a FrameLayout.
      return new SearchAllHeaderBinding((FrameLayout) rootView, packMore, stickerMore, stickerRv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
