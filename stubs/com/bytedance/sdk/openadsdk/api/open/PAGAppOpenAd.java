// Stand-in for Pangle (not served by our registries): an app-open ad. Nothing in the app
// loads Pangle ads; showing one puts nothing on screen and runs onAdShowed then onAdDismissed on
// the main looper.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class PAGAppOpenAd {

    private PAGAppOpenAdInteractionListener listener;

    public void setAdInteractionListener(@Nullable PAGAppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(@NonNull Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PAGAppOpenAdInteractionListener l = listener;
            if (l != null) {
                l.onAdShowed();
                l.onAdDismissed();
            }
        });
    }
}
