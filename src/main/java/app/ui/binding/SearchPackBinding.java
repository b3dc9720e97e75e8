/*
 * Binds fragment_search_pack, a FrameLayout root holding a list, a swipe-to-refresh wrapper and an
 * empty-state layout. inflate creates the tree with the given parent's layout params and hands its
 * root to bind. bind finds the three views by ID and returns a new instance, or throws naming the
 * first one it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * The binding class of the layout file fragment_search_pack.xml.
 */
public final class SearchPackBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  /**
   * Found under the ID container_rv, which differs from the field name.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final LinearLayout emptyContainer;

  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  private SearchPackBinding(@NonNull FrameLayout root, @NonNull RecyclerView recyclerView,
      @NonNull LinearLayout emptyContainer, @NonNull SwipeRefreshLayout swipeContainer) {
    this.root = root;
    this.recyclerView = recyclerView;
    this.emptyContainer = emptyContainer;
    this.swipeContainer = swipeContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchPackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_pack, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchPackBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Each lookup searches the whole subtree below rootView's children, so the list is found
      // even when it sits inside the SwipeRefreshLayout rather than beside it.
      id = R.id.container_rv;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.empty_container;
      LinearLayout emptyContainer = ViewBindings.findChildViewById(rootView, id);
      if (emptyContainer == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      // The cast to FrameLayout runs only after all three lookups succeed; a root of another
      // ViewGroup type fails here with ClassCastException.
      return new SearchPackBinding((FrameLayout) rootView, recyclerView, emptyContainer,
          swipeContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
