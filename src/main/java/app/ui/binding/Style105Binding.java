/*
 * Turns an inflated style 105 item view into a binding whose three child views are found by id in
 * the order preview, avatar, title. A missing child ends the lookup, and bind throws a
 * NullPointerException naming it. Otherwise the root, cast to LinearLayout, and the three views go
 * to the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.widgets.CircleAvatarView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

/**
 * Binding for item_sl_style_105: preview, author avatar and author name.
 */
public final class Style105Binding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SimpleDraweeView preview;

  @NonNull
  public final CircleAvatarView avatar;

  @NonNull
  public final TextView title;

  private Style105Binding(@NonNull LinearLayout rootView, @NonNull SimpleDraweeView preview,
      @NonNull CircleAvatarView avatar, @NonNull TextView title) {
    this.rootView = rootView;
    this.preview = preview;
    this.avatar = avatar;
    this.title = title;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static Style105Binding bind(@NonNull View rootView) {
    int id;
    // The label lets each failed check jump straight to the error code, with id set to the view
    // that was not found.
    missingId: {
      id = R.id.preview;
      SimpleDraweeView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }
      id = R.id.avatar;
      CircleAvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }
      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }
      // The cast requires the root passed to bind to be a LinearLayout.
      return new Style105Binding((LinearLayout) rootView, preview, avatar, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
