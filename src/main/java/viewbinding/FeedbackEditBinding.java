/*
 * Binds the feedback_edit layout to typed fields. inflate inflates the layout and passes its root
 * to bind. bind looks up the title bar, content editor, counter and submit button by id. If any is
 * absent it throws, naming the missing id's resource; the root must be a LinearLayout.
 */
package viewbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.bratelio.sticker.widgets.CommonTitleView;
import com.wastickerkit.keyboard.R;

/**
 * Binding of layout feedback_edit.
 */
public final class FeedbackEditBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CommonTitleView titleBar;

  @NonNull
  public final EditText editContent;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final TextView btnSubmit;

  private FeedbackEditBinding(@NonNull LinearLayout rootView, @NonNull CommonTitleView titleBar,
      @NonNull EditText editContent, @NonNull TextView tvCount, @NonNull TextView btnSubmit) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.editContent = editContent;
    this.tvCount = tvCount;
    this.btnSubmit = btnSubmit;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FeedbackEditBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FeedbackEditBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so parent only supplies layout params. Attaching by hand below
    // keeps the returned root the layout's own view rather than the parent.
    View root = inflater.inflate(R.layout.feedback_edit, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FeedbackEditBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before searching, so after a break id names the first missing view. The
    // order is title_bar, edit_content, tv_count, btn_submit.
    missingId: {
      id = R.id.title_bar;
      CommonTitleView titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.edit_content;
      EditText editContent = ViewBindings.findChildViewById(rootView, id);
      if (editContent == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      TextView btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the layout's root is not a LinearLayout.
      return new FeedbackEditBinding((LinearLayout) rootView, titleBar, editContent, tvCount, btnSubmit);
    }
    // getResourceName returns the package:type/entry form, so a missing counter is reported by its
    // tv_count entry in that form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
