// Stand-in for AppLovin MAX (not served by our registries): what the full-screen stand-ins share.
// loadAd answers on the main looper with a placeholder ad (onAdLoaded), or with onAdLoadFailed
// (code 204, no fill) when the system property stubs.ads.nofill is "true". showAd puts the test ad
// screen (com.google.android.gms.ads.AdActivity) on screen: it runs onAdDisplayed and the
// subclass's onShown, and when that screen closes the subclass's onClosed, then onAdHidden, after
// which the ad must be loaded again. Showing an ad that is not ready runs onAdDisplayFailed (code -24).
package com.applovin.impl.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

import com.google.android.gms.ads.AdActivity;

public abstract class MaxFullscreenAdImpl {

    private final String adUnitId;
    private final String format;
    private final Context context;
    private MaxAdListener listener;
    private MaxAd loadedAd;

    protected MaxFullscreenAdImpl(@NonNull String adUnitId, @NonNull String format, @NonNull Context context) {
        this.adUnitId = adUnitId;
        this.format = format;
        this.context = context.getApplicationContext();
    }

    protected void setAdListener(@Nullable MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdListener l = listener;
            if (Boolean.getBoolean("stubs.ads.nofill")) {
                loadedAd = null;
                if (l != null) {
                    l.onAdLoadFailed(adUnitId, new MaxErrorImpl(204, "No Fill"));
                }
                return;
            }
            loadedAd = new MaxAdImpl(adUnitId, format);
            if (l != null) {
                l.onAdLoaded(loadedAd);
            }
        });
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    public void showAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdListener l = listener;
            MaxAd ad = loadedAd;
            if (ad == null) {
                if (l != null) {
                    l.onAdDisplayFailed(new MaxAdImpl(adUnitId, format),
                            new MaxErrorImpl(-24, "Attempting to show ad that is not ready"));
                }
                return;
            }
            loadedAd = null;
            AdActivity.show(context, "MAX " + format + " ad", new AdActivity.Listener() {
                @Override
                public void onShown() {
                    if (l != null) {
                        l.onAdDisplayed(ad);
                        MaxFullscreenAdImpl.this.onShown(l, ad);
                    }
                }

                @Override
                public void onClosed() {
                    if (l != null) {
                        MaxFullscreenAdImpl.this.onClosed(l, ad);
                        l.onAdHidden(ad);
                    }
                }
            });
        });
    }

    /** Runs after onAdDisplayed. */
    protected void onShown(@NonNull MaxAdListener listener, @NonNull MaxAd ad) {
    }

    /** Runs before onAdHidden. */
    protected void onClosed(@NonNull MaxAdListener listener, @NonNull MaxAd ad) {
    }

    public void destroy() {
        listener = null;
        loadedAd = null;
    }
}
