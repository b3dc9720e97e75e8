/*
 * Binds layout_sticker_operation_bar_view, a FrameLayout bar of card-style buttons for collection,
 * edit, favorite and download, along with two icons and a plain View, download_tap. inflate builds
 * the bar and hands its root to bind. bind resolves the seven children in a fixed order and passes
 * them, with the root, to the private constructor. Because only bind calls that constructor, every
 * public field of a returned instance refers to a view found under the root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.wastickerkit.keyboard.R;

/**
 * The binding class of the layout file layout_sticker_operation_bar_view.xml.
 */
public final class StickerOperationBarBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final MaterialCardView collectionButton;

  @NonNull
  public final ImageView collectionIcon;

  @NonNull
  public final MaterialCardView editButton;

  @NonNull
  public final MaterialCardView favorButton;

  @NonNull
  public final ImageView favorIcon;

  @NonNull
  public final MaterialCardView normalDownloadButton;

  /**
   * Typed as plain View, so the lookup accepts any view class carrying download_tap, with no
   * narrower class check.
   */
  @NonNull
  public final View downloadTap;

  private StickerOperationBarBinding(@NonNull FrameLayout root,
      @NonNull MaterialCardView collectionButton, @NonNull ImageView collectionIcon,
      @NonNull MaterialCardView editButton, @NonNull MaterialCardView favorButton,
      @NonNull ImageView favorIcon, @NonNull MaterialCardView normalDownloadButton,
      @NonNull View downloadTap) {
    this.root = root;
    this.collectionButton = collectionButton;
    this.collectionIcon = collectionIcon;
    this.editButton = editButton;
    this.favorButton = favorButton;
    this.favorIcon = favorIcon;
    this.normalDownloadButton = normalDownloadButton;
    this.downloadTap = downloadTap;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static StickerOperationBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params without attaching; the manual addView below attaches only
    // when asked, and a true flag with a null parent throws NullPointerException there.
    View root = inflater.inflate(R.layout.layout_sticker_operation_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StickerOperationBarBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be reported by name.
    int id;
    // Seven lookups run in field order and stop at the first missing view. If favor_iv and
    // normal_download_btn are both absent, only favor_iv is named.
    missingId: {
      id = R.id.collection_btn;
      // Assigning the generic result to a MaterialCardView local makes the call check the view's
      // class, so a collection_btn of another type throws ClassCastException here rather than
      // breaking to the missing-ID error.
      MaterialCardView collectionButton = ViewBindings.findChildViewById(rootView, id);
      if (collectionButton == null) {
        break missingId;
      }

      id = R.id.collection_iv;
      ImageView collectionIcon = ViewBindings.findChildViewById(rootView, id);
      if (collectionIcon == null) {
        break missingId;
      }

      id = R.id.edit_btn;
      MaterialCardView editButton = ViewBindings.findChildViewById(rootView, id);
      if (editButton == null) {
        break missingId;
      }

      id = R.id.favor_btn;
      MaterialCardView favorButton = ViewBindings.findChildViewById(rootView, id);
      if (favorButton == null) {
        break missingId;
      }

      id = R.id.favor_iv;
      ImageView favorIcon = ViewBindings.findChildViewById(rootView, id);
      if (favorIcon == null) {
        break missingId;
      }

      id = R.id.normal_download_btn;
      MaterialCardView normalDownloadButton = ViewBindings.findChildViewById(rootView, id);
      if (normalDownloadButton == null) {
        break missingId;
      }

      id = R.id.download_tap;
      View downloadTap = ViewBindings.findChildViewById(rootView, id);
      if (downloadTap == null) {
        break missingId;
      }

      // The root is cast to FrameLayout only after all seven lookups; a root of another ViewGroup
      // type fails here with ClassCastException.
      return new StickerOperationBarBinding((FrameLayout) rootView, collectionButton,
          collectionIcon, editButton, favorButton, favorIcon, normalDownloadButton, downloadTap);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
