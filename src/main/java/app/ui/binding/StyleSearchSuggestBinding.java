/*
 * Gives callers typed, final references to the views of the fragment_style_search_suggest layout:
 * a LinearLayout root holding a TabLayout and a ViewPager. inflate creates the layout and passes
 * its root to bind. bind returns an instance only when both children are found. Otherwise it
 * throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.wastickerkit.keyboard.R;

public final class StyleSearchSuggestBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TabLayout tabLayout;

  /**
   * Found under the id viewpager, even though the field is named viewPager.
   */
  @NonNull
  public final ViewPager viewPager;

  private StyleSearchSuggestBinding(@NonNull LinearLayout rootView, @NonNull TabLayout tabLayout,
      @NonNull ViewPager viewPager) {
    this.rootView = rootView;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StyleSearchSuggestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params at this point. Adding to it happens in the next step,
    // and only on request.
    View root = inflater.inflate(R.layout.fragment_style_search_suggest, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StyleSearchSuggestBinding bind(@NonNull View rootView) {
    int id;
    // Each search records its id first. When the TabLayout is missing, the message names
    // tab_layout; when only the ViewPager is missing, it names viewpager.
    missingId: {
      id = R.id.tab_layout;
      TabLayout tabLayout = (TabLayout) ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.viewpager;
      ViewPager viewPager = (ViewPager) ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Built only after both lookups succeed. The root must be a LinearLayout, or the cast throws
      // ClassCastException.
      return new StyleSearchSuggestBinding((LinearLayout) rootView, tabLayout, viewPager);
    }
    // getResourceName maps the failed id to its full name so the exception identifies the view. It
    // throws instead if the id is unknown.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
