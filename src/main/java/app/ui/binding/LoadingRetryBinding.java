/*
 * Binds a RelativeLayout retry view that holds a LinearLayout and a CardBtn retry button. bind
 * looks up both children by ID and constructs the binding only when both exist. There is no
 * inflate method, so callers pass an already inflated root.
 */
package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.applovin.sdk.R;
import com.bratelio.sticker.widgets.CardBtn;

public final class LoadingRetryBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout root;

  @NonNull
  public final LinearLayout center;

  @NonNull
  public final CardBtn retryButton;

  private LoadingRetryBinding(@NonNull RelativeLayout root, @NonNull LinearLayout center,
      @NonNull CardBtn retryButton) {
    this.root = root;
    this.center = center;
    this.retryButton = retryButton;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return root;
  }

  @NonNull
  public static LoadingRetryBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // center is resolved with the ID from the imported com.applovin.sdk R class, while
      // retry_button uses the app's own R class. Because center is looked up first, a missing
      // center is the one reported even if retry_button is also absent.
      id = R.id.center;
      LinearLayout center = ViewBindings.findChildViewById(rootView, id);
      if (center == null) {
        break missingId;
      }

      id = com.wastickerkit.keyboard.R.id.retry_button;
      CardBtn retryButton = ViewBindings.findChildViewById(rootView, id);
      if (retryButton == null) {
        break missingId;
      }

      // The cast requires the root to be a RelativeLayout.
      return new LoadingRetryBinding((RelativeLayout) rootView, center, retryButton);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
