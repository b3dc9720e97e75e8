/*
 * Gives typed access to the six required views of bookmark_create. Both inflate overloads end in
 * bind, which finds the children by id in the order content_layout, new_edt, new_edt_flag,
 * checkbox, cancel, submit. It returns a binding only if all are found; otherwise it throws,
 * naming the first one missing. The root must be a LinearLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * Binding of layout bookmark_create.
 */
public final class BookmarkCreateBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind casts the view it is given to LinearLayout, so any other root type
   * throws ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final EditText newEdt;

  @NonNull
  public final View newEdtFlag;

  @NonNull
  public final CheckBox checkbox;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView submit;

  /**
   * Private: a binding exists only after bind has found every child, which keeps the NonNull
   * fields true.
   */
  private BookmarkCreateBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout contentLayout, @NonNull EditText newEdt, @NonNull View newEdtFlag, @NonNull CheckBox checkbox, @NonNull TextView cancel, @NonNull TextView submit) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.newEdt = newEdt;
    this.newEdtFlag = newEdtFlag;
    this.checkbox = checkbox;
    this.cancel = cancel;
    this.submit = submit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookmarkCreateBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookmarkCreateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; parent only supplies layout params. Attachment happens below
    // when requested, which needs a non-null parent.
    View root = inflater.inflate(R.layout.bookmark_create, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookmarkCreateBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.content_layout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = R.id.new_edt;
      EditText newEdt = ViewBindings.findChildViewById(rootView, id);
      if (newEdt == null) {
        break missingId;
      }

      id = R.id.new_edt_flag;
      View newEdtFlag = ViewBindings.findChildViewById(rootView, id);
      if (newEdtFlag == null) {
        break missingId;
      }

      id = R.id.checkbox;
      CheckBox checkbox = ViewBindings.findChildViewById(rootView, id);
      if (checkbox == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.submit;
      TextView submit = ViewBindings.findChildViewById(rootView, id);
      if (submit == null) {
        break missingId;
      }

      // All six lookups succeeded.
      return new BookmarkCreateBinding((LinearLayout) rootView, contentLayout, newEdt, newEdtFlag, checkbox, cancel, submit);
    }
    // Only a break gets here, so id is the failing lookup. If checkbox is absent, the message
    // names checkbox even when cancel and submit exist, since they were never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
