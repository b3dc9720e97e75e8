// Stand-in for Google Mobile Ads (not served by our registries): the SDK's full-screen activity
// type. Stand-in ads show the test ad screen stubs.ads.TestAdActivity instead, through show().
package com.google.android.gms.ads;

import android.app.Activity;

import stubs.ads.TestAdActivity;

public class AdActivity extends Activity {

    /**
     * Shows a stand-in full-screen ad of this format: an ad already shown fails (code 1); else the
     * test ad screen runs showed and impression when it opens, and on close the reward (when given),
     * then dismissed.
     */
    public static void show(Activity activity, String format, boolean alreadyShown,
                            FullScreenContentCallback cb, Runnable reward) {
        if (alreadyShown) {
            if (cb != null) {
                cb.onAdFailedToShowFullScreenContent(
                        new AdError(1, "The ad has already been shown.", "com.google.android.gms.ads"));
            }
            return;
        }
        TestAdActivity.show(activity, format, new TestAdActivity.Listener() {
            @Override
            public void onShown() {
                if (cb != null) {
                    cb.onAdShowedFullScreenContent();
                    cb.onAdImpression();
                }
            }

            @Override
            public void onClosed() {
                if (reward != null) {
                    reward.run();
                }
                if (cb != null) {
                    cb.onAdDismissedFullScreenContent();
                }
            }
        });
    }
}
