/*
 * Gives typed access to the download tips view: a close background, a close icon, the tips text
 * and two text buttons. Both inflate overloads end in bind, which finds the five children by id
 * and builds the binding only when every one exists. Otherwise bind throws a NullPointerException
 * with the missing view's resource name.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * Binding of layout view_download_tips.
 */
public final class ViewDownloadTipsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View bgClose;

  @NonNull
  public final ImageView icClose;

  @NonNull
  public final TextView downloadTipsText;

  @NonNull
  public final TextView sure;

  @NonNull
  public final TextView still;

  private ViewDownloadTipsBinding(@NonNull FrameLayout rootView, @NonNull View bgClose, @NonNull ImageView icClose, @NonNull TextView downloadTipsText, @NonNull TextView sure, @NonNull TextView still) {
    this.rootView = rootView;
    this.bgClose = bgClose;
    this.icClose = icClose;
    this.downloadTipsText = downloadTipsText;
    this.sure = sure;
    this.still = still;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewDownloadTipsBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attaching, so the returned root stands alone until the caller
    // adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewDownloadTipsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false keeps the returned view as the layout's own root, not the
    // parent. Attaching is then done by hand, so bind always receives that root.
    View root = inflater.inflate(R.layout.view_download_tips, parent, false);
    // When attachToParent is true, parent must not be null, or the addView call throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewDownloadTipsBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.bg_close;
      View bgClose = ViewBindings.findChildViewById(rootView, id);
      if (bgClose == null) {
        break missingId;
      }

      id = R.id.ic_close;
      ImageView icClose = ViewBindings.findChildViewById(rootView, id);
      if (icClose == null) {
        break missingId;
      }

      id = R.id.download_tips_text;
      TextView downloadTipsText = ViewBindings.findChildViewById(rootView, id);
      if (downloadTipsText == null) {
        break missingId;
      }

      id = R.id.sure;
      TextView sure = ViewBindings.findChildViewById(rootView, id);
      if (sure == null) {
        break missingId;
      }

      id = R.id.still;
      TextView still = ViewBindings.findChildViewById(rootView, id);
      if (still == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ViewDownloadTipsBinding((FrameLayout) rootView, bgClose, icClose, downloadTipsText, sure, still);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
