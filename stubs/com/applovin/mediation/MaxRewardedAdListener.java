// Stand-in for AppLovin MAX (not served by our registries): rewarded ad events.
package com.applovin.mediation;

import androidx.annotation.NonNull;

public interface MaxRewardedAdListener extends MaxAdListener {
    void onUserRewarded(@NonNull MaxAd ad, @NonNull MaxReward reward);

    void onRewardedVideoStarted(@NonNull MaxAd ad);

    void onRewardedVideoCompleted(@NonNull MaxAd ad);
}
