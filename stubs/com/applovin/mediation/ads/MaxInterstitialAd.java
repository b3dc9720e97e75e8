// Stand-in for AppLovin MAX (not served by our registries): an interstitial (load and show as in
// MaxFullscreenAdImpl).
package com.applovin.mediation.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAdListener;

public class MaxInterstitialAd extends MaxFullscreenAdImpl {

    public MaxInterstitialAd(@NonNull String adUnitId, @NonNull Activity activity) {
        super(adUnitId, "INTER", activity);
    }

    public void setListener(@Nullable MaxAdListener listener) {
        setAdListener(listener);
    }
}
