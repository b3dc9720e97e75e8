/*
 * Shows a rewarded video held by the wrapper under the same conditions as the interstitial
 * renderer: a live Activity context and an ad that is loaded and not invalidated. In every other
 * case render does nothing. It can also destroy the ad, and canRender guards the unchecked casts.
 */
package ad.render;

import app.sticker.ViewUtils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.RewardedVideoAd;

import ads.facebook.FbAdItem;
import app.ad.AdWrapper;
import render.AdRender;
import logging.Logger;

public class RewardedAdRender extends AdRender {
    @Override
    public void render(Context context, ViewGroup parentLayout, View adView, AdWrapper item, String paid) {
        if (context instanceof Activity && !ViewUtils.isActivityDead(context)) {
            RewardedVideoAd rewardedVideoAd = (RewardedVideoAd) item.getData();
            // The ad is logged before the loaded check, so a render that shows nothing still
            // leaves a debug line.
            Logger.debug("AD.Render.FacebookRewardAdRender", "render: " + rewardedVideoAd.toString());
            if (rewardedVideoAd.isAdLoaded() && !rewardedVideoAd.isAdInvalidated()) {
                rewardedVideoAd.show();
            }
        }
    }

    @Override
    public void destroy(AdWrapper item) {
        ((RewardedVideoAd) item.getData()).destroy();
    }

    @Override
    public boolean canRender(AdWrapper item) {
        // Both the FbAdItem wrapper type and a RewardedVideoAd payload are needed; a wrapper
        // holding another ad type is left to another renderer.
        return item instanceof FbAdItem && item.getData() instanceof RewardedVideoAd;
    }
}
