/*
 * Holds typed references to the ConstraintLayout root of the fragment_find_download layout and to
 * its thirteen named children, so callers use fields instead of repeated id lookups. Both inflate
 * overloads build the tree from that layout and pass its root to bind. bind finds every child by
 * id and fails on the first one absent. The constructor is private, so bind is the only way to get
 * an instance, and an instance exists only when all children were found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class FragmentFindDownloadBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Declared as plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View bgClose;

  @NonNull
  public final AppCompatTextView ic1;

  @NonNull
  public final AppCompatTextView ic2;

  @NonNull
  public final AppCompatTextView ic3;

  @NonNull
  public final AppCompatImageView icClose;

  @NonNull
  public final AppCompatImageView img1;

  @NonNull
  public final AppCompatImageView img2;

  @NonNull
  public final AppCompatImageView img3;

  @NonNull
  public final AppCompatTextView open;

  @NonNull
  public final AppCompatTextView tips1;

  @NonNull
  public final AppCompatTextView tips2;

  @NonNull
  public final AppCompatTextView tips3;

  @NonNull
  public final AppCompatTextView title;

  private FragmentFindDownloadBinding(@NonNull ConstraintLayout rootView, @NonNull View bgClose,
      @NonNull AppCompatTextView ic1, @NonNull AppCompatTextView ic2,
      @NonNull AppCompatTextView ic3, @NonNull AppCompatImageView icClose,
      @NonNull AppCompatImageView img1, @NonNull AppCompatImageView img2,
      @NonNull AppCompatImageView img3, @NonNull AppCompatTextView open,
      @NonNull AppCompatTextView tips1, @NonNull AppCompatTextView tips2,
      @NonNull AppCompatTextView tips3, @NonNull AppCompatTextView title) {
    this.rootView = rootView;
    this.bgClose = bgClose;
    this.ic1 = ic1;
    this.ic2 = ic2;
    this.ic3 = ic3;
    this.icClose = icClose;
    this.img1 = img1;
    this.img2 = img2;
    this.img3 = img3;
    this.open = open;
    this.tips1 = tips1;
    this.tips2 = tips2;
    this.tips3 = tips3;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the very object bind cast from its argument, assigned directly in the constructor.
    return rootView;
  }

  @NonNull
  public static FragmentFindDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root is not added to any view group and layout parameters
    // declared on the layout's root element are not applied.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFindDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false even when attaching, so the parent only supplies the root's
    // layout parameters and the addView below does the attaching.
    View root = inflater.inflate(R.layout.fragment_find_download, parent, false);
    // When attachToParent is true, parent must be non-null. The root is added before bind runs, so
    // if bind throws for a missing child the root stays in parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFindDownloadBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      // id is reassigned before each lookup so that a break leaves it holding the failed child's
      // id; e.g. if ic2 is missing, id equals the ic2 id and the lookups from ic3 on are skipped.
      id = R.id.bg_close;
      View bgClose = ViewBindings.findChildViewById(rootView, id);
      if (bgClose == null) {
        break missingId;
      }

      id = R.id.ic1;
      AppCompatTextView ic1 = ViewBindings.findChildViewById(rootView, id);
      if (ic1 == null) {
        break missingId;
      }

      id = R.id.ic2;
      AppCompatTextView ic2 = ViewBindings.findChildViewById(rootView, id);
      if (ic2 == null) {
        break missingId;
      }

      id = R.id.ic3;
      AppCompatTextView ic3 = ViewBindings.findChildViewById(rootView, id);
      if (ic3 == null) {
        break missingId;
      }

      id = R.id.ic_close;
      AppCompatImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.img1;
      AppCompatImageView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.img2;
      AppCompatImageView img2 = ViewBindings.findChildViewById(rootView, id);
      if (img2 == null) {
        break missingId;
      }

      id = R.id.img3;
      AppCompatImageView img3 = ViewBindings.findChildViewById(rootView, id);
      if (img3 == null) {
        break missingId;
      }

      id = R.id.open;
      AppCompatTextView open = ViewBindings.findChildViewById(rootView, id);
      if (open == null) {
        break missingId;
      }

      id = R.id.tips1;
      AppCompatTextView tips1 = ViewBindings.findChildViewById(rootView, id);
      if (tips1 == null) {
        break missingId;
      }

      id = R.id.tips2;
      AppCompatTextView tips2 = ViewBindings.findChildViewById(rootView, id);
      if (tips2 == null) {
        break missingId;
      }

      id = R.id.tips3;
      AppCompatTextView tips3 = ViewBindings.findChildViewById(rootView, id);
      if (tips3 == null) {
        break missingId;
      }

      id = androidx.media.R.id.title;
      AppCompatTextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast throws ClassCastException if
      // rootView is not a ConstraintLayout.
      return new FragmentFindDownloadBinding((ConstraintLayout) rootView, bgClose, ic1, ic2, ic3,
          icClose, img1, img2, img3, open, tips1, tips2, tips3, title);
    }
    // Reached only through a break, so id is the first missing child's id, which getResourceName
    // turns into a full name of the form package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
