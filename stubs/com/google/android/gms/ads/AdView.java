// Stand-in for Google Mobile Ads (not served by our registries): a banner. loadAd answers, on the
// main looper, with a plain placeholder banner ("Ad", grey) and onAdLoaded, or with onAdFailedToLoad
// (code 3, no fill) when the system property stubs.ads.nofill is "true". The impression is reported
// when the loaded banner is attached to a window; a tap reports a click.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * On load, fills itself with a grey "Ad" label sized from the ad size in dp, then reports loaded;
 * the impression fires once per load, when the banner is attached, or at once if it already is.
 */
public class AdView extends FrameLayout {

    private final Handler main = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean impressionReported;

    public AdView(@NonNull Context context) {
        super(context);
    }

    public void setAdSize(@NonNull AdSize adSize) {
        this.adSize = adSize;
    }

    @Nullable
    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(@NonNull String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(@NonNull AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Ignores the listener, so no paid event ever fires, unlike the SDK, which reports ad value
     * through it.
     */
    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
    }

    public void loadAd(@NonNull AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        main.post(() -> {
            AdListener listener = adListener;
            if (Boolean.getBoolean("stubs.ads.nofill")) {
                if (listener != null) {
                    listener.onAdFailedToLoad(LoadAdError.noFill());
                }
                return;
            }
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                }
            });
            float density = getResources().getDisplayMetrics().density;
            addView(placeholder, new LayoutParams(Math.round(adSize.getWidth() * density),
                    Math.round(adSize.getHeight() * density), Gravity.CENTER));
            loaded = true;
            impressionReported = false;
            if (listener != null) {
                listener.onAdLoaded();
            }
            if (isAttachedToWindow()) {
                reportImpression();
            }
        });
    }

    public void destroy() {
        adListener = null;
        loaded = false;
        removeAllViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded) {
            main.post(this::reportImpression);
        }
    }

    private void reportImpression() {
        if (loaded && !impressionReported && adListener != null) {
            impressionReported = true;
            adListener.onAdImpression();
        }
    }
}
