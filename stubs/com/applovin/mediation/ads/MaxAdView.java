// Stand-in for AppLovin MAX (not served by our registries): a banner or MREC. loadAd answers on the
// main looper with a plain placeholder ("Ad", grey) and onAdLoaded, or with onAdLoadFailed (code
// 204, no fill) when the system property stubs.ads.nofill is "true"; a tap reports a click. The
// placeholder never refreshes, so auto-refresh and extra parameters change nothing.
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxAdImpl;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private MaxAdViewAdListener listener;

    public MaxAdView(@NonNull String adUnitId, @NonNull MaxAdFormat adFormat, @NonNull Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(@Nullable MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    @NonNull
    public MaxAdFormat getAdFormat() {
        return adFormat;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            MaxAdViewAdListener l = listener;
            if (Boolean.getBoolean("stubs.ads.nofill")) {
                if (l != null) {
                    l.onAdLoadFailed(adUnitId, new MaxErrorImpl(204, "No Fill"));
                }
                return;
            }
            MaxAd ad = new MaxAdImpl(adUnitId, adFormat.toString());
            removeAllViews();
            TextView placeholder = new TextView(getContext());
            placeholder.setText("Ad");
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setTextColor(Color.DKGRAY);
            placeholder.setBackgroundColor(Color.LTGRAY);
            placeholder.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(ad);
                }
            });
            addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (l != null) {
                l.onAdLoaded(ad);
            }
        });
    }

    public void startAutoRefresh() {
    }

    public void stopAutoRefresh() {
    }

    public void setExtraParameter(@NonNull String key, @Nullable String value) {
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
