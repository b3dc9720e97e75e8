package adcallback;

import java.util.Map;

import ad.AdLoadError;
import app.ad.AdInfo;
import app.ad.AdWrapper;

/**
 * Callbacks for one ad placement, registered with AdManager. Every method is optional. AdManager
 * calls the first method of each group; its default body forwards to the next name, so
 * overriding any name of a group works.
 */
public abstract class StickerLoadCallback {

    /** fromCache is true when the ad was already loaded before this delivery. */
    public void onAdLoaded(AdInfo adInfo, AdWrapper adWrapper, boolean fromCache) {
        onLoaded(adInfo, adWrapper, fromCache);
    }

    public void onLoaded(AdInfo adInfo, AdWrapper adWrapper, boolean fromCache) {
    }

    /** isPreload is true when the load was a preload that no caller waited for. */
    public void onAdLoadFailed(AdInfo adInfo, boolean isPreload, AdLoadError error) {
    }

    /** The loaded ad could not be shown (event 2). */
    public void onAdFailed(AdWrapper adWrapper) {
    }

    public void onAdShown(AdWrapper adWrapper) {
        onAdOpened(adWrapper);
    }

    public void onAdOpened(AdWrapper adWrapper) {
        onAdShowRequest(adWrapper);
    }

    public void onAdShowRequest(AdWrapper adWrapper) {
    }

    /** A full-screen ad was closed (events 6 and 9). */
    public void onAdClosed(AdWrapper adWrapper) {
        onAdDismissed(adWrapper);
    }

    public void onAdDismissed(AdWrapper adWrapper) {
    }

    public void onAdClicked(AdWrapper adWrapper) {
    }

    public void onAdImpression(AdWrapper adWrapper) {
    }

    public void onAdEvent(AdWrapper adWrapper, int event, Map<String, Object> extras) {
        onAdExtraEvent(adWrapper, event, extras);
    }

    public void onAdExtraEvent(AdWrapper adWrapper, int event, Map<String, Object> extras) {
        onRewardResult(adWrapper, event, extras);
    }

    public void onRewardResult(AdWrapper adWrapper, int event, Map<String, Object> extras) {
    }
}
