/*
 * Wraps a ConstraintLayout title bar and exposes its back image and two text views as typed, final
 * fields. The static bind method looks up each child by ID in a fixed order. Once all three are
 * found, it casts the root and calls the private constructor. If a child is missing, the lookup
 * stops there and an exception names that child's resource ID.
 */
package app.ui.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class CommonTitleBarBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout root;

  @NonNull
  public final AppCompatImageView commonBack;

  @NonNull
  public final AppCompatTextView commonTitle;

  @NonNull
  public final AppCompatTextView rightTitle;

  private CommonTitleBarBinding(@NonNull ConstraintLayout root,
      @NonNull AppCompatImageView commonBack, @NonNull AppCompatTextView commonTitle,
      @NonNull AppCompatTextView rightTitle) {
    this.root = root;
    this.commonBack = commonBack;
    this.commonTitle = commonTitle;
    this.rightTitle = rightTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return root;
  }

  @NonNull
  public static CommonTitleBarBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets any null lookup jump straight to the error path, and id still holds
    // the ID of the lookup that failed. For example, if common_back is found but common_title is
    // not, id equals R.id.common_title when the block is left, so the message names common_title.
    missingId: {
      id = R.id.common_back;
      AppCompatImageView commonBack = ViewBindings.findChildViewById(rootView, id);
      if (commonBack == null) {
        break missingId;
      }

      id = R.id.common_title;
      AppCompatTextView commonTitle = ViewBindings.findChildViewById(rootView, id);
      if (commonTitle == null) {
        break missingId;
      }

      id = R.id.right_title;
      AppCompatTextView rightTitle = ViewBindings.findChildViewById(rootView, id);
      if (rightTitle == null) {
        break missingId;
      }

      // The cast assumes the bound root is a ConstraintLayout; any other root type throws
      // ClassCastException here, after all three children were found.
      return new CommonTitleBarBinding((ConstraintLayout) rootView, commonBack, commonTitle,
          rightTitle);
    }
    // getResourceName turns the numeric id into its package:type/entry name for the message, and
    // it runs only on the failure path.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
