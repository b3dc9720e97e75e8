package preload;

import android.app.Activity;

import admanager.AdManager;
import app.ad.AdInfo;
import placement.AdPlacementUtils;

/**
 * Preloads the quit-placement ad for a screen.
 */
public class PreloadHelper {

    /**
     * Nothing is loaded for a finishing or destroyed Activity. With reload true a fresh ad replaces
     * the cached one; otherwise the placement is only filled when no ad is cached or loading.
     */
    public static void preloadQuitAd(Activity activity, boolean reload) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        AdInfo info = AdPlacementUtils.getAdInfo(AdPlacementUtils.getQuitPlacement());
        if (reload) {
            AdManager.getInstance().reload(info);
        } else {
            AdManager.getInstance().preload(info);
        }
    }
}
