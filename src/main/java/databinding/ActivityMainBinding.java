/*
 * Holds typed references to the views of the activity_main layout, built once per inflation.
 * inflate creates the view tree and passes it to bind. bind looks up each required child by id in
 * a fixed order, then either returns a binding with all of them set or throws, naming the first
 * missing id. The root serves as both rootView and drawerLayout, and getRoot returns it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.widgets.MainPagerIndicator;
import com.google.android.material.appbar.AppBarLayout;
import com.wastickerkit.keyboard.R;

import titlebar.TitleBar;

/**
 * View references for activity_main. Every view is required; bind fails rather than leaving one
 * null.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The inflated root. bind casts it to DrawerLayout, so a layout whose root is another type
   * throws ClassCastException there.
   */
  @NonNull
  private final DrawerLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final CoordinatorLayout contentFrame;

  /**
   * Not looked up by id: the constructor sets it to the root itself, so it and getRoot refer to
   * the same DrawerLayout.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final MainPagerIndicator mainIndicator;

  @NonNull
  public final View makerBackground;

  @NonNull
  public final FrameLayout makerButton;

  @NonNull
  public final View newStickerDot;

  @NonNull
  public final FrameLayout searchBar;

  @NonNull
  public final TitleBar titleBar;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. It takes no drawer
   * argument because the root serves as the drawer.
   */
  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull FrameLayout contentContainer, @NonNull CoordinatorLayout contentFrame,
      @NonNull MainPagerIndicator mainIndicator, @NonNull View makerBackground,
      @NonNull FrameLayout makerButton, @NonNull View newStickerDot,
      @NonNull FrameLayout searchBar, @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.contentContainer = contentContainer;
    this.contentFrame = contentFrame;
    this.drawerLayout = rootView;
    this.mainIndicator = mainIndicator;
    this.makerBackground = makerBackground;
    this.makerButton = makerButton;
    this.newStickerDot = newStickerDot;
    this.searchBar = searchBar;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from one and is not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching, though parent still supplies the layout
    // params. The root is added below only when asked, and attachToParent true with a null parent
    // fails at addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // id is reassigned before each lookup, so the exception after the block names the first child
    // not found.
    missingId: {
      id = R.id.app_bar;
      // A view with this id but of another type throws ClassCastException at this assignment
      // instead of reaching the missing-id path.
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.content_frame;
      CoordinatorLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.main_indicator;
      MainPagerIndicator mainIndicator = ViewBindings.findChildViewById(rootView, id);
      if (mainIndicator == null) {
        break missingId;
      }

      id = R.id.maker_background;
      View makerBackground = ViewBindings.findChildViewById(rootView, id);
      if (makerBackground == null) {
        break missingId;
      }

      id = R.id.maker_button;
      FrameLayout makerButton = ViewBindings.findChildViewById(rootView, id);
      if (makerButton == null) {
        break missingId;
      }

      id = R.id.new_sticker_dot;
      View newStickerDot = ViewBindings.findChildViewById(rootView, id);
      if (newStickerDot == null) {
        break missingId;
      }

      id = R.id.search_bar;
      FrameLayout searchBar = ViewBindings.findChildViewById(rootView, id);
      if (searchBar == null) {
        break missingId;
      }

      id = R.id.title_bar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // Reached only when all nine lookups found a view.
      return new ActivityMainBinding((DrawerLayout) rootView, appBar, contentContainer,
          contentFrame, mainIndicator, makerBackground, makerButton, newStickerDot, searchBar,
          titleBar);
    }
    // Reached only by a break, so id is the first lookup that came back null. With app_bar present
    // but content_container missing, the message names content_container, and no later id is
    // searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
