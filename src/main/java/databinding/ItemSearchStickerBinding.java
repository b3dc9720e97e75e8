/*
 * Gives typed access to the thumbnail, editor container and text view of item_search_sticker under
 * a FrameLayout root. The single inflate overload builds the tree and hands it to bind, which
 * looks up thumbnail, editor_container and meme_input in that order. It returns a binding only
 * when all three are found, and otherwise throws.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

/**
 * Binding for item_search_sticker: the thumbnail and, over it, the editor container holding the
 * meme text.
 */
public final class ItemSearchStickerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final SimpleDraweeView thumbnail;

  @NonNull
  public final FrameLayout editorContainer;

  @NonNull
  public final TextView memeInput;

  /**
   * Private, so the three fields are set only by bind after every lookup has succeeded.
   */
  private ItemSearchStickerBinding(@NonNull FrameLayout rootView,
      @NonNull SimpleDraweeView thumbnail, @NonNull FrameLayout editorContainer,
      @NonNull TextView memeInput) {
    this.rootView = rootView;
    this.thumbnail = thumbnail;
    this.editorContainer = editorContainer;
    this.memeInput = memeInput;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSearchStickerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater does not attach, and parent supplies layout params. The root is added below
    // only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_search_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSearchStickerBinding bind(@NonNull View rootView) {
    int id;
    // id names the first view found missing.
    missingId: {
      id = R.id.thumbnail;
      // The explicit cast throws ClassCastException if the view with this id is not a
      // SimpleDraweeView, before the null check is reached.
      SimpleDraweeView thumbnail = (SimpleDraweeView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.editor_container;
      FrameLayout editorContainer = (FrameLayout) ViewBindings.findChildViewById(rootView, id);
      if (editorContainer == null) {
        break missingId;
      }

      id = R.id.meme_input;
      TextView memeInput = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (memeInput == null) {
        break missingId;
      }

      return new ItemSearchStickerBinding((FrameLayout) rootView, thumbnail, editorContainer,
          memeInput);
    }
    // Only a break reaches here. With thumbnail present and editor_container absent, the message
    // names editor_container and meme_input is not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
