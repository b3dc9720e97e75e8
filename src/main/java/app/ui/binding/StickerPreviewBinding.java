/*
 * Gives callers typed, final references to four required views under a ConstraintLayout root: two
 * ImageViews, a SimpleDraweeView and a TextView. Only bind is offered, so the root comes from
 * elsewhere already inflated. bind looks the views up in a fixed order. It builds an instance only
 * when all four are found, and otherwise throws for the first missing id. Three of these ids,
 * diy_flag, menu and sticker_preview, are the same ones DiyShareBinding looks up.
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

public final class StickerPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView diyFlag;

  @NonNull
  public final ImageView menu;

  @NonNull
  public final SimpleDraweeView stickerPreview;

  @NonNull
  public final TextView time;

  private StickerPreviewBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView diyFlag,
      @NonNull ImageView menu, @NonNull SimpleDraweeView stickerPreview, @NonNull TextView time) {
    this.rootView = rootView;
    this.diyFlag = diyFlag;
    this.menu = menu;
    this.stickerPreview = stickerPreview;
    this.time = time;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StickerPreviewBinding bind(@NonNull View rootView) {
    int id;
    // The block's single exit lets every failed lookup share one throw. id always holds the id of
    // the view being searched when the break happens.
    missingId: {
      id = R.id.diy_flag;
      ImageView diyFlag = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (diyFlag == null) {
        break missingId;
      }

      id = R.id.menu;
      ImageView menu = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (menu == null) {
        break missingId;
      }

      id = R.id.sticker_preview;
      // The cast fails with ClassCastException if the view with this id is not a SimpleDraweeView.
      SimpleDraweeView stickerPreview = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (stickerPreview == null) {
        break missingId;
      }

      // The id constant is read from a library's R class. The lookup compares only its int value
      // against the views below the root.
      id = androidx.media.R.id.time;
      TextView time = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      return new StickerPreviewBinding((ConstraintLayout) rootView, diyFlag, menu, stickerPreview,
          time);
    }
    // The name of the failed id is resolved here for the exception text. If the id is not in these
    // resources, that call throws first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
