// Stand-in for Google Mobile Ads (not served by our registries): there is no ad inspector,
// so opening it reports at once (on the main looper) that it closed with an error.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

public class MobileAds {

    private MobileAds() {
    }

    public static void openAdInspector(@NonNull Context context, @NonNull OnAdInspectorClosedListener listener) {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onAdInspectorClosed(new AdInspectorError(0, "The ad inspector is not available")));
    }
}
