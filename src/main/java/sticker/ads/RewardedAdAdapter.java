/*
 * Shows an AppLovin MAX rewarded ad from a MaxAdWrapper, like the interstitial adapter: only from
 * a live Activity context and only when the ad is ready, with showAd presenting it and nothing
 * placed in the container.
 */
package sticker.ads;

import adrender.AdAdapter;
import app.ad.AdWrapper;
import app.sticker.ViewUtils;
import maxads.MaxAdWrapper;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxRewardedAd;

public class RewardedAdAdapter extends AdAdapter {
    @Override
    public void destroy(AdWrapper adWrapper) {
        MaxRewardedAd maxRewardedAd = (MaxRewardedAd) adWrapper.getData();
        maxRewardedAd.destroy();
    }

    @Override
    public boolean canHandle(AdWrapper adWrapper) {
        return adWrapper instanceof MaxAdWrapper && adWrapper.getData() instanceof MaxRewardedAd;
    }

    @Override
    public void show(final Context context, final ViewGroup container, final View host, final AdWrapper adWrapper, final String adPosition) {
        // An ad that is not ready is skipped without any report to AdManager.
        if (context instanceof Activity) {
            if (ViewUtils.isActivityDead(context)) {
                return;
            }
            MaxRewardedAd rewardedAd = (MaxRewardedAd) adWrapper.getData();
            if (rewardedAd.isReady()) {
                rewardedAd.showAd();
            }
        }
    }
}
