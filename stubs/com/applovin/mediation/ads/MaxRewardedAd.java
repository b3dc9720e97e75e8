// Stand-in for AppLovin MAX (not served by our registries): a rewarded ad, one per ad unit id (load
// and show as in MaxFullscreenAdImpl). Shown, it runs onRewardedVideoStarted after onAdDisplayed;
// closed, it runs onRewardedVideoCompleted and onUserRewarded (1 "coins") before onAdHidden, unless
// it was shown while the system property stubs.ads.closeearly was "true" (closed before its end).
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

    private boolean closedEarly;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, "REWARDED", activity);
    }

    @NonNull
    public static synchronized MaxRewardedAd getInstance(@NonNull String adUnitId, @NonNull Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(@Nullable MaxRewardedAdListener listener) {
        setAdListener(listener);
    }

    @Override
    protected void onShown(@NonNull MaxAdListener listener, @NonNull MaxAd ad) {
        closedEarly = Boolean.getBoolean("stubs.ads.closeearly");
        ((MaxRewardedAdListener) listener).onRewardedVideoStarted(ad);
    }

    @Override
    protected void onClosed(@NonNull MaxAdListener listener, @NonNull MaxAd ad) {
        if (closedEarly) {
            return;
        }
        MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
        rewarded.onRewardedVideoCompleted(ad);
        rewarded.onUserRewarded(ad, new MaxRewardImpl(1, "coins"));
    }
}
