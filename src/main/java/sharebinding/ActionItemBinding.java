/*
 * Binds the five child views of the action_item layout. inflate inflates the layout, adds it to
 * the parent only on request, and passes the root to bind. bind looks up each child by id and
 * wraps the found views together with the root. If any child is missing, no binding is built and a
 * NullPointerException names that id.
 */
package sharebinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * Binding of layout action_item.
 */
public final class ActionItemBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView footerIcon;

  @NonNull
  public final View footerExtra;

  @NonNull
  public final TextView title;

  @NonNull
  public final ImageView adBadge;

  /**
   * Only bind calls this, and only after every lookup succeeded, so every public field is
   * non-null.
   */
  private ActionItemBinding(@NonNull FrameLayout rootView, @NonNull ImageView icon, @NonNull ImageView footerIcon, @NonNull View footerExtra, @NonNull TextView title, @NonNull ImageView adBadge) {
    this.rootView = rootView;
    this.icon = icon;
    this.footerIcon = footerIcon;
    this.footerExtra = footerExtra;
    this.title = title;
    this.adBadge = adBadge;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root is neither attached nor given layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach flag is always false here so that the adding is done below. A true attachToParent
    // therefore needs a non-null parent.
    View root = inflater.inflate(R.layout.action_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionItemBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // id is assigned before each lookup, so on break it still holds the id that was not found, and
    // control falls through to the throw after the block.
    missingId: {
      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.footer_icon;
      ImageView footerIcon = ViewBindings.findChildViewById(rootView, id);
      if (footerIcon == null) {
        break missingId;
      }

      id = R.id.footer_extra;
      View footerExtra = ViewBindings.findChildViewById(rootView, id);
      if (footerExtra == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.ad_badge;
      ImageView adBadge = ViewBindings.findChildViewById(rootView, id);
      if (adBadge == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a FrameLayout; any other root type throws
      // ClassCastException.
      return new ActionItemBinding((FrameLayout) rootView, icon, footerIcon, footerExtra, title, adBadge);
    }
    // getResourceName turns the int id into its full resource name, so a layout without
    // footer_icon gives a message ending in id/footer_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
