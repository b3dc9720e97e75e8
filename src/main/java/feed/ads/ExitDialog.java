/*
 * Shows an exit dialog with a native ad and close, cancel and OK buttons. setNativeAd must be
 * called before the dialog is created, because onCreate binds the buttons and renders the ad only
 * when an ad is present. Each button dismisses first and then calls its optional listener. On
 * dismissal the dialog releases the ad through AdRenderer before the caller's dismiss listener
 * runs. The compactLayout flag picks the layout and template, hides the close row, and turns Back
 * from a close into a shake.
 */
package feed.ads;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import app.ad.AdType;
import app.ad.AdWrapper;

import app.config.ConfigLoader;

import com.wastickerkit.keyboard.R;

import templates.NativeTemplate;

import adrender.AdRenderer;

import dialogs.BaseDialog;

public class ExitDialog extends BaseDialog {
    private AdWrapper nativeAd;
    private View.OnClickListener closeListener;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;
    private boolean compactLayout;
    private DialogInterface.OnDismissListener dismissListener;

    public ExitDialog(Context context, boolean compactLayout) {
        super(context, R.style.Base_DialogTheme);
        this.compactLayout = compactLayout;
        // Registers the internal handler through super because the overridden setOnDismissListener
        // only stores the caller's listener, so ad release can't be replaced by callers.
        super.setOnDismissListener(this::onDismissed);
    }

    /**
     * Dismisses before notifying, so the dialog is already closing when the listener runs.
     */
    private void onCloseClicked(View view) {
        dismiss();
        if (closeListener != null) {
            closeListener.onClick(view);
        }
    }

    private void onCancelClicked(View view) {
        dismiss();
        if (cancelListener != null) {
            cancelListener.onClick(view);
        }
    }

    private void onOkClicked(View view) {
        dismiss();
        if (okListener != null) {
            okListener.onClick(view);
        }
    }

    /**
     * Rocks root_view 5 degrees each way over 150 ms and repeats it twice more, three swings in
     * all; a null interpolator gives linear timing.
     */
    private void shakeView() {
        if (contentView != null && contentView.findViewById(R.id.root_view) != null) {
            ObjectAnimator rotationAnim = ObjectAnimator.ofFloat(contentView.findViewById(R.id.root_view), "rotation", 0f, 5, 0f, -5, 0f).
                    setDuration(150);
            rotationAnim.setRepeatCount(2);
            rotationAnim.setInterpolator(null);
            rotationAnim.start();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // In the full layout Back closes the dialog and reports it as a close click on
        // contentView; the compact layout hides the close button, so Back only shakes after the
        // base handling.
        if (!compactLayout) {
            dismiss();
            if (closeListener != null) {
                closeListener.onClick(contentView);
            }
        } else {
            shakeView();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without an ad set before the dialog is created, no buttons are bound.
        if (nativeAd == null) {
            return;
        }

        // Compact mode removes the close row and uses the remote config flag to order the quit
        // buttons: RTL when isAdMainQuitReverse is true, which swaps their sides.
        if (compactLayout) {
            contentView.findViewById(R.id.ad_popup_close_btn).setVisibility(View.GONE);
            contentView.findViewById(R.id.ad_popup_close_line).setVisibility(View.GONE);
            contentView.findViewById(R.id.ad_popup_close_space).setVisibility(View.GONE);
            contentView.findViewById(R.id.quit_bottom).setLayoutDirection(ConfigLoader.getInstance().isAdMainQuitReverse() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        } else {
            // The full layout relies on the close button, so the quit bar is hidden, though its
            // buttons still get listeners below.
            contentView.findViewById(R.id.quit_bottom).setVisibility(View.GONE);
        }

        contentView.findViewById(R.id.ad_popup_close_btn).setOnClickListener(this::onCloseClicked);
        contentView.findViewById(R.id.quit_cancel).setOnClickListener(this::onCancelClicked);
        contentView.findViewById(R.id.quit_ok).setOnClickListener(this::onOkClicked);


        FrameLayout frameLayout = (FrameLayout) contentView.findViewById(R.id.adroot);

        // Inflated with no parent and passed to AdRenderer along with the adroot frame; the
        // template choice matches the layout choice.
        @SuppressLint("InflateParams") View adView = LayoutInflater.from(getContext()).inflate(compactLayout ? R.layout.ads_popup_native_view1 : R.layout.ads_popup_native_view, null);
        NativeTemplate builder;
        if (compactLayout) {
            builder = NativeTemplate.compact();
        } else {
            builder = NativeTemplate.full();
        }

        AdRenderer.render(getContext(), frameLayout, adView, nativeAd, builder);

        // The ad badge is hidden only when the ad's AdInfo type is AdType.NATIVE; every other type
        // shows it.
        boolean isAdmobNative = nativeAd.getAdInfo().getType() == AdType.NATIVE;
        contentView.findViewById(R.id.ad_badge_img).setVisibility(isAdmobNative ? View.GONE : View.VISIBLE);
    }

    /**
     * Runs on each dismiss: releases the ad, then forwards to the listener stored by
     * setOnDismissListener, if one is set.
     */
    private void onDismissed(DialogInterface dialog) {
        AdRenderer.release(nativeAd);
        if (dismissListener != null) {
            dismissListener.onDismiss(dialog);
        }
    }

    /**
     * The listener runs after the ad has been released.
     */
    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void createContentView() {
        // Supplies contentView from dlg_main_ad_popup; onCreate and shakeView look up their views
        // in it.
        contentView = View.inflate(getContext(), R.layout.dlg_main_ad_popup, null);
    }

    /**
     * Must be set before the dialog is first created; a later call does not render the ad again,
     * because onCreate has already run.
     */
    public void setNativeAd(AdWrapper nativeAd) {
        this.nativeAd = nativeAd;
    }

    public void setCancelListener(View.OnClickListener listener) {
        cancelListener = listener;
    }

    public void setOkListener(View.OnClickListener listener) {
        okListener = listener;
    }


}
