/*
 * Binds a layout with a ConstraintLayout root and twelve required children, including a nested
 * ConstraintLayout, a ConstraintLayout Group and four SimpleDraweeView slots. Callers supply an
 * already inflated root to bind. bind resolves each child in order and constructs the binding only
 * when every one is found; otherwise it throws, naming the first missing id. Fields are final and
 * set once in the private constructor, so a binding keeps pointing at the tree it was bound to.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.CircleAvatarView;

public final class StickerPackStatsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatTextView allCount;

  @NonNull
  public final CircleAvatarView avatar;

  /**
   * Typed only as View, so its background or visibility can be changed but widget-specific methods
   * need a cast.
   */
  @NonNull
  public final View bgCount;

  /**
   * A second ConstraintLayout nested under the root; getRoot returns the outer one, not this.
   */
  @NonNull
  public final ConstraintLayout content;

  /**
   * A ConstraintLayout Group draws nothing itself; changing its visibility changes the visibility
   * of the views it references.
   */
  @NonNull
  public final Group groupStickerCount;

  @NonNull
  public final SimpleDraweeView img1;

  @NonNull
  public final SimpleDraweeView img2;

  @NonNull
  public final SimpleDraweeView img3;

  @NonNull
  public final SimpleDraweeView img4;

  @NonNull
  public final TextView nickname;

  @NonNull
  public final TextView packName;

  @NonNull
  public final AppCompatTextView stickerCount;

  private StickerPackStatsBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatTextView allCount, @NonNull CircleAvatarView avatar, @NonNull View bgCount,
      @NonNull ConstraintLayout content, @NonNull Group groupStickerCount,
      @NonNull SimpleDraweeView img1, @NonNull SimpleDraweeView img2,
      @NonNull SimpleDraweeView img3, @NonNull SimpleDraweeView img4, @NonNull TextView nickname,
      @NonNull TextView packName, @NonNull AppCompatTextView stickerCount) {
    this.rootView = rootView;
    this.allCount = allCount;
    this.avatar = avatar;
    this.bgCount = bgCount;
    this.content = content;
    this.groupStickerCount = groupStickerCount;
    this.img1 = img1;
    this.img2 = img2;
    this.img3 = img3;
    this.img4 = img4;
    this.nickname = nickname;
    this.packName = packName;
    this.stickerCount = stickerCount;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StickerPackStatsBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.all_count;
      AppCompatTextView allCount = ViewBindings.findChildViewById(rootView, id);
      if (allCount == null) {
        break missingId;
      }

      id = R.id.avatar;
      CircleAvatarView avatar = ViewBindings.findChildViewById(rootView, id);
      if (avatar == null) {
        break missingId;
      }

      id = R.id.bg_count;
      View bgCount = ViewBindings.findChildViewById(rootView, id);
      if (bgCount == null) {
        break missingId;
      }

      id = com.applovin.sdk.R.id.content;
      ConstraintLayout content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.group_sticker_count;
      // The Group is looked up like any drawn child, so its absence raises the same exception as a
      // missing view.
      Group groupStickerCount = ViewBindings.findChildViewById(rootView, id);
      if (groupStickerCount == null) {
        break missingId;
      }

      id = R.id.img1;
      SimpleDraweeView img1 = ViewBindings.findChildViewById(rootView, id);
      if (img1 == null) {
        break missingId;
      }

      id = R.id.img2;
      SimpleDraweeView img2 = ViewBindings.findChildViewById(rootView, id);
      if (img2 == null) {
        break missingId;
      }

      id = R.id.img3;
      SimpleDraweeView img3 = ViewBindings.findChildViewById(rootView, id);
      if (img3 == null) {
        break missingId;
      }

      id = R.id.img4;
      SimpleDraweeView img4 = ViewBindings.findChildViewById(rootView, id);
      if (img4 == null) {
        break missingId;
      }

      id = R.id.nickname;
      TextView nickname = ViewBindings.findChildViewById(rootView, id);
      if (nickname == null) {
        break missingId;
      }

      id = R.id.pack_name;
      TextView packName = ViewBindings.findChildViewById(rootView, id);
      if (packName == null) {
        break missingId;
      }

      id = R.id.sticker_count;
      AppCompatTextView stickerCount = ViewBindings.findChildViewById(rootView, id);
      if (stickerCount == null) {
        break missingId;
      }

      // Reached only after all twelve lookups succeed; the root cast throws ClassCastException if
      // the layout's root is not a ConstraintLayout.
      return new StickerPackStatsBinding((ConstraintLayout) rootView, allCount, avatar, bgCount,
          content, groupStickerCount, img1, img2, img3, img4, nickname, packName, stickerCount);
    }
    // id holds the id of the lookup that broke out, e.g. the group_sticker_count id when the Group
    // was absent, and getResourceName gives its full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
