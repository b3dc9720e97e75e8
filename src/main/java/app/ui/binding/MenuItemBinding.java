/*
 * Holds typed references to the four child views of a row whose root is a LinearLayout, so callers
 * reach them without repeated lookups. The static bind is the only way to get an instance: it
 * looks each child up under rootView in a fixed order and passes them to the private constructor,
 * and a lookup that returns null ends the search and throws instead.
 */
package app.ui.binding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.uikit.widget.ITextView;
import com.wastickerkit.keyboard.R;

public final class MenuItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final FrameLayout menuButton;

  @NonNull
  public final ImageView menuView;

  @NonNull
  public final SimpleDraweeView preview;

  @NonNull
  public final ITextView time;

  private MenuItemBinding(@NonNull LinearLayout root, @NonNull FrameLayout menuButton,
      @NonNull ImageView menuView, @NonNull SimpleDraweeView preview, @NonNull ITextView time) {
    this.root = root;
    this.menuButton = menuButton;
    this.menuView = menuView;
    this.preview = preview;
    this.time = time;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static MenuItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      id = R.id.menu_button;
      FrameLayout menuButton = ViewBindings.findChildViewById(rootView, id);
      if (menuButton == null) {
        break missingId;
      }

      id = R.id.menu_view;
      ImageView menuView = ViewBindings.findChildViewById(rootView, id);
      if (menuView == null) {
        break missingId;
      }

      id = R.id.preview;
      SimpleDraweeView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = androidx.media.R.id.time;
      ITextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Reached only once all four lookups returned non-null; the cast to LinearLayout comes last,
      // so a root that is some other ViewGroup passes every lookup and then fails here with
      // ClassCastException.
      return new MenuItemBinding((LinearLayout) rootView, menuButton, menuView, preview, time);
    }
    // Reached only through a break, with id still holding the ID that failed, so the message names
    // the first missing view; a missing preview yields a name ending in id/preview, and the time
    // lookup never runs.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
