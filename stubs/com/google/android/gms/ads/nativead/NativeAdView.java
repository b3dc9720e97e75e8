// Stand-in for Google Mobile Ads (not served by our registries): the container a native ad is
// shown in. setNativeAd fills the media view with a placeholder, makes the registered asset views
// report clicks, and reports the impression once the view is attached to a window.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class NativeAdView extends FrameLayout {

    private View headlineView;
    private View bodyView;
    private View callToActionView;
    private View iconView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAdView(@NonNull Context context) {
        super(context);
    }

    public NativeAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(@Nullable View view) {
        headlineView = view;
    }

    public void setBodyView(@Nullable View view) {
        bodyView = view;
    }

    public void setCallToActionView(@Nullable View view) {
        callToActionView = view;
    }

    public void setIconView(@Nullable View view) {
        iconView = view;
    }

    public void setMediaView(@Nullable MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(@NonNull NativeAd ad) {
        nativeAd = ad;
        if (mediaView != null) {
            mediaView.showPlaceholder();
        }
        for (View v : new View[]{headlineView, bodyView, callToActionView, iconView, mediaView}) {
            if (v != null) {
                v.setOnClickListener(clicked -> ad.performClick());
            }
        }
        if (isAttachedToWindow()) {
            new Handler(Looper.getMainLooper()).post(ad::recordImpression);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (nativeAd != null) {
            new Handler(Looper.getMainLooper()).post(nativeAd::recordImpression);
        }
    }
}
