/*
 * Holds typed references for the fragment_wa_sticker layout: a LinearLayout root with two
 * LinearLayout containers, a RecyclerView, a SwipeRefreshLayout, a scan CardView, an
 * AVLoadingIndicatorView, and a tip CardView with a close ImageView. inflate creates the layout
 * and delegates to bind. bind resolves the eight children by ID in a fixed order and builds the
 * binding only when every lookup succeeds. A missing child raises an exception that names its
 * resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;

public final class WaStickerFragmentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout connectContainer;

  @NonNull
  public final LinearLayout mainContainer;

  @NonNull
  public final RecyclerView mainList;

  /**
   * The field is named scanButton but is bound from R.id.scan_btn, so layout edits must keep that
   * ID rather than one matching the field name.
   */
  @NonNull
  public final CardView scanButton;

  @NonNull
  public final AVLoadingIndicatorView scanProgressing;

  /**
   * swipeContainer is only held as a reference; no refresh listener or state is set in this class.
   */
  @NonNull
  public final SwipeRefreshLayout swipeContainer;

  @NonNull
  public final ImageView tipClose;

  @NonNull
  public final CardView waStickerTip;

  private WaStickerFragmentBinding(@NonNull LinearLayout root,
      @NonNull LinearLayout connectContainer, @NonNull LinearLayout mainContainer,
      @NonNull RecyclerView mainList, @NonNull CardView scanButton,
      @NonNull AVLoadingIndicatorView scanProgressing, @NonNull SwipeRefreshLayout swipeContainer,
      @NonNull ImageView tipClose, @NonNull CardView waStickerTip) {
    this.root = root;
    this.connectContainer = connectContainer;
    this.mainContainer = mainContainer;
    this.mainList = mainList;
    this.scanButton = scanButton;
    this.scanProgressing = scanProgressing;
    this.swipeContainer = swipeContainer;
    this.tipClose = tipClose;
    this.waStickerTip = waStickerTip;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static WaStickerFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false lets parent supply layout params without attaching the view. The addView below
    // is the only attach step, and it requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_wa_sticker, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaStickerFragmentBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup overwrites id before searching, so the failure path always reports the most
    // recent ID. For example, with connect_container, main_container and main_list present but
    // scan_btn absent, the message names scan_btn and the last four lookups never run.
    missingId: {
      id = R.id.connect_container;
      LinearLayout connectContainer = ViewBindings.findChildViewById(rootView, id);
      if (connectContainer == null) {
        break missingId;
      }

      // Unlike the other seven children, main_container is looked up with the ID constant from the
      // com.applovin.sdk R class rather than the app's R class.
      id = com.applovin.sdk.R.id.main_container;
      LinearLayout mainContainer = ViewBindings.findChildViewById(rootView, id);
      if (mainContainer == null) {
        break missingId;
      }

      id = R.id.main_list;
      RecyclerView mainList = ViewBindings.findChildViewById(rootView, id);
      if (mainList == null) {
        break missingId;
      }

      id = R.id.scan_btn;
      CardView scanButton = ViewBindings.findChildViewById(rootView, id);
      if (scanButton == null) {
        break missingId;
      }

      id = R.id.scan_progressing;
      AVLoadingIndicatorView scanProgressing = ViewBindings.findChildViewById(rootView, id);
      if (scanProgressing == null) {
        break missingId;
      }

      id = R.id.swipe_container;
      SwipeRefreshLayout swipeContainer = ViewBindings.findChildViewById(rootView, id);
      if (swipeContainer == null) {
        break missingId;
      }

      id = R.id.tip_close;
      ImageView tipClose = ViewBindings.findChildViewById(rootView, id);
      if (tipClose == null) {
        break missingId;
      }

      id = R.id.wa_sticker_tip;
      CardView waStickerTip = ViewBindings.findChildViewById(rootView, id);
      if (waStickerTip == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout, and the arguments follow the
      // constructor's parameter order, not the lookup IDs' names.
      return new WaStickerFragmentBinding((LinearLayout) rootView, connectContainer, mainContainer,
          mainList, scanButton, scanProgressing, swipeContainer, tipClose, waStickerTip);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
