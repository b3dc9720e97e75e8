/*
 * Builds or binds the fragment_search_all layout, whose FrameLayout root holds a RecyclerView and
 * two FrameLayout containers. inflate builds the view tree, optionally attaches it, and hands the
 * root to bind. bind looks up the three children by id and throws with the name of the first one
 * missing; otherwise it stores them in a binding whose getRoot returns that root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class PackListBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  /**
   * Bound from the id pack_rv, which does not match the field name.
   */
  @NonNull
  public final RecyclerView packList;

  @NonNull
  public final FrameLayout textCreatorContainer;

  @NonNull
  public final FrameLayout textCreatorContainerClick;

  private PackListBinding(@NonNull FrameLayout rootView, @NonNull RecyclerView packList,
      @NonNull FrameLayout textCreatorContainer,
      @NonNull FrameLayout textCreatorContainerClick) {
    this.root = rootView;
    this.packList = packList;
    this.textCreatorContainer = textCreatorContainer;
    this.textCreatorContainerClick = textCreatorContainerClick;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  /**
   * parent may be null only when attachToParent is false; with true, addView is called on it and a
   * null parent throws.
   */
  @NonNull
  public static PackListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false returns the layout's own root rather than parent, which
    // bind needs to search, so any attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.fragment_search_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PackListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Lookups run in the order pack_rv, text_creator_container, text_creator_container_click; if
    // the first two are both absent, only pack_rv is named.
    missingId: {
      id = R.id.pack_rv;
      RecyclerView packList = ViewBindings.findChildViewById(rootView, id);
      if (packList == null) {
        break missingId;
      }

      id = R.id.text_creator_container;
      FrameLayout textCreatorContainer = ViewBindings.findChildViewById(rootView, id);
      if (textCreatorContainer == null) {
        break missingId;
      }

      id = R.id.text_creator_container_click;
      FrameLayout textCreatorContainerClick = ViewBindings.findChildViewById(rootView, id);
      if (textCreatorContainerClick == null) {
        break missingId;
      }

      // This is reached only when all three lookups succeeded; the cast throws ClassCastException
      // if the root is not a FrameLayout.
      return new PackListBinding((FrameLayout) rootView, packList, textCreatorContainer,
          textCreatorContainerClick);
    }
    // The message uses the qualified resource name, such as package:id/pack_rv, instead of the
    // integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
