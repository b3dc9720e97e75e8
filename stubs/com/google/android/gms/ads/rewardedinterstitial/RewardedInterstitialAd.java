// Stand-in for Google Mobile Ads (not served by our registries): a full-screen ad. load answers on
// the main looper with a placeholder ad, or with a no-fill error (code 3) when the system property
// stubs.ads.nofill is "true". Showing puts the test ad screen (AdActivity) over the
// activity: it runs showed and impression (FullScreenContentCallback), and when the user closes that
// screen the reward (1 "coins", OnUserEarnedRewardListener), then dismissed; an ad shown while the
// system property stubs.ads.closeearly is "true" is closed before its end and pays no reward. A
// second show fails (code 1).
package com.google.android.gms.ads.rewardedinterstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;

public class RewardedInterstitialAd {

    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedInterstitialAd() {
    }

    public static void load(@NonNull Context context, @NonNull String adUnitId, @NonNull AdRequest request,
                            @NonNull RewardedInterstitialAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (Boolean.getBoolean("stubs.ads.nofill")) {
                callback.onAdFailedToLoad(new LoadAdError(3, "No fill.", "com.google.android.gms.ads", null, null));
            } else {
                callback.onAdLoaded(new RewardedInterstitialAd());
            }
        });
    }

    public void setFullScreenContentCallback(@Nullable FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setOnPaidEventListener(@Nullable OnPaidEventListener listener) {
    }

    public void show(@NonNull Activity activity, @NonNull OnUserEarnedRewardListener rewardListener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            boolean again = shown;
            shown = true;
            boolean closedEarly = Boolean.getBoolean("stubs.ads.closeearly");
            AdActivity.show(activity, "Rewarded interstitial ad", again, callback,
                    closedEarly ? null : () -> rewardListener.onUserEarnedReward(new RewardItem(1, "coins")));
        });
    }
}
