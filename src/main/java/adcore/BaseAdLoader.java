package adcore;

import android.content.Context;

import java.util.Map;

import admanager.AdManager;
import app.ad.AdInfo;
import app.ad.AdWrapper;

/**
 * A loader for one ad network. loadAd may block until the network answers, so AdManager calls it
 * off the main thread. The notify methods pass show-time events of a loaded ad to AdManager,
 * which hands them to the callbacks registered for the ad's placement.
 */
public abstract class BaseAdLoader {

    public abstract LoadResult loadAd(Context context, AdInfo info);

    public void notifyImpression(AdWrapper wrapper) {
        AdManager.getInstance().dispatchImpression(wrapper);
    }

    public void reportDisplayed(AdWrapper wrapper) {
        notifyImpression(wrapper);
    }

    public void notifyClicked(AdWrapper wrapper) {
        AdManager.getInstance().dispatchClick(wrapper);
    }

    public void reportClicked(AdWrapper wrapper) {
        notifyClicked(wrapper);
    }

    /**
     * Event codes used by the loaders: 1 reward earned, 2 failed to show, 3 and 4 banner expanded
     * and collapsed, 6 rewarded ad closed, 9 other full-screen ad closed. extras may be null.
     */
    public void notifyEvent(AdWrapper wrapper, int event, Map<String, ?> extras) {
        AdManager.getInstance().dispatchEvent(wrapper, event, extras);
    }

    public void reportEvent(AdWrapper wrapper, int event, Map<String, ?> extras) {
        notifyEvent(wrapper, event, extras);
    }
}
