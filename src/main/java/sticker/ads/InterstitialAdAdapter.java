/*
 * Shows a full-screen AppLovin MAX interstitial carried by a MaxAdWrapper; showAd presents the ad
 * by itself, so nothing is placed in the container.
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

import com.applovin.mediation.ads.MaxInterstitialAd;

public class InterstitialAdAdapter extends AdAdapter {

    @Override
    public void destroy(AdWrapper adWrapper) {
        MaxInterstitialAd maxInterstitialAd = (MaxInterstitialAd) adWrapper.getData();
        maxInterstitialAd.destroy();
    }

    @Override
    public boolean canHandle(AdWrapper adWrapper) {
        return adWrapper instanceof MaxAdWrapper && adWrapper.getData() instanceof MaxInterstitialAd;
    }

    @Override
    public void show(final Context context, final ViewGroup container, final View host, final AdWrapper adWrapper, final String adPosition) {
        // Only an Activity context that ViewUtils does not report dead can show the ad. An ad that
        // is not ready is skipped silently, and nothing is reported to AdManager here.
        if (context instanceof Activity) {
            if (ViewUtils.isActivityDead(context)) {
                return;
            }
            MaxInterstitialAd interstitialAd = (MaxInterstitialAd) adWrapper.getData();
            if (interstitialAd.isReady()) {
                interstitialAd.showAd();
            }
        }
    }
}
