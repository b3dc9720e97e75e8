// Stand-in for Pangle (not served by our registries): an app-open ad. Nothing in the app
// loads Pangle ads; showing one puts the test ad screen (stubs.ads.TestAdActivity) over the
// activity, which runs onAdShowed, and onAdDismissed when the user closes it.
package com.bytedance.sdk.openadsdk.api.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import stubs.ads.TestAdActivity;

public class PAGAppOpenAd {

    private PAGAppOpenAdInteractionListener listener;

    public void setAdInteractionListener(@Nullable PAGAppOpenAdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(@NonNull Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            PAGAppOpenAdInteractionListener l = listener;
            TestAdActivity.show(activity, "Pangle app open ad", new TestAdActivity.Listener() {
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
