// Stand-in for AppLovin MAX (not served by our registries): ad events.
package com.applovin.mediation;

import androidx.annotation.NonNull;

public interface MaxAdListener {
    void onAdLoaded(@NonNull MaxAd ad);

    void onAdDisplayed(@NonNull MaxAd ad);

    void onAdHidden(@NonNull MaxAd ad);

    void onAdClicked(@NonNull MaxAd ad);

    void onAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error);

    void onAdDisplayFailed(@NonNull MaxAd ad, @NonNull MaxError error);
}
