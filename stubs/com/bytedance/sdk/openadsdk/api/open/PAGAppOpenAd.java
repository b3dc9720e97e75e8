// Stand-in for Pangle (not served by our registries): an app-open ad. Nothing in the app
// loads Pangle ads; showing one puts the test ad screen (com.google.android.gms.ads.AdActivity)
// over the activity, which runs onAdShowed, and onAdDismissed when it closes.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdActivity;

public class PAGAppOpenAd {

    private PAGAppOpenAdInteractionListener listener;

    public void setAdInteractionListener(@Nullable PAGAppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(@NonNull Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PAGAppOpenAdInteractionListener l = listener;
            AdActivity.show(activity, "Pangle app open ad", new AdActivity.Listener() {
                @Override
                public void onShown() {
                    if (l != null) {
                        l.onAdShowed();
                    }
                }

                @Override
                public void onClosed() {
                    if (l != null) {
                        l.onAdDismissed();
                    }
                }
            });
        });
    }
}
