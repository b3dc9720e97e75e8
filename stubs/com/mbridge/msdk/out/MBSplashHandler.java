// Stand-in for Mintegral (not served by our registries): a splash ad. Nothing in the app loads
// Mintegral ads, so it is never ready: showing it runs onShowFailed on the main looper.
package com.mbridge.msdk.out;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class MBSplashHandler {

    private MBSplashShowListener listener;

    public boolean isReady() {
        return false;
    }

    public void setSplashShowListener(MBSplashShowListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            MBSplashShowListener l = listener;
            if (l != null) {
                l.onShowFailed(new MBridgeIds(), "The splash ad is not ready");
            }
        });
    }

    public void onDestroy() {
        listener = null;
    }
}
