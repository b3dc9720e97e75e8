/*
 * Gives typed access to the five required views of dialog_login_reward under a FrameLayout root.
 * Both inflate overloads end in bind, which looks up btn_close, reward_view, login_area,
 * not_goto_container and not_goto_open in that order. It returns a binding with all five set, or
 * throws an exception naming the first one it could not find.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * Binding of layout dialog_login_reward.
 */
public final class DialogLoginRewardBinding implements ViewBinding {
  /**
   * Returned by getRoot; set from the view passed to bind after casting it to FrameLayout.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final FrameLayout rewardView;

  @NonNull
  public final FrameLayout loginArea;

  @NonNull
  public final LinearLayout notGotoContainer;

  @NonNull
  public final View notGotoOpen;

  /**
   * Private, so fields are set only with views that bind has already found.
   */
  private DialogLoginRewardBinding(@NonNull FrameLayout rootView, @NonNull ImageView btnClose, @NonNull FrameLayout rewardView, @NonNull FrameLayout loginArea, @NonNull LinearLayout notGotoContainer, @NonNull View notGotoOpen) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.rewardView = rewardView;
    this.loginArea = loginArea;
    this.notGotoContainer = notGotoContainer;
    this.notGotoOpen = notGotoOpen;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogLoginRewardBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent and no attachment: the root gets no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogLoginRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches here. The root is added to parent below only when attachToParent
    // is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_login_reward, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogLoginRewardBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    missingId: {
      id = R.id.btn_close;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.reward_view;
      FrameLayout rewardView = ViewBindings.findChildViewById(rootView, id);
      if (rewardView == null) {
        break missingId;
      }

      id = R.id.login_area;
      FrameLayout loginArea = ViewBindings.findChildViewById(rootView, id);
      if (loginArea == null) {
        break missingId;
      }

      id = R.id.not_goto_container;
      LinearLayout notGotoContainer = ViewBindings.findChildViewById(rootView, id);
      if (notGotoContainer == null) {
        break missingId;
      }

      id = R.id.not_goto_open;
      // Typed as a plain View, so a view of any type with this id is accepted.
      View notGotoOpen = ViewBindings.findChildViewById(rootView, id);
      if (notGotoOpen == null) {
        break missingId;
      }

      return new DialogLoginRewardBinding((FrameLayout) rootView, btnClose, rewardView, loginArea, notGotoContainer, notGotoOpen);
    }
    // Reached only by a break, so id is the failing lookup. If login_area is absent, the message
    // names it, and the two views after it are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
