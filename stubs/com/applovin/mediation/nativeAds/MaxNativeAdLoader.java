// Stand-in for AppLovin MAX (not served by our registries): native ads. loadAd answers on the main
// looper with a placeholder ad (onNativeAdLoaded, no view), or with onNativeAdLoadFailed (code 204,
// no fill) when the system property stubs.ads.nofill is "true". render writes the placeholder's
// title, body and call to action into the bound views, puts a grey "Ad" box in the media view
// group, and makes those views report clicks.
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;

import java.util.HashSet;
import java.util.Set;

public class MaxNativeAdLoader {

    private final String adUnitId;
    private final Set<MaxAd> loaded = new HashSet<>();
    private MaxNativeAdListener listener;

    public MaxNativeAdLoader(@NonNull String adUnitId, @NonNull Context context) {
        this.adUnitId = adUnitId;
    }

    public void setNativeAdListener(@Nullable MaxNativeAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxNativeAdListener l = listener;
            if (Boolean.getBoolean("stubs.ads.nofill")) {
                if (l != null) {
                    l.onNativeAdLoadFailed(adUnitId, new MaxErrorImpl(204, "No Fill"));
                }
                return;
            }
            MaxAd ad = new MaxAdImpl(adUnitId, "NATIVE");
            loaded.add(ad);
            if (l != null) {
                l.onNativeAdLoaded(null, ad);
            }
        });
    }

    public boolean render(@NonNull MaxNativeAdView view, @NonNull MaxAd ad) {
        if (!loaded.contains(ad)) {
            return false;
        }
        // This stub writes fixed texts into the title, body and call to action, unlike the real
        // MAX loader, which fills the bound views with the loaded ad's own assets.
        setText(view.find(view.binder.titleTextViewId), "Placeholder ad");
        setText(view.find(view.binder.bodyTextViewId), "A plain ad served by the local stand-in.");
        setText(view.find(view.binder.callToActionButtonId), "Open");
        View media = view.find(view.binder.mediaContentViewGroupId);
        if (media instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) media;
            group.removeAllViews();
            TextView placeholder = new TextView(view.getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setBackgroundColor(Color.LTGRAY);
            group.addView(placeholder, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        for (int id : new int[]{view.binder.titleTextViewId, view.binder.bodyTextViewId,
                view.binder.iconImageViewId, view.binder.mediaContentViewGroupId,
                view.binder.callToActionButtonId}) {
            View v = view.find(id);
            if (v != null) {
                v.setOnClickListener(clicked -> {
                    if (listener != null) {
                        listener.onNativeAdClicked(ad);
                    }
                });
            }
        }
        return true;
    }

    public void destroy(@NonNull MaxAd ad) {
        loaded.remove(ad);
    }

    private static void setText(@Nullable View view, String text) {
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }
}
