/*
 * Shows a full-screen interstitial held by the wrapper instead of adding views to parentLayout. As
 * in the other renderers, canRender guards the unchecked InterstitialAd casts in render and
 * destroy.
 */
package ad.render;

import app.sticker.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.InterstitialAd;

import ads.facebook.FbAdItem;
import app.ad.AdWrapper;
import render.AdRender;

public class InterstitialAdRender extends AdRender {
    @Override
    public void render(Context context, ViewGroup parentLayout, View adView, AdWrapper item, String paid) {
        // Showing needs a live Activity, so with an application context or a dead activity, render
        // returns and the ad stays unshown.
        if (context instanceof Activity && !ViewUtils.isActivityDead(context)) {
            InterstitialAd interstitialAd = (InterstitialAd) item.getData();
            // Only an ad that has loaded and is not invalidated is shown; in any other case render
            // silently does nothing.
            if (interstitialAd.isAdLoaded() && !interstitialAd.isAdInvalidated()) {
                interstitialAd.show();
            }
        }
    }

    @Override
    public void destroy(AdWrapper toDestroy) {
        ((InterstitialAd) toDestroy.getData()).destroy();
    }

    @Override
    public boolean canRender(AdWrapper item) {
        return item instanceof FbAdItem && item.getData() instanceof InterstitialAd;
    }
}
