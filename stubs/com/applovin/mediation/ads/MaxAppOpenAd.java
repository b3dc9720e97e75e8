// Stand-in for AppLovin MAX (not served by our registries): an app-open ad (load and show as in
// MaxFullscreenAdImpl).
package com.applovin.mediation.ads;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.impl.mediation.MaxFullscreenAdImpl;
import com.applovin.mediation.MaxAdListener;

public class MaxAppOpenAd extends MaxFullscreenAdImpl {

    public MaxAppOpenAd(@NonNull String adUnitId, @NonNull Context context) {
        super(adUnitId, "APPOPEN", context);
    }

    public void setListener(@Nullable MaxAdListener listener) {
        setAdListener(listener);
    }
}
