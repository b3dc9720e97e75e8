/*
 * Gives callers typed, final references to the views of the dialog_battery layout, so they need no
 * lookups of their own. inflate builds the layout and passes its root to bind. bind searches for
 * five required children in a fixed order and builds an instance only when all of them are found.
 * Otherwise it throws, naming the first id that was not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class BatteryDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView battery;

  @NonNull
  public final ImageView close;

  @NonNull
  public final TextView setting;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private BatteryDialogBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView battery,
      @NonNull ImageView close, @NonNull TextView setting, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.battery = battery;
    this.close = close;
    this.setting = setting;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BatteryDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false still lets the parent supply layout params for the new root without adding it.
    // The optional add happens just below, so the view is added at most once.
    View root = inflater.inflate(R.layout.dialog_battery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BatteryDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup. When a lookup returns null and the block is left, id
    // still holds the view that was missing, and the code after the block reports that one.
    missingId: {
      id = R.id.battery;
      ImageView battery = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (battery == null) {
        break missingId;
      }

      id = R.id.close;
      ImageView close = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.setting;
      TextView setting = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (setting == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = androidx.media.R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The cast requires the layout root to be a ConstraintLayout. Any other root type throws
      // ClassCastException here, after every child was already found.
      return new BatteryDialogBinding((ConstraintLayout) rootView, battery, close, setting, subtitle,
          title);
    }
    // getResourceName turns the numeric id into the resource's full name for the message. It
    // throws its own exception if these resources do not know the id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
