/*
 * Gives callers typed, final references to seven required child views under a ConstraintLayout
 * root: four ImageViews, a SimpleDraweeView and two TextViews. Only bind is offered, so the caller
 * must supply a root that is already inflated. bind looks the children up in a fixed order. It
 * returns a new instance only when every lookup succeeds, and otherwise throws for the first id it
 * could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

public final class DiyShareBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView diyFlag;

  @NonNull
  public final ImageView icDownload;

  @NonNull
  public final ImageView icShare;

  @NonNull
  public final ImageView menu;

  /**
   * A SimpleDraweeView rather than a plain ImageView. The lookup below casts to this type, so the
   * view carrying this id in the layout must be one.
   */
  @NonNull
  public final SimpleDraweeView stickerPreview;

  @NonNull
  public final TextView tvDownload;

  @NonNull
  public final TextView tvShare;

  private DiyShareBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView diyFlag,
      @NonNull ImageView icDownload, @NonNull ImageView icShare, @NonNull ImageView menu,
      @NonNull SimpleDraweeView stickerPreview, @NonNull TextView tvDownload,
      @NonNull TextView tvShare) {
    this.rootView = rootView;
    this.diyFlag = diyFlag;
    this.icDownload = icDownload;
    this.icShare = icShare;
    this.menu = menu;
    this.stickerPreview = stickerPreview;
    this.tvDownload = tvDownload;
    this.tvShare = tvShare;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiyShareBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block acts as a single exit for all seven checks. Any null lookup breaks out
    // with id left set to that view's id, skipping the constructor call.
    missingId: {
      id = R.id.diy_flag;
      ImageView diyFlag = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyFlag == null) {
        break missingId;
      }

      id = R.id.ic_download;
      ImageView icDownload = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icDownload == null) {
        break missingId;
      }

      id = R.id.ic_share;
      ImageView icShare = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (icShare == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.sticker_preview;
      // The cast to SimpleDraweeView fails with ClassCastException, not with the missing-view
      // exception, if a view of another type carries this id.
      SimpleDraweeView stickerPreview = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (stickerPreview == null) {
        break missingId;
      }

      id = R.id.tv_download;
      TextView tvDownload = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvDownload == null) {
        break missingId;
      }

      id = R.id.tv_share;
      TextView tvShare = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvShare == null) {
        break missingId;
      }

      // This point is reached only after all seven lookups returned non-null. The root must also
      // be a ConstraintLayout, or the cast throws.
      return new DiyShareBinding((ConstraintLayout) rootView, diyFlag, icDownload, icShare, menu,
          stickerPreview, tvDownload, tvShare);
    }
    // The numeric id is converted to the resource's full name so the exception says which view is
    // absent. For example, if tv_download is missing, the message ends with that entry's full
    // name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
