/*
 * Binds the keyboard-skip dialog, a ConstraintLayout that holds an edit ImageView and four
 * TextViews. inflate creates the view tree from dialog_keyboard_skip and hands it to bind. bind
 * resolves each child by ID in constructor order and builds the binding only after all five are
 * found. If any child is absent, no binding is created and an exception names the first ID not
 * found.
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

public final class KeyboardSkipDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final ImageView edit;

  @NonNull
  public final TextView enabled;

  @NonNull
  public final TextView skip;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private KeyboardSkipDialogBinding(@NonNull ConstraintLayout root, @NonNull ImageView edit,
      @NonNull TextView enabled, @NonNull TextView skip, @NonNull TextView subtitle,
      @NonNull TextView title) {
    this.root = root;
    this.edit = edit;
    this.enabled = enabled;
    this.skip = skip;
    this.subtitle = subtitle;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static KeyboardSkipDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching lets the parent's layout params apply. The addView below is the
    // only attach step, so calling with attachToParent true and a null parent fails there.
    View root = inflater.inflate(R.layout.dialog_keyboard_skip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardSkipDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id still set to that lookup's ID. For example, with edit
    // and enabled present but skip missing, id equals R.id.skip and the message names skip;
    // subtitle and title are not looked up at all.
    missingId: {
      id = R.id.edit;
      ImageView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.enabled;
      TextView enabled = ViewBindings.findChildViewById(rootView, id);
      if (enabled == null) {
        break missingId;
      }

      id = R.id.skip;
      TextView skip = ViewBindings.findChildViewById(rootView, id);
      if (skip == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      // Unlike the other four children, title is looked up with the ID constant from the
      // androidx.media R class rather than the app's R class.
      id = androidx.media.R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All five children are non-null at this point, which matches the @NonNull fields, and the
      // root must be a ConstraintLayout for the cast to succeed.
      return new KeyboardSkipDialogBinding((ConstraintLayout) rootView, edit, enabled, skip,
          subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
