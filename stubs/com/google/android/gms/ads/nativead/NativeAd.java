// Stand-in for Google Mobile Ads (not served by our registries): a native ad. Loaded ones are
// plain placeholders (headline, body and call to action texts, no icon, no images). Once shown in
// a NativeAdView, it reports its impression and clicks to the AdListener it was loaded with.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.OnPaidEventListener;

public class NativeAd {

    private AdListener adListener;
    private boolean impressionRecorded;

    public NativeAd(@Nullable AdListener adListener) {
        this.adListener = adListener;
    }

    @Nullable
    public String getHeadline() {
        return "Placeholder ad";
    }

    @Nullable
    public String getBody() {
        return "A plain ad served by the local stand-in.";
    }

    @Nullable
    public String getCallToAction() {
        return "Open";
    }

    @Nullable
    public Image getIcon() {
        return null;
    }

    @Nullable
    public AdChoicesInfo getAdChoicesInfo() {
        return null;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
    }

    public void destroy() {
        adListener = null;
    }

    void recordImpression() {
        if (!impressionRecorded && adListener != null) {
            impressionRecorded = true;
            adListener.onAdImpression();
        }
    }

    void performClick() {
        if (adListener != null) {
            adListener.onAdClicked();
        }
    }

    public abstract static class Image {
        @Nullable
        public abstract Drawable getDrawable();

        @Nullable
        public abstract Uri getUri();
    }

    public abstract static class AdChoicesInfo {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(@NonNull NativeAd nativeAd);
    }
}
