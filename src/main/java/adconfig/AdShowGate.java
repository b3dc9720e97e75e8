package adconfig;

import admanager.AdManager;
import app.config.ConfigLoader;
import placement.AdPlacementUtils;

/**
 * Whether the main screen shows its quit ad from the main placement (remote config
 * combine_main_quit_ad_pos), and placement preloading for it.
 */
public class AdShowGate {

    public static boolean isEnabled() {
        return ConfigLoader.getInstance().isCombineMainQuitAdPos();
    }

    public static void preloadAd(String placement) {
        AdManager.getInstance().preload(AdPlacementUtils.getAdInfo(placement));
    }
}
