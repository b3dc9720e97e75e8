/*
 * Binds a sticker pack list row: a LinearLayout root with title, publisher, avatar, counts, an
 * image strip and two button groups. Unlike the search bindings it has no inflate, so callers
 * inflate the row themselves and pass its root to bind. bind looks up twelve children in field
 * order and stops at the first null, throwing with that ID's name; otherwise it hands all twelve,
 * with the root, to the private constructor.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

public final class StickerPackItemBinding2 implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, which ViewBinding requires; the other twelve
   * fields are public for direct use.
   */
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final ImageView addButtonOnList;

  @NonNull
  public final TextView dot2;

  @NonNull
  public final TextView downloadCount;

  @NonNull
  public final ImageView exportButton;

  @NonNull
  public final LinearLayout normalMode;

  @NonNull
  public final LinearLayout operateLayout;

  @NonNull
  public final TextView shareCount;

  @NonNull
  public final TextView stickerCount;

  @NonNull
  public final TextView stickerPackPublisher;

  @NonNull
  public final TextView stickerPackTitle;

  /**
   * Found under sticker_packs_list_item_image_list, a name that does not match the field.
   */
  @NonNull
  public final LinearLayout imageList;

  @NonNull
  public final SimpleDraweeView userAvatar;

  private StickerPackItemBinding2(@NonNull LinearLayout root,
      @NonNull ImageView addButtonOnList, @NonNull TextView dot2,
      @NonNull TextView downloadCount, @NonNull ImageView exportButton,
      @NonNull LinearLayout normalMode, @NonNull LinearLayout operateLayout,
      @NonNull TextView shareCount, @NonNull TextView stickerCount,
      @NonNull TextView stickerPackPublisher, @NonNull TextView stickerPackTitle,
      @NonNull LinearLayout imageList, @NonNull SimpleDraweeView userAvatar) {
    this.root = root;
    this.addButtonOnList = addButtonOnList;
    this.dot2 = dot2;
    this.downloadCount = downloadCount;
    this.exportButton = exportButton;
    this.normalMode = normalMode;
    this.operateLayout = operateLayout;
    this.shareCount = shareCount;
    this.stickerCount = stickerCount;
    this.stickerPackPublisher = stickerPackPublisher;
    this.stickerPackTitle = stickerPackTitle;
    this.imageList = imageList;
    this.userAvatar = userAvatar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static StickerPackItemBinding2 bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    missingId: {
      // Each lookup also checks the found view's class through its typed local; a dot2 that is not
      // a TextView, for example, throws ClassCastException at its lookup rather than the
      // missing-ID error.
      id = R.id.add_button_on_list;
      ImageView addButtonOnList = ViewBindings.findChildViewById(rootView, id);
      if (addButtonOnList == null) {
        break missingId;
      }

      id = R.id.dot2;
      TextView dot2 = ViewBindings.findChildViewById(rootView, id);
      if (dot2 == null) {
        break missingId;
      }

      id = R.id.download_count;
      TextView downloadCount = ViewBindings.findChildViewById(rootView, id);
      if (downloadCount == null) {
        break missingId;
      }

      id = R.id.export_btn;
      ImageView exportButton = ViewBindings.findChildViewById(rootView, id);
      if (exportButton == null) {
        break missingId;
      }

      id = R.id.normal_mode;
      LinearLayout normalMode = ViewBindings.findChildViewById(rootView, id);
      if (normalMode == null) {
        break missingId;
      }

      id = R.id.operate_layout;
      LinearLayout operateLayout = ViewBindings.findChildViewById(rootView, id);
      if (operateLayout == null) {
        break missingId;
      }

      id = R.id.share_count;
      TextView shareCount = ViewBindings.findChildViewById(rootView, id);
      if (shareCount == null) {
        break missingId;
      }

      id = R.id.sticker_count;
      TextView stickerCount = ViewBindings.findChildViewById(rootView, id);
      if (stickerCount == null) {
        break missingId;
      }

      id = R.id.sticker_pack_publisher;
      TextView stickerPackPublisher = ViewBindings.findChildViewById(rootView, id);
      if (stickerPackPublisher == null) {
        break missingId;
      }

      id = R.id.sticker_pack_title;
      TextView stickerPackTitle = ViewBindings.findChildViewById(rootView, id);
      if (stickerPackTitle == null) {
        break missingId;
      }

      // For a row missing only user_avatar, all eleven lookups before it still run, and the thrown
      // message then ends in id/user_avatar.
      id = R.id.sticker_packs_list_item_image_list;
      LinearLayout imageList = ViewBindings.findChildViewById(rootView, id);
      if (imageList == null) {
        break missingId;
      }

      id = R.id.user_avatar;
      SimpleDraweeView userAvatar = ViewBindings.findChildViewById(rootView, id);
      if (userAvatar == null) {
        break missingId;
      }

      // The root cast to LinearLayout runs after the twelve lookups; a root of another ViewGroup
      // type fails here with ClassCastException.
      return new StickerPackItemBinding2((LinearLayout) rootView, addButtonOnList, dot2,
          downloadCount, exportButton, normalMode, operateLayout, shareCount, stickerCount,
          stickerPackPublisher, stickerPackTitle, imageList, userAvatar);
    }
    // getResourceName turns the int back into a package:type/entry string, so the message shows a
    // readable ID rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
