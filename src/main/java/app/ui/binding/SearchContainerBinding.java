/*
 * Wraps fragment_search_container, a LinearLayout root with a search bar (back icon, text input,
 * clear icon), an ad area and a content container. inflate produces the tree and delegates to
 * bind. bind resolves the six children by ID and builds an instance only when every one is
 * present; otherwise it throws a NullPointerException naming the missing ID. The fields are final
 * and set once, so a binding stays tied to the views it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * The binding class of the layout file fragment_search_container.xml.
 */
public final class SearchContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView adBadge;

  @NonNull
  public final FrameLayout adView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView searchBarBack;

  @NonNull
  public final EditText searchInput;

  @NonNull
  public final ImageView searchInputClear;

  private SearchContainerBinding(@NonNull LinearLayout root, @NonNull ImageView adBadge,
      @NonNull FrameLayout adView, @NonNull FrameLayout container,
      @NonNull ImageView searchBarBack, @NonNull EditText searchInput,
      @NonNull ImageView searchInputClear) {
    this.root = root;
    this.adBadge = adBadge;
    this.adView = adView;
    this.container = container;
    this.searchBarBack = searchBarBack;
    this.searchInput = searchInput;
    this.searchInputClear = searchInputClear;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used here only to derive layout params; passing false defers attaching until after
    // inflation, and the attach happens below when requested.
    View root = inflater.inflate(R.layout.fragment_search_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchContainerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Lookups go through ViewBindings.findChildViewById, which searches the children of rootView
    // and not rootView itself, so a root that carries one of these IDs would not satisfy the
    // lookup.
    missingId: {
      id = R.id.ad_badge;
      ImageView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = R.id.adView;
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.search_bar_back;
      ImageView searchBarBack = ViewBindings.findChildViewById(rootView, id);
      if (searchBarBack == null) {
        break missingId;
      }

      id = R.id.search_input;
      EditText searchInput = ViewBindings.findChildViewById(rootView, id);
      if (searchInput == null) {
        break missingId;
      }

      id = R.id.search_input_clear;
      ImageView searchInputClear = ViewBindings.findChildViewById(rootView, id);
      if (searchInputClear == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after all six lookups, so a root of another ViewGroup type
      // passes every lookup and then fails here with ClassCastException.
      return new SearchContainerBinding((LinearLayout) rootView, adBadge, adView, container,
          searchBarBack, searchInput, searchInputClear);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
