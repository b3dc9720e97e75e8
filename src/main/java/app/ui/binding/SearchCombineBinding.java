/*
 * Gives typed access to the views of fragment_search_combine, a LinearLayout root holding a tab
 * strip, a pager and several ad-related views. inflate builds the view tree and hands its root to
 * bind. bind finds each of the six children by ID and, only if all are present, wraps them in a
 * new instance through the private constructor. getRoot returns the same root view that bind was
 * given.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;

/**
 * The binding class of the layout file fragment_search_combine.xml.
 */
public final class SearchCombineBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView adBadge;

  @NonNull
  public final FrameLayout adBottomContainer;

  @NonNull
  public final AVLoadingIndicatorView adLoading;

  @NonNull
  public final FrameLayout adView;

  @NonNull
  public final TabLayout tabLayout;

  @NonNull
  public final ViewPager viewPager;

  private SearchCombineBinding(@NonNull LinearLayout root, @NonNull ImageView adBadge,
      @NonNull FrameLayout adBottomContainer, @NonNull AVLoadingIndicatorView adLoading,
      @NonNull FrameLayout adView, @NonNull TabLayout tabLayout, @NonNull ViewPager viewPager) {
    this.root = root;
    this.adBadge = adBadge;
    this.adBottomContainer = adBottomContainer;
    this.adLoading = adLoading;
    this.adView = adView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static SearchCombineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets the inflater build layout params suited to it, while false keeps it from
    // attaching; attaching is done by hand below, so the same root reaches bind either way.
    View root = inflater.inflate(R.layout.fragment_search_combine, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent; with a null parent this call throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SearchCombineBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // The labeled block has one normal exit, the return at its end; each failed lookup breaks out
    // to the throw below with id left at the ID that failed. If tab_layout is missing, for
    // example, the four ad views are found first, the error names tab_layout, and view_pager is
    // never looked up.
    missingId: {
      id = R.id.ad_badge1;
      ImageView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      id = R.id.ad_bottom_container;
      FrameLayout adBottomContainer = ViewBindings.findChildViewById(rootView, id);
      if (adBottomContainer == null) {
        break missingId;
      }

      id = R.id.ad_loading1;
      AVLoadingIndicatorView adLoading = ViewBindings.findChildViewById(rootView, id);
      if (adLoading == null) {
        break missingId;
      }

      id = R.id.adView1;
      FrameLayout adView = ViewBindings.findChildViewById(rootView, id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.tab_layout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      return new SearchCombineBinding((LinearLayout) rootView, adBadge, adBottomContainer,
          adLoading, adView, tabLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
