/*
 * Gives typed access to the keyboard-setup views of a layout whose root is passed to bind. There
 * is no inflate here, so callers inflate the layout themselves. bind resolves nine child views by
 * id, in the order the fields are declared, and throws a NullPointerException naming the first one
 * it cannot find.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * Binding for fragment_keyboard_flash: the two setup steps (enable the keyboard, choose it) and
 * the skip link.
 */
public final class KeyboardFlashBinding implements ViewBinding {
  /**
   * Typed as a plain View, so any root type is accepted without a cast.
   */
  @NonNull
  private final View rootView;

  /**
   * Every field is a plain View; code that needs text or image methods must cast it to the
   * concrete class first.
   */
  @NonNull
  public final View step1Button;

  @NonNull
  public final View step1Arrow;

  @NonNull
  public final View step1Text;

  @NonNull
  public final View step1Icon;

  @NonNull
  public final View step2Button;

  @NonNull
  public final View step2Arrow;

  @NonNull
  public final View step2Text;

  @NonNull
  public final View step2Icon;

  @NonNull
  public final View skipText;

  private KeyboardFlashBinding(@NonNull View rootView, @NonNull View step1Button,
      @NonNull View step1Arrow, @NonNull View step1Text, @NonNull View step1Icon,
      @NonNull View step2Button, @NonNull View step2Arrow, @NonNull View step2Text,
      @NonNull View step2Icon, @NonNull View skipText) {
    this.rootView = rootView;
    this.step1Button = step1Button;
    this.step1Arrow = step1Arrow;
    this.step1Text = step1Text;
    this.step1Icon = step1Icon;
    this.step2Button = step2Button;
    this.step2Arrow = step2Arrow;
    this.step2Text = step2Text;
    this.step2Icon = step2Icon;
    this.skipText = skipText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardFlashBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so the exception names the first view that is absent.
    missingId: {
      // The lookup order matters only for the message: with step2_icon and skip_text both absent,
      // the exception names step2_icon.
      id = R.id.step1_button;
      View step1Button = ViewBindings.findChildViewById(rootView, id);
      if (step1Button == null) {
        break missingId;
      }

      id = R.id.step1_arrow;
      View step1Arrow = ViewBindings.findChildViewById(rootView, id);
      if (step1Arrow == null) {
        break missingId;
      }

      id = R.id.step1_text;
      View step1Text = ViewBindings.findChildViewById(rootView, id);
      if (step1Text == null) {
        break missingId;
      }

      id = R.id.step1_icon;
      View step1Icon = ViewBindings.findChildViewById(rootView, id);
      if (step1Icon == null) {
        break missingId;
      }

      id = R.id.step2_button;
      View step2Button = ViewBindings.findChildViewById(rootView, id);
      if (step2Button == null) {
        break missingId;
      }

      id = R.id.step2_arrow;
      View step2Arrow = ViewBindings.findChildViewById(rootView, id);
      if (step2Arrow == null) {
        break missingId;
      }

      id = R.id.step2_text;
      View step2Text = ViewBindings.findChildViewById(rootView, id);
      if (step2Text == null) {
        break missingId;
      }

      id = R.id.step2_icon;
      View step2Icon = ViewBindings.findChildViewById(rootView, id);
      if (step2Icon == null) {
        break missingId;
      }

      id = R.id.skip_text;
      View skipText = ViewBindings.findChildViewById(rootView, id);
      if (skipText == null) {
        break missingId;
      }

      // Reached only after all nine lookups succeeded, so no field of the binding is null.
      return new KeyboardFlashBinding(rootView, step1Button, step1Arrow, step1Text, step1Icon,
          step2Button, step2Arrow, step2Text, step2Icon, skipText);
    }
    // getResourceName gives the full package:type/entry name of the missing id, for example one
    // ending in id/skip_text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
