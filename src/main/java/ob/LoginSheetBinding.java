/*
 * Gives typed references to the views of the login_sheet layout. inflate inflates the layout and
 * hands its root to bind. bind looks up each child by id and either builds the binding from all of
 * them or throws, naming the first one it could not find. bind also requires the root to be a
 * FrameLayout.
 */
package ob;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewpager2.widget.ViewPager2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

/**
 * Binding of layout login_sheet.
 */
public final class LoginSheetBinding implements ViewBinding {
  /**
   * Private, so the root is reached only through getRoot.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * Every view field is final and set once by the constructor. None is null, because bind calls
   * the constructor only after every lookup has succeeded.
   */
  @NonNull
  public final ViewPager2 viewPager;

  @NonNull
  public final LinearLayout dotContainer;

  @NonNull
  public final LinearLayout requestPermission;

  @NonNull
  public final LinearLayout loginContainer;

  @NonNull
  public final TextView personalBtn;

  @NonNull
  public final TextView nameBtn;

  @NonNull
  public final TextView nameBtn2;

  @NonNull
  public final TextView gotoYoutube;

  @NonNull
  public final TextView googleBtn;

  @NonNull
  public final TextView anonymousBtn;

  @NonNull
  public final LinearLayout testerContainer;

  @NonNull
  public final FrameLayout logins;

  @NonNull
  public final EditText password;

  @NonNull
  public final FrameLayout passwords;

  @NonNull
  public final EditText passwordInput;

  @NonNull
  public final TextView signInBtn;

  @NonNull
  public final TextView switchAccount;

  /**
   * Typed as View, so callers get only View methods without a cast.
   */
  @NonNull
  public final View checkBox;

  @NonNull
  public final TextView agreementContent;

  @NonNull
  public final ProgressBar progress;

  /**
   * Private, so instances come only from bind, which passes the views in this parameter order.
   */
  private LoginSheetBinding(@NonNull FrameLayout rootView, @NonNull ViewPager2 viewPager, @NonNull LinearLayout dotContainer, @NonNull LinearLayout requestPermission, @NonNull LinearLayout loginContainer, @NonNull TextView personalBtn, @NonNull TextView nameBtn, @NonNull TextView nameBtn2, @NonNull TextView gotoYoutube, @NonNull TextView googleBtn, @NonNull TextView anonymousBtn, @NonNull LinearLayout testerContainer, @NonNull FrameLayout logins, @NonNull EditText password, @NonNull FrameLayout passwords, @NonNull EditText passwordInput, @NonNull TextView signInBtn, @NonNull TextView switchAccount, @NonNull View checkBox, @NonNull TextView agreementContent, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.viewPager = viewPager;
    this.dotContainer = dotContainer;
    this.requestPermission = requestPermission;
    this.loginContainer = loginContainer;
    this.personalBtn = personalBtn;
    this.nameBtn = nameBtn;
    this.nameBtn2 = nameBtn2;
    this.gotoYoutube = gotoYoutube;
    this.googleBtn = googleBtn;
    this.anonymousBtn = anonymousBtn;
    this.testerContainer = testerContainer;
    this.logins = logins;
    this.password = password;
    this.passwords = passwords;
    this.passwordInput = passwordInput;
    this.signInBtn = signInBtn;
    this.switchAccount = switchAccount;
    this.checkBox = checkBox;
    this.agreementContent = agreementContent;
    this.progress = progress;
  }

