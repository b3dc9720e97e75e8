/*
 * Gives typed access to the four required views of item_collection_select: two TextViews and two
 * ImageViews under a LinearLayout root. inflate builds the tree and passes it to bind, which looks
 * them up by id in order. It returns a binding only when each is found; otherwise it throws,
 * naming the first missing id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * Binding of layout item_collection_select.
 */
public final class ItemCollectionSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final ImageView ivAnimTag;

  @NonNull
  public final ImageView ivSelect;

  /**
   * Private, so an instance exists only after bind has found all four views.
   */
  private ItemCollectionSelectBinding(@NonNull LinearLayout rootView, @NonNull TextView tvName, @NonNull TextView tvCount, @NonNull ImageView ivAnimTag, @NonNull ImageView ivSelect) {
    this.rootView = rootView;
    this.tvName = tvName;
    this.tvCount = tvCount;
    this.ivAnimTag = ivAnimTag;
    this.ivSelect = ivSelect;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCollectionSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCollectionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params, and the inflater does not attach. The root is added
    // below when asked, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.item_collection_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCollectionSelectBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      id = R.id.tv_count;
      TextView tvCount = ViewBindings.findChildViewById(rootView, id);
      if (tvCount == null) {
        break missingId;
      }

      id = R.id.iv_anim_tag;
      // iv_anim_tag must be an ImageView; a view of another type with this id throws
      // ClassCastException here.
      ImageView ivAnimTag = ViewBindings.findChildViewById(rootView, id);
      if (ivAnimTag == null) {
        break missingId;
      }

      id = R.id.iv_select;
      ImageView ivSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivSelect == null) {
        break missingId;
      }

      // The cast needs a LinearLayout root.
      return new ItemCollectionSelectBinding((LinearLayout) rootView, tvName, tvCount, ivAnimTag, ivSelect);
    }
    // Only a break reaches here. If tv_count is missing, id still holds it and the message names
    // tv_count; iv_anim_tag and iv_select are not searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
