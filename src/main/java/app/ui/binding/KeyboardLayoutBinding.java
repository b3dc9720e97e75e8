/*
 * Holds typed references to the 48 required children of a layout whose root is a ConstraintLayout,
 * and exposes them as public final fields. bind resolves each id in a fixed order under the root
 * the caller supplies, because nothing here inflates a view. It stops at the first id that is
 * absent and throws with that id's resource name; otherwise it passes every view to the private
 * constructor, which only stores them. getRoot returns that same root, so the binding keeps no
 * state beyond these references.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.wastickerkit.keyboard.R;

public final class KeyboardLayoutBinding implements ViewBinding {
  /**
   * This is the same view that was passed to bind, and getRoot returns it.
   */
  @NonNull
  private final ConstraintLayout root;

  /**
   * Bound from the id add; every field here is set once in the constructor.
   */
  @NonNull
  public final CardView add;

  @NonNull
  public final TextView addTips;

  @NonNull
  public final ConstraintLayout header;

  @NonNull
  public final AppCompatImageView headerMenu;

  /**
   * icon1 through icon3 come from the ids ic1, ic2 and ic3, so the field names and the id names
   * differ.
   */
  @NonNull
  public final AppCompatTextView icon1;

  @NonNull
  public final AppCompatTextView icon2;

  @NonNull
  public final AppCompatTextView icon3;

  /**
   * The six iconX cards come from ic_msg, ic_pp, ic_preference, ic_tlg, ic_tos and ic_wa.
   */
  @NonNull
  public final CardView iconMsg;

  @NonNull
  public final CardView iconPp;

  @NonNull
  public final CardView iconPreference;

  @NonNull
  public final CardView iconTlg;

  @NonNull
  public final CardView iconTos;

  @NonNull
  public final CardView iconWa;

  /**
   * Bound from img. It is a plain ImageView, while image1 to image3 (from img1 to img3) are
   * AppCompatImageView.
   */
  @NonNull
  public final ImageView image;

  @NonNull
  public final AppCompatImageView image1;

  @NonNull
  public final AppCompatImageView image2;

  @NonNull
  public final AppCompatImageView image3;

  /**
   * imageMsg through imageWa come from img_msg, img_pp, img_preference, img_tlg, img_tos and
   * img_wa.
   */
  @NonNull
  public final ImageView imageMsg;

  @NonNull
  public final ImageView imagePp;

  @NonNull
  public final ImageView imagePreference;

  @NonNull
  public final ImageView imageTlg;

  @NonNull
  public final ImageView imageTos;

  @NonNull
  public final ImageView imageWa;

  /**
   * The itemX fields are typed only as View, so any widget with the matching item_ id passes bind,
   * and callers get no widget-specific methods without a cast.
   */
  @NonNull
  public final View itemMsg;

  @NonNull
  public final View itemPp;

  @NonNull
  public final View itemPreference;

  @NonNull
  public final View itemTlg;

  @NonNull
  public final View itemTos;

  @NonNull
  public final View itemWa;

  @NonNull
  public final AppCompatImageView next;

  @NonNull
  public final ConstraintLayout parentSettings;

  @NonNull
  public final TextView send;

  @NonNull
  public final ConstraintLayout step1;

  @NonNull
  public final ConstraintLayout step2;

  /**
   * Only the msg, tlg and wa groups have a switcher. The pp, preference and tos groups have an
   * icon, image, item and tips view but no switcher.
   */
  @NonNull
  public final ImageView switcherMsg;

  @NonNull
  public final ImageView switcherTlg;

  @NonNull
  public final ImageView switcherWa;

  /**
   * tips1 to tips3 come from ids of the same name and are AppCompatTextView, unlike the plain
   * TextView tips fields below.
   */
  @NonNull
  public final AppCompatTextView tips1;

  @NonNull
  public final AppCompatTextView tips2;

  @NonNull
  public final AppCompatTextView tips3;

  /**
   * Bound from tips_enter_mode; it has no matching icon, image or item view.
   */
  @NonNull
  public final TextView tipsEnterMode;

  @NonNull
  public final TextView tipsMsg;

  @NonNull
  public final TextView tipsPp;

  @NonNull
  public final TextView tipsPreference;

  @NonNull
  public final TextView tipsTlg;

  @NonNull
  public final TextView tipsTos;

  @NonNull
  public final TextView tipsWa;

  @NonNull
  public final TextView unlock;

  /**
   * The constructor is private, so bind is the only way to create a binding, and it stores each
   * argument unchecked because bind has already rejected nulls. Adding a view needs a field, a
   * parameter, an assignment, a lookup and an argument. The positions must match, since many
   * parameters share a type (seven CardView, nine plain ImageView) and a swapped pair would still
   * compile.
   */
  private KeyboardLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull CardView add,
      @NonNull TextView addTips, @NonNull ConstraintLayout header,
      @NonNull AppCompatImageView headerMenu, @NonNull AppCompatTextView icon1,
      @NonNull AppCompatTextView icon2, @NonNull AppCompatTextView icon3,
      @NonNull CardView iconMsg, @NonNull CardView iconPp, @NonNull CardView iconPreference,
      @NonNull CardView iconTlg, @NonNull CardView iconTos, @NonNull CardView iconWa,
      @NonNull ImageView image, @NonNull AppCompatImageView image1,
      @NonNull AppCompatImageView image2, @NonNull AppCompatImageView image3,
      @NonNull ImageView imageMsg, @NonNull ImageView imagePp, @NonNull ImageView imagePreference,
      @NonNull ImageView imageTlg, @NonNull ImageView imageTos, @NonNull ImageView imageWa,
      @NonNull View itemMsg, @NonNull View itemPp, @NonNull View itemPreference,
      @NonNull View itemTlg, @NonNull View itemTos, @NonNull View itemWa,
      @NonNull AppCompatImageView next, @NonNull ConstraintLayout parentSettings,
      @NonNull TextView send, @NonNull ConstraintLayout step1, @NonNull ConstraintLayout step2,
      @NonNull ImageView switcherMsg, @NonNull ImageView switcherTlg, @NonNull ImageView switcherWa,
      @NonNull AppCompatTextView tips1, @NonNull AppCompatTextView tips2,
      @NonNull AppCompatTextView tips3, @NonNull TextView tipsEnterMode, @NonNull TextView tipsMsg,
      @NonNull TextView tipsPp, @NonNull TextView tipsPreference, @NonNull TextView tipsTlg,
      @NonNull TextView tipsTos, @NonNull TextView tipsWa, @NonNull TextView unlock) {
    this.root = rootView;
    this.add = add;
    this.addTips = addTips;
    this.header = header;
    this.headerMenu = headerMenu;
    this.icon1 = icon1;
    this.icon2 = icon2;
    this.icon3 = icon3;
    this.iconMsg = iconMsg;
    this.iconPp = iconPp;
    this.iconPreference = iconPreference;
    this.iconTlg = iconTlg;
    this.iconTos = iconTos;
    this.iconWa = iconWa;
    this.image = image;
    this.image1 = image1;
    this.image2 = image2;
    this.image3 = image3;
    this.imageMsg = imageMsg;
    this.imagePp = imagePp;
    this.imagePreference = imagePreference;
    this.imageTlg = imageTlg;
    this.imageTos = imageTos;
    this.imageWa = imageWa;
    this.itemMsg = itemMsg;
    this.itemPp = itemPp;
    this.itemPreference = itemPreference;
    this.itemTlg = itemTlg;
    this.itemTos = itemTos;
    this.itemWa = itemWa;
    this.next = next;
    this.parentSettings = parentSettings;
    this.send = send;
    this.step1 = step1;
    this.step2 = step2;
    this.switcherMsg = switcherMsg;
    this.switcherTlg = switcherTlg;
    this.switcherWa = switcherWa;
    this.tips1 = tips1;
    this.tips2 = tips2;
    this.tips3 = tips3;
    this.tipsEnterMode = tipsEnterMode;
    this.tipsMsg = tipsMsg;
    this.tipsPp = tipsPp;
    this.tipsPreference = tipsPreference;
    this.tipsTlg = tipsTlg;
    this.tipsTos = tipsTos;
    this.tipsWa = tipsWa;
    this.unlock = unlock;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // This returns the view given to bind, already cast when the binding was built.
    return root;
  }

  /**
   * rootView must be the inflated root of this layout. The ConstraintLayout cast happens only
   * after every lookup succeeds, so a wrong root with a missing child reports the missing view,
   * not a ClassCastException.
   */
  @NonNull
  public static KeyboardLayoutBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // id is assigned before each lookup, so on a break it still holds the id that failed. The
    // block's normal exit is the return, so reaching the lines after the block always means one
    // lookup came back null.
    missingId: {
      // Lookups run in field order. If both header and next are absent, header is tried first, so
      // the error names header and next is never searched.
      id = com.applovin.sdk.R.id.add;
      CardView add = ViewBindings.findChildViewById(rootView, id);
      if (add == null) {
        break missingId;
      }

      id = R.id.add_tips;
      TextView addTips = ViewBindings.findChildViewById(rootView, id);
      if (addTips == null) {
        break missingId;
      }

      id = R.id.header;
      ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.header_menu;
      AppCompatImageView headerMenu = ViewBindings.findChildViewById(rootView, id);
      if (headerMenu == null) {
        break missingId;
      }

      // The error reports the id name ic1, not the field name icon1, so search the layout by id
      // when tracing a failure.
      id = R.id.ic1;
      AppCompatTextView icon1 = ViewBindings.findChildViewById(rootView, id);
      if (icon1 == null) {
        break missingId;
      }

      id = R.id.ic2;
      AppCompatTextView icon2 = ViewBindings.findChildViewById(rootView, id);
      if (icon2 == null) {
        break missingId;
      }

      id = R.id.ic3;
      AppCompatTextView icon3 = ViewBindings.findChildViewById(rootView, id);
      if (icon3 == null) {
        break missingId;
      }

      id = R.id.ic_msg;
      CardView iconMsg = ViewBindings.findChildViewById(rootView, id);
      if (iconMsg == null) {
        break missingId;
      }

      id = R.id.ic_pp;
      CardView iconPp = ViewBindings.findChildViewById(rootView, id);
      if (iconPp == null) {
        break missingId;
      }

      id = R.id.ic_preference;
      CardView iconPreference = ViewBindings.findChildViewById(rootView, id);
      if (iconPreference == null) {
        break missingId;
      }

      id = R.id.ic_tlg;
      CardView iconTlg = ViewBindings.findChildViewById(rootView, id);
      if (iconTlg == null) {
        break missingId;
      }

      id = R.id.ic_tos;
      CardView iconTos = ViewBindings.findChildViewById(rootView, id);
      if (iconTos == null) {
        break missingId;
      }

      id = R.id.ic_wa;
      CardView iconWa = ViewBindings.findChildViewById(rootView, id);
      if (iconWa == null) {
        break missingId;
      }

      id = R.id.img;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.img1;
      AppCompatImageView image1 = ViewBindings.findChildViewById(rootView, id);
      if (image1 == null) {
        break missingId;
      }

      id = R.id.img2;
      AppCompatImageView image2 = ViewBindings.findChildViewById(rootView, id);
      if (image2 == null) {
        break missingId;
      }

      id = R.id.img3;
      AppCompatImageView image3 = ViewBindings.findChildViewById(rootView, id);
      if (image3 == null) {
        break missingId;
      }

      id = R.id.img_msg;
      ImageView imageMsg = ViewBindings.findChildViewById(rootView, id);
      if (imageMsg == null) {
        break missingId;
      }

      id = R.id.img_pp;
      ImageView imagePp = ViewBindings.findChildViewById(rootView, id);
      if (imagePp == null) {
        break missingId;
      }

      id = R.id.img_preference;
      ImageView imagePreference = ViewBindings.findChildViewById(rootView, id);
      if (imagePreference == null) {
        break missingId;
      }

      id = R.id.img_tlg;
      ImageView imageTlg = ViewBindings.findChildViewById(rootView, id);
      if (imageTlg == null) {
        break missingId;
      }

      id = R.id.img_tos;
      ImageView imageTos = ViewBindings.findChildViewById(rootView, id);
      if (imageTos == null) {
        break missingId;
      }

      id = R.id.img_wa;
      ImageView imageWa = ViewBindings.findChildViewById(rootView, id);
      if (imageWa == null) {
        break missingId;
      }

      // A View-typed lookup accepts any widget with this id, so only absence, not the widget's
      // type, can fail here.
      id = R.id.item_msg;
      View itemMsg = ViewBindings.findChildViewById(rootView, id);
      if (itemMsg == null) {
        break missingId;
      }

      id = R.id.item_pp;
      View itemPp = ViewBindings.findChildViewById(rootView, id);
      if (itemPp == null) {
        break missingId;
      }

      id = R.id.item_preference;
      View itemPreference = ViewBindings.findChildViewById(rootView, id);
      if (itemPreference == null) {
        break missingId;
      }

      id = R.id.item_tlg;
      View itemTlg = ViewBindings.findChildViewById(rootView, id);
      if (itemTlg == null) {
        break missingId;
      }

      id = R.id.item_tos;
      View itemTos = ViewBindings.findChildViewById(rootView, id);
      if (itemTos == null) {
        break missingId;
      }

      id = R.id.item_wa;
      View itemWa = ViewBindings.findChildViewById(rootView, id);
      if (itemWa == null) {
        break missingId;
      }

      id = R.id.next;
      AppCompatImageView next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.parent_settings;
      ConstraintLayout parentSettings = ViewBindings.findChildViewById(rootView, id);
      if (parentSettings == null) {
        break missingId;
      }

      id = R.id.send;
      TextView send = ViewBindings.findChildViewById(rootView, id);
      if (send == null) {
        break missingId;
      }

      id = R.id.step1;
      ConstraintLayout step1 = ViewBindings.findChildViewById(rootView, id);
      if (step1 == null) {
        break missingId;
      }

      id = R.id.step2;
      ConstraintLayout step2 = ViewBindings.findChildViewById(rootView, id);
      if (step2 == null) {
        break missingId;
      }

      // Only three switcher lookups exist; a switcher added for another group needs its own step
      // here and a matching constructor parameter.
      id = R.id.switcher_msg;
      ImageView switcherMsg = ViewBindings.findChildViewById(rootView, id);
      if (switcherMsg == null) {
        break missingId;
      }

      id = R.id.switcher_tlg;
      ImageView switcherTlg = ViewBindings.findChildViewById(rootView, id);
      if (switcherTlg == null) {
        break missingId;
      }

      id = R.id.switcher_wa;
      ImageView switcherWa = ViewBindings.findChildViewById(rootView, id);
      if (switcherWa == null) {
        break missingId;
      }

      id = R.id.tips1;
      AppCompatTextView tips1 = ViewBindings.findChildViewById(rootView, id);
      if (tips1 == null) {
        break missingId;
      }

      id = R.id.tips2;
      AppCompatTextView tips2 = ViewBindings.findChildViewById(rootView, id);
      if (tips2 == null) {
        break missingId;
      }

      id = R.id.tips3;
      AppCompatTextView tips3 = ViewBindings.findChildViewById(rootView, id);
      if (tips3 == null) {
        break missingId;
      }

      id = R.id.tips_enter_mode;
      TextView tipsEnterMode = ViewBindings.findChildViewById(rootView, id);
      if (tipsEnterMode == null) {
        break missingId;
      }

      id = R.id.tips_msg;
      TextView tipsMsg = ViewBindings.findChildViewById(rootView, id);
      if (tipsMsg == null) {
        break missingId;
      }

      id = R.id.tips_pp;
      TextView tipsPp = ViewBindings.findChildViewById(rootView, id);
      if (tipsPp == null) {
        break missingId;
      }

      id = R.id.tips_preference;
      TextView tipsPreference = ViewBindings.findChildViewById(rootView, id);
      if (tipsPreference == null) {
        break missingId;
      }

      id = R.id.tips_tlg;
      TextView tipsTlg = ViewBindings.findChildViewById(rootView, id);
      if (tipsTlg == null) {
        break missingId;
      }

      id = R.id.tips_tos;
      TextView tipsTos = ViewBindings.findChildViewById(rootView, id);
      if (tipsTos == null) {
        break missingId;
      }

      id = R.id.tips_wa;
      TextView tipsWa = ViewBindings.findChildViewById(rootView, id);
      if (tipsWa == null) {
        break missingId;
      }

      id = R.id.unlock;
      TextView unlock = ViewBindings.findChildViewById(rootView, id);
      if (unlock == null) {
        break missingId;
      }

      // This is reached only when all 48 lookups returned non-null. The cast throws
      // ClassCastException if the root is another type, and the arguments must follow the
      // constructor's parameter order exactly.
      return new KeyboardLayoutBinding((ConstraintLayout) rootView, add, addTips, header,
          headerMenu, icon1, icon2, icon3, iconMsg, iconPp, iconPreference, iconTlg, iconTos,
          iconWa, image, image1, image2, image3, imageMsg, imagePp, imagePreference, imageTlg,
          imageTos, imageWa, itemMsg, itemPp, itemPreference, itemTlg, itemTos, itemWa, next,
          parentSettings, send, step1, step2, switcherMsg, switcherTlg, switcherWa, tips1, tips2,
          tips3, tipsEnterMode, tipsMsg, tipsPp, tipsPreference, tipsTlg, tipsTos, tipsWa, unlock);
    }
    // getResourceName turns the failing integer into a qualified name. For example, if step2 is
    // the first missing view, the message ends with a name of the form package:id/step2.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view ends bind with this exception, so callers never receive a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
