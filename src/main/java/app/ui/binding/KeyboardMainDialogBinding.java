/*
 * Gives callers typed, final references to the fourteen required views of the dialog_keyboard_main
 * layout. inflate builds the layout and hands its root to bind. bind resolves each child by id in
 * the order the fields are declared. Three numbered groups share one shape: ic1 to ic3 are
 * AppCompatTextViews, img1 to img3 are AppCompatImageViews, and tips1 to tips3 are
 * AppCompatTextViews. Construction happens only after every lookup succeeds, so no field of a
 * returned instance is null.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class KeyboardMainDialogBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A FrameLayout found by an id taken from another library's R class, as are content and title.
   */
  @NonNull
  public final FrameLayout add;

  @NonNull
  public final TextView addTips;

  @NonNull
  public final FrameLayout closeBtn;

  /**
   * A ConstraintLayout nested under the root and found by id. It is a different view from
   * rootView, even though both share the same type.
   */
  @NonNull
  public final ConstraintLayout content;

  @NonNull
  public final AppCompatTextView ic1;

  @NonNull
  public final AppCompatTextView ic2;

  @NonNull
  public final AppCompatTextView ic3;

  @NonNull
  public final AppCompatImageView img1;

  @NonNull
  public final AppCompatImageView img2;

  @NonNull
  public final AppCompatImageView img3;

  @NonNull
  public final AppCompatTextView tips1;

  @NonNull
  public final AppCompatTextView tips2;

  @NonNull
  public final AppCompatTextView tips3;

  @NonNull
  public final TextView title;

  private KeyboardMainDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout add, @NonNull TextView addTips, @NonNull FrameLayout closeBtn,
      @NonNull ConstraintLayout content, @NonNull AppCompatTextView ic1,
      @NonNull AppCompatTextView ic2, @NonNull AppCompatTextView ic3,
      @NonNull AppCompatImageView img1, @NonNull AppCompatImageView img2,
      @NonNull AppCompatImageView img3, @NonNull AppCompatTextView tips1,
      @NonNull AppCompatTextView tips2, @NonNull AppCompatTextView tips3,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.add = add;
    this.addTips = addTips;
    this.closeBtn = closeBtn;
    this.content = content;
    this.ic1 = ic1;
    this.ic2 = ic2;
    this.ic3 = ic3;
    this.img1 = img1;
    this.img2 = img2;
    this.img3 = img3;
    this.tips1 = tips1;
    this.tips2 = tips2;
    this.tips3 = tips3;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static KeyboardMainDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build fitting layout params. Attaching is
    // deferred to the explicit addView when attachToParent is true.
    View root = inflater.inflate(R.layout.dialog_keyboard_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static KeyboardMainDialogBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id first. A null result breaks out of the block with id naming that
    // view, so the exception after the block reports the earliest absent view in declaration
    // order.
    missingId: {
      // This id constant comes from a library's R class rather than the app's own. The search
      // matches only the int value, so the view in the layout must carry that same value.
      id = com.applovin.sdk.R.id.add;
      FrameLayout add = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.add_tips;
      TextView addTips = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (addTips == null) {
        break missingId;
      }

      id = R.id.close_btn;
      FrameLayout closeBtn = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (closeBtn == null) {
        break missingId;
      }

      // The result is cast to ConstraintLayout. A view of another type with this id throws
      // ClassCastException instead of the missing-view exception.
      id = com.applovin.sdk.R.id.content;
      ConstraintLayout content = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ic1;
      AppCompatTextView ic1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (ic1 == null) {
        break missingId;
      }

      id = R.id.ic2;
      AppCompatTextView ic2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (ic2 == null) {
        break missingId;
      }

      id = R.id.ic3;
      AppCompatTextView ic3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (ic3 == null) {
        break missingId;
      }

      id = R.id.img1;
      AppCompatImageView img1 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.img2;
      AppCompatImageView img2 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (img2 == null) {
        break missingId;
      }

      id = R.id.img3;
      AppCompatImageView img3 = (AppCompatImageView) ViewBindings.findChildViewById(rootView, id);
      if (img3 == null) {
        break missingId;
      }

      id = R.id.tips1;
      AppCompatTextView tips1 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tips1 == null) {
        break missingId;
      }

      id = R.id.tips2;
      AppCompatTextView tips2 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tips2 == null) {
        break missingId;
      }

      id = R.id.tips3;
      AppCompatTextView tips3 = (AppCompatTextView) ViewBindings.findChildViewById(rootView, id);
      if (tips3 == null) {
        break missingId;
      }

      // title is checked last. It is therefore reported only when all thirteen earlier views were
      // found.
      id = androidx.media.R.id.title;
      TextView title = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // All fourteen children are present here. The root itself must be a ConstraintLayout, or
      // this cast throws.
      return new KeyboardMainDialogBinding((ConstraintLayout) rootView, add, addTips, closeBtn,
          content, ic1, ic2, ic3, img1, img2, img3, tips1, tips2, tips3, title);
    }
    // getResourceName gives the full resource name of the id that failed, so the message names the
    // exact view. An id unknown to these resources makes that call throw instead.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
