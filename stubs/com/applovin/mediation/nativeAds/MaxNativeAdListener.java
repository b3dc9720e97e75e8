// Stand-in for AppLovin MAX (not served by our registries): native ad events.
package com.applovin.mediation.nativeAds;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;

public abstract class MaxNativeAdListener {

    public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, @NonNull MaxAd ad) {
    }

    public void onNativeAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
    }

    public void onNativeAdClicked(@NonNull MaxAd ad) {
    }
}
