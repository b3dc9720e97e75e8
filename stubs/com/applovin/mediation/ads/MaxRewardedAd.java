// Stand-in for AppLovin MAX (not served by our registries): a rewarded ad, one per ad unit id (load
// and show as in MaxFullscreenAdImpl). While shown it runs onRewardedVideoStarted,
// onRewardedVideoCompleted and onUserRewarded (1 "coins") between onAdDisplayed and onAdHidden.
package com.applovin.mediation.ads;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxFullscreenAdImpl;
import com.applovin.impl.mediation.MaxRewardImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAdImpl {

    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId, "REWARDED");
    }

    @NonNull
    public static synchronized MaxRewardedAd getInstance(@NonNull String adUnitId, @NonNull Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(@Nullable MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    @Override
    protected void onShown(@NonNull MaxAdListener listener, @NonNull MaxAd ad) {
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
        rewarded.onRewardedVideoStarted(ad);
        rewarded.onRewardedVideoCompleted(ad);
        rewarded.onUserRewarded(ad, new MaxRewardImpl(1, "coins"));
    }
}
