/*
 * Gives typed, final references to the views of the simulated-download dialog layout. That layout
 * holds separate areas for preparing, success, failure, an error state and a cancel prompt, along
 * with ad and close views. inflate creates the layout, optionally attaches it, and delegates to
 * bind. bind resolves all thirty child ids one after another and builds the binding only if every
 * lookup succeeds. Otherwise it throws, naming the first id in its lookup order that was absent.
 * No lookups happen after construction; every field is fixed for the life of the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.CardBtn;

public final class SimulateDownloadDialogBinding implements ViewBinding {
    /**
     * Top-level view of the layout, returned by getRoot; it is distinct from the rootView field
     * below, which is a child found by id.
     */
    @NonNull
    private final FrameLayout rootLayout;

    /**
     * Fields use the widget's own class (CardBtn, CardView, AppCompat types) because the value
     * from findChildViewById is cast to the declared type. If the layout's view class changes,
     * this type must change with it, or binding fails with a ClassCastException.
     */
    @NonNull
    public final CardBtn activeButton;

    @NonNull
    public final CardView activeMakeMore;

    @NonNull
    public final FrameLayout activeWa;

    @NonNull
    public final ImageView adBadge;

    @NonNull
    public final FrameLayout adLayout;

    @NonNull
    public final TextView addFailText;

    @NonNull
    public final FrameLayout adRoot;

    @NonNull
    public final AVLoadingIndicatorView animationView;

    @NonNull
    public final CardBtn cancelActiveButton;

    @NonNull
    public final LinearLayout cancelArea;

    @NonNull
    public final TextView cancelTitle;

    @NonNull
    public final TextView cancelWarningText;

    @NonNull
    public final FrameLayout closeButton;

    @NonNull
    public final LinearLayout failArea;

    @NonNull
    public final AppCompatImageView howIcon;

    @NonNull
    public final AppCompatImageView successIcon;

    @NonNull
    public final CardBtn oopsActiveButton;

    @NonNull
    public final LinearLayout oopsArea;

    @NonNull
    public final TextView oopsTitle;

    @NonNull
    public final TextView oopsWarningText;

    @NonNull
    public final TextView prepareSubtitle;

    @NonNull
    public final TextView prepareTitle;

    @NonNull
    public final FrameLayout preparingArea;

    @NonNull
    public final CardBtn retryButton;

    /**
     * A child LinearLayout with the id root_view, not the layout root; code wanting the dialog's
     * top-level view must use getRoot instead.
     */
    @NonNull
    public final LinearLayout rootView;

    @NonNull
    public final LinearLayout successArea;

    @NonNull
    public final TextView successTitle;

    @NonNull
    public final AppCompatTextView tipsHow;

    @NonNull
    public final ConstraintLayout topArea;

    @NonNull
    public final TextView warningText;

    /**
     * Takes the root plus thirty views positionally, with many of the same type (several TextView,
     * LinearLayout, FrameLayout and CardBtn arguments). Misordering two of them compiles but swaps
     * views silently, so keep this list, the field list and the call in bind in the same order.
     */
    private SimulateDownloadDialogBinding(@NonNull FrameLayout rootLayout,
            @NonNull CardBtn activeButton, @NonNull CardView activeMakeMore,
            @NonNull FrameLayout activeWa, @NonNull ImageView adBadge,
            @NonNull FrameLayout adLayout, @NonNull TextView addFailText,
            @NonNull FrameLayout adRoot, @NonNull AVLoadingIndicatorView animationView,
            @NonNull CardBtn cancelActiveButton, @NonNull LinearLayout cancelArea,
            @NonNull TextView cancelTitle, @NonNull TextView cancelWarningText,
            @NonNull FrameLayout closeButton, @NonNull LinearLayout failArea,
            @NonNull AppCompatImageView howIcon, @NonNull AppCompatImageView successIcon,
            @NonNull CardBtn oopsActiveButton, @NonNull LinearLayout oopsArea,
            @NonNull TextView oopsTitle, @NonNull TextView oopsWarningText,
            @NonNull TextView prepareSubtitle, @NonNull TextView prepareTitle,
            @NonNull FrameLayout preparingArea, @NonNull CardBtn retryButton,
            @NonNull LinearLayout rootView, @NonNull LinearLayout successArea,
            @NonNull TextView successTitle, @NonNull AppCompatTextView tipsHow,
            @NonNull ConstraintLayout topArea, @NonNull TextView warningText) {
        this.rootLayout = rootLayout;
        this.activeButton = activeButton;
        this.activeMakeMore = activeMakeMore;
        this.activeWa = activeWa;
        this.adBadge = adBadge;
        this.adLayout = adLayout;
        this.addFailText = addFailText;
        this.adRoot = adRoot;
        this.animationView = animationView;
        this.cancelActiveButton = cancelActiveButton;
        this.cancelArea = cancelArea;
        this.cancelTitle = cancelTitle;
        this.cancelWarningText = cancelWarningText;
        this.closeButton = closeButton;
        this.failArea = failArea;
        this.howIcon = howIcon;
        this.successIcon = successIcon;
        this.oopsActiveButton = oopsActiveButton;
        this.oopsArea = oopsArea;
        this.oopsTitle = oopsTitle;
        this.oopsWarningText = oopsWarningText;
        this.prepareSubtitle = prepareSubtitle;
        this.prepareTitle = prepareTitle;
        this.preparingArea = preparingArea;
        this.retryButton = retryButton;
        // This field receives the child bind stored as rootView2, not the view passed to bind.
        this.rootView = rootView;
        this.successArea = successArea;
        this.successTitle = successTitle;
        this.tipsHow = tipsHow;
        this.topArea = topArea;
        this.warningText = warningText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootLayout;
    }

    @NonNull
    public static SimulateDownloadDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflated with attach set to false so bind receives the dialog's own root; parent,
        // when given, only supplies layout parameters.
        View root = inflater.inflate(R.layout.dialog_simulate_download, parent, false);
        // With the flag true, parent must be non-null because addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        // Binding happens after any addView, so a missing view throws after the layout is already
        // in the parent.
        return bind(root);
    }

    @NonNull
    public static SimulateDownloadDialogBinding bind(@NonNull View rootView) {
        // Breaks out on the first missing view; id then names that view.
        int id;
        // The labeled block gives every failed lookup one exit: break leaves id holding the id
        // just tried, and the code after the block turns it into the exception.
        missingId: {
            // Lookups run in order of id name, so when several views are missing only the first in
            // this order is reported. For example, if both retry_btn and close_btn are absent, the
            // exception names close_btn because it is checked earlier.
            id = R.id.active_btn;
            CardBtn activeButton = ViewBindings.findChildViewById(rootView, id);
            if (activeButton == null) {
                break missingId;
            }

            id = R.id.active_make_more;
            CardView activeMakeMore = ViewBindings.findChildViewById(rootView, id);
            if (activeMakeMore == null) {
                break missingId;
            }

            id = R.id.active_wa;
            FrameLayout activeWa = ViewBindings.findChildViewById(rootView, id);
            if (activeWa == null) {
                break missingId;
            }

            id = R.id.ad_badge;
            ImageView adBadge = ViewBindings.findChildViewById(rootView, id);
            if (adBadge == null) {
                break missingId;
            }

            id = R.id.ad_layout;
            FrameLayout adLayout = ViewBindings.findChildViewById(rootView, id);
            if (adLayout == null) {
                break missingId;
            }

            // The field name differs from the id add_fail_tv; renaming either side does not affect
            // the other, since only the id constant drives the lookup.
            id = R.id.add_fail_tv;
            TextView addFailText = ViewBindings.findChildViewById(rootView, id);
            if (addFailText == null) {
                break missingId;
            }

            id = R.id.adroot;
            FrameLayout adRoot = ViewBindings.findChildViewById(rootView, id);
            if (adRoot == null) {
                break missingId;
            }

            id = R.id.animation_view;
            AVLoadingIndicatorView animationView = ViewBindings.findChildViewById(rootView, id);
            if (animationView == null) {
                break missingId;
            }

            id = R.id.cancel_active_btn;
            CardBtn cancelActiveButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelActiveButton == null) {
                break missingId;
            }

            id = R.id.cancel_area;
            LinearLayout cancelArea = ViewBindings.findChildViewById(rootView, id);
            if (cancelArea == null) {
                break missingId;
            }

            id = R.id.cancel_title;
            TextView cancelTitle = ViewBindings.findChildViewById(rootView, id);
            if (cancelTitle == null) {
                break missingId;
            }

            id = R.id.cancel_warning_text;
            TextView cancelWarningText = ViewBindings.findChildViewById(rootView, id);
            if (cancelWarningText == null) {
                break missingId;
            }

            id = R.id.close_btn;
            FrameLayout closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.fail_area;
            LinearLayout failArea = ViewBindings.findChildViewById(rootView, id);
            if (failArea == null) {
                break missingId;
            }

            // The ic_how and ic_success ids keep successIcon next to howIcon in the lookup order
            // and argument list, not beside the other success views.
            id = R.id.ic_how;
            AppCompatImageView howIcon = ViewBindings.findChildViewById(rootView, id);
            if (howIcon == null) {
                break missingId;
            }

            id = R.id.ic_success;
            AppCompatImageView successIcon = ViewBindings.findChildViewById(rootView, id);
            if (successIcon == null) {
                break missingId;
            }

            id = R.id.oops_active_btn;
            CardBtn oopsActiveButton = ViewBindings.findChildViewById(rootView, id);
            if (oopsActiveButton == null) {
                break missingId;
            }

            id = R.id.oops_area;
            LinearLayout oopsArea = ViewBindings.findChildViewById(rootView, id);
            if (oopsArea == null) {
                break missingId;
            }

            id = R.id.oops_title;
            TextView oopsTitle = ViewBindings.findChildViewById(rootView, id);
            if (oopsTitle == null) {
                break missingId;
            }

            id = R.id.oops_warning_text;
            TextView oopsWarningText = ViewBindings.findChildViewById(rootView, id);
            if (oopsWarningText == null) {
                break missingId;
            }

            id = R.id.prepare_subtitle;
            TextView prepareSubtitle = ViewBindings.findChildViewById(rootView, id);
            if (prepareSubtitle == null) {
                break missingId;
            }

            id = R.id.prepare_title;
            TextView prepareTitle = ViewBindings.findChildViewById(rootView, id);
            if (prepareTitle == null) {
                break missingId;
            }

            id = R.id.preparing_area;
            FrameLayout preparingArea = ViewBindings.findChildViewById(rootView, id);
            if (preparingArea == null) {
                break missingId;
            }

            id = R.id.retry_btn;
            CardBtn retryButton = ViewBindings.findChildViewById(rootView, id);
            if (retryButton == null) {
                break missingId;
            }

            // Named rootView2 because the parameter rootView is still needed for the remaining
            // lookups, the cast and the error message; reusing the name would not compile.
            id = R.id.root_view;
            LinearLayout rootView2 = ViewBindings.findChildViewById(rootView, id);
            if (rootView2 == null) {
                break missingId;
            }

            id = R.id.success_area;
            LinearLayout successArea = ViewBindings.findChildViewById(rootView, id);
            if (successArea == null) {
                break missingId;
            }

            id = R.id.success_title;
            TextView successTitle = ViewBindings.findChildViewById(rootView, id);
            if (successTitle == null) {
                break missingId;
            }

            id = R.id.tips_how;
            AppCompatTextView tipsHow = ViewBindings.findChildViewById(rootView, id);
            if (tipsHow == null) {
                break missingId;
            }

            id = R.id.top_area;
            ConstraintLayout topArea = ViewBindings.findChildViewById(rootView, id);
            if (topArea == null) {
                break missingId;
            }

            id = R.id.warning_text;
            TextView warningText = ViewBindings.findChildViewById(rootView, id);
            if (warningText == null) {
                break missingId;
            }

            // The cast requires the layout's root to be a FrameLayout; a different root type fails
            // here with a ClassCastException, not the missing-view exception.
            return new SimulateDownloadDialogBinding((FrameLayout) rootView, activeButton,
                    activeMakeMore, activeWa, adBadge, adLayout, addFailText, adRoot, animationView,
                    cancelActiveButton, cancelArea, cancelTitle, cancelWarningText, closeButton,
                    failArea, howIcon, successIcon, oopsActiveButton, oopsArea, oopsTitle,
                    oopsWarningText, prepareSubtitle, prepareTitle, preparingArea, retryButton,
                    rootView2, successArea, successTitle, tipsHow, topArea, warningText);
        }
        // getResourceName maps the id left by the break to its resource name, so the message shows
        // which view was missing rather than an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
