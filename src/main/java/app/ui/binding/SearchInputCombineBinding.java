/*
 * Binds fragment_search_input_combine, whose root is a NestedScrollView holding three FrameLayout
 * slots for artist, history and top-word content. The one-argument inflate forwards to the
 * three-argument form with no parent and no attaching. That form inflates the layout and passes
 * the root to bind, which finds the three slots and either builds the instance or throws.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * The binding class of the layout file fragment_search_input_combine.xml.
 */
public final class SearchInputCombineBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView root;

  @NonNull
  public final FrameLayout artistContainer;

  @NonNull
  public final FrameLayout historyContainer;

  @NonNull
  public final FrameLayout topWordsContainer;

  private SearchInputCombineBinding(@NonNull NestedScrollView root,
      @NonNull FrameLayout artistContainer, @NonNull FrameLayout historyContainer,
      @NonNull FrameLayout topWordsContainer) {
    this.root = root;
    this.artistContainer = artistContainer;
    this.historyContainer = historyContainer;
    this.topWordsContainer = topWordsContainer;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return root;
  }

  @NonNull
  public static SearchInputCombineBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has nothing to build layout params from, so the layout_
    // attributes on the root's XML are not applied until a later addView assigns params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SearchInputCombineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_search_input_combine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchInputCombineBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.container_artist;
      FrameLayout artistContainer = ViewBindings.findChildViewById(rootView, id);
      if (artistContainer == null) {
        break missingId;
      }

      id = R.id.container_history;
      FrameLayout historyContainer = ViewBindings.findChildViewById(rootView, id);
      if (historyContainer == null) {
        break missingId;
      }

      id = R.id.container_top_words;
      FrameLayout topWordsContainer = ViewBindings.findChildViewById(rootView, id);
      if (topWordsContainer == null) {
        break missingId;
      }

      // The cast to NestedScrollView is the last step, so a root of another type fails with
      // ClassCastException only after all three children were found.
      return new SearchInputCombineBinding((NestedScrollView) rootView, artistContainer,
          historyContainer, topWordsContainer);
    }
    // Runs only after a break; if container_history is missing, id equals R.id.container_history
    // and the message ends in id/container_history, since container_top_words is never looked up.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
