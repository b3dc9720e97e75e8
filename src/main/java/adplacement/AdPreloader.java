package adplacement;

import admanager.AdManager;
import db.AppContext;
import placement.AdPlacementUtils;

/**
 * Fills the ad cache ahead of use.
 */
public class AdPreloader {

    /** Preloads every placement the ad config lists. */
    public static void preloadAll() {
        AdManager.preload(AppContext.getContext());
    }

    public static void preload(String pid) {
        AdManager.getInstance().preload(AdPlacementUtils.getAdInfo(pid));
    }
}
