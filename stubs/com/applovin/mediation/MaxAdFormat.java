// Stand-in for AppLovin MAX (not served by our registries): ad formats, with banner sizes
// in dp. The adaptive banner size is the screen width by 50 dp (90 dp on screens 728 dp or wider).
package com.applovin.mediation;

import android.app.Activity;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.applovin.sdk.AppLovinSdkUtils;

public final class MaxAdFormat {

    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER", 320, 50);
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC", 300, 250);

    private final String label;
    private final AppLovinSdkUtils.Size size;

    private MaxAdFormat(String label, int width, int height) {
        this.label = label;
        size = new AppLovinSdkUtils.Size(width, height);
    }

    @NonNull
    public AppLovinSdkUtils.Size getSize() {
        return size;
    }

    @NonNull
    public AppLovinSdkUtils.Size getAdaptiveSize(@NonNull Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = Math.round(metrics.widthPixels / metrics.density);
        return new AppLovinSdkUtils.Size(widthDp, widthDp >= 728 ? 90 : 50);
    }

    @NonNull
    @Override
    public String toString() {
        return label;
    }
}