  /**
   * Meets ViewBinding.getRoot with the narrower FrameLayout return type.
   */
  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root's layout_width and layout_height are not applied as
   * LayoutParams until the root is added to a parent.
   */
  @NonNull
  public static LoginSheetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LoginSheetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes attachToRoot false. With true, inflate would return the parent instead of the
    // layout's root. The root is added to the parent by hand below.
    View root = inflater.inflate(R.layout.login_sheet, parent, false);
    // attachToParent true with a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LoginSheetBinding bind(@NonNull View rootView) {
    // Each child is looked up in turn; the first missing one is reported by its resource name.
    int id;
    // id always holds the id of the lookup in progress, so after a break it names the missing
    // view. Every failed lookup breaks out to the throw below the block. The block can end only by
    // that break or by the return at its end.
    missingId: {
      id = R.id.view_pager;
      // A view that has this id but another class fails with ClassCastException at this
      // assignment; it is not reported as missing.
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Lookups run in field order. That order only decides which id gets reported when several
      // views are missing.
      id = R.id.dot_container;
      LinearLayout dotContainer = ViewBindings.findChildViewById(rootView, id);
      if (dotContainer == null) {
        break missingId;
      }

      id = R.id.request_permission;
      LinearLayout requestPermission = ViewBindings.findChildViewById(rootView, id);
      if (requestPermission == null) {
        break missingId;
      }

      id = R.id.login_container;
      LinearLayout loginContainer = ViewBindings.findChildViewById(rootView, id);
      if (loginContainer == null) {
        break missingId;
      }

      id = R.id.personal_btn;
      TextView personalBtn = ViewBindings.findChildViewById(rootView, id);
      if (personalBtn == null) {
        break missingId;
      }

      id = R.id.name_btn;
      TextView nameBtn = ViewBindings.findChildViewById(rootView, id);
      if (nameBtn == null) {
        break missingId;
      }

      id = R.id.name_btn2;
      TextView nameBtn2 = ViewBindings.findChildViewById(rootView, id);
      if (nameBtn2 == null) {
        break missingId;
      }

      id = R.id.goto_youtube;
      TextView gotoYoutube = ViewBindings.findChildViewById(rootView, id);
      if (gotoYoutube == null) {
        break missingId;
      }

      id = R.id.google_btn;
      TextView googleBtn = ViewBindings.findChildViewById(rootView, id);
      if (googleBtn == null) {
        break missingId;
      }

      id = R.id.anonymous_btn;
      TextView anonymousBtn = ViewBindings.findChildViewById(rootView, id);
      if (anonymousBtn == null) {
        break missingId;
      }

      id = R.id.tester_container;
      LinearLayout testerContainer = ViewBindings.findChildViewById(rootView, id);
      if (testerContainer == null) {
        break missingId;
      }

      id = R.id.logins;
      FrameLayout logins = ViewBindings.findChildViewById(rootView, id);
      if (logins == null) {
        break missingId;
      }

      id = R.id.password;
      EditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.passwords;
      FrameLayout passwords = ViewBindings.findChildViewById(rootView, id);
      if (passwords == null) {
        break missingId;
      }

      id = R.id.password_input;
      EditText passwordInput = ViewBindings.findChildViewById(rootView, id);
      if (passwordInput == null) {
        break missingId;
      }

      id = R.id.sign_in_btn;
      TextView signInBtn = ViewBindings.findChildViewById(rootView, id);
      if (signInBtn == null) {
        break missingId;
      }

      id = R.id.switch_account;
      TextView switchAccount = ViewBindings.findChildViewById(rootView, id);
      if (switchAccount == null) {
        break missingId;
      }

      // Looked up as plain View, so any widget class in the layout satisfies this check.
      id = R.id.check_box;
      View checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.agreement_content;
      TextView agreementContent = ViewBindings.findChildViewById(rootView, id);
      if (agreementContent == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // bind expects a FrameLayout root; any other root type throws ClassCastException at this
      // cast.
      return new LoginSheetBinding((FrameLayout) rootView, viewPager, dotContainer, requestPermission, loginContainer, personalBtn, nameBtn, nameBtn2, gotoYoutube, googleBtn, anonymousBtn, testerContainer, logins, password, passwords, passwordInput, signInBtn, switchAccount, checkBox, agreementContent, progress);
    }
    // getResourceName returns the full package:type/entry name, so a missing R.id.progress is
    // reported with a name ending in ":id/progress".
    String missingId = rootView.getResources().getResourceName(id);
    // Failing here stops a layout that lacks a view at bind time, so no field of the binding is
    // ever left null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
