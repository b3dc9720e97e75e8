package adclose;

import admanager.AdManager;
import app.ad.AdWrapper;

/**
 * Reports an ad shown inline as closed, as a full-screen ad's close event does: the callbacks of
 * its placement get onAdClosed (and may load the next ad).
 */
public class AdCloseHelper {

    public static void onAdClosed(AdWrapper adWrapper) {
        if (adWrapper != null) {
            AdManager.getInstance().dispatchEvent(adWrapper, 9, null);
        }
    }
}
