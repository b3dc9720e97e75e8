/*
 * Binds the dialog_wagroup_join layout, whose FrameLayout root holds a close button, a layer
 * container and three layers, each wrapped in its own nested binding. inflate builds the tree and
 * passes the root to bind. bind finds each layer's root by id and hands it to the matching nested
 * bind, so children of a layer are resolved by that layer's binding, not here. Callers get nested
 * bindings for the layers and raw views for the rest.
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

import com.wastickerkit.keyboard.R;

public final class WaGroupJoinBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootLayout;

  @NonNull
  public final ImageView closeButton;

  /**
   * A nested binding rather than a view; the layer's root view is reached through its getRoot.
   */
  @NonNull
  public final LoadingRetryBinding failedLayer;

  @NonNull
  public final FrameLayout layerContainer;

  @NonNull
  public final PlainFrameBinding loadingLayer;

  @NonNull
  public final PlainLinearBinding successfulLayer;

  private WaGroupJoinBinding(@NonNull FrameLayout rootLayout, @NonNull ImageView closeButton,
      @NonNull LoadingRetryBinding failedLayer, @NonNull FrameLayout layerContainer,
      @NonNull PlainFrameBinding loadingLayer, @NonNull PlainLinearBinding successfulLayer) {
    this.rootLayout = rootLayout;
    this.closeButton = closeButton;
    this.failedLayer = failedLayer;
    this.layerContainer = layerContainer;
    this.loadingLayer = loadingLayer;
    this.successfulLayer = successfulLayer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static WaGroupJoinBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout parameters; attaching is done by the explicit addView below,
    // before bind runs.
    View root = inflater.inflate(R.layout.dialog_wagroup_join, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaGroupJoinBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.close_button;
      ImageView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.failed_layer;
      // Fetched as plain View because only the layer's root is needed here.
      View failedLayer = ViewBindings.findChildViewById(rootView, id);
      if (failedLayer == null) {
        break missingId;
      }
      // Called immediately, before layer_container is looked up; any exception thrown inside the
      // nested bind propagates out of this method unchanged and skips the missing-id message
      // below.
      LoadingRetryBinding binding_failedLayer = LoadingRetryBinding.bind(failedLayer);

      id = R.id.layer_container;
      FrameLayout layerContainer = ViewBindings.findChildViewById(rootView, id);
      if (layerContainer == null) {
        break missingId;
      }

      id = R.id.loading_layer;
      View loadingLayer = ViewBindings.findChildViewById(rootView, id);
      if (loadingLayer == null) {
        break missingId;
      }
      PlainFrameBinding binding_loadingLayer = PlainFrameBinding.bind(loadingLayer);

      id = R.id.successful_layer;
      View successfulLayer = ViewBindings.findChildViewById(rootView, id);
      if (successfulLayer == null) {
        break missingId;
      }
      PlainLinearBinding binding_successfulLayer = PlainLinearBinding.bind(successfulLayer);

      // The layer fields receive the nested bindings, so each layer's own children are already
      // resolved by the time this instance exists.
      return new WaGroupJoinBinding((FrameLayout) rootView, closeButton, binding_failedLayer,
          layerContainer, binding_loadingLayer, binding_successfulLayer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
