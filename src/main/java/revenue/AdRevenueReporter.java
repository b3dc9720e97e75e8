package revenue;

import com.google.android.gms.ads.AdValue;

import app.ad.AdWrapper;
import logging.Logger;

/**
 * Receives the paid events of loaded AdMob ads and logs them with their placement.
 */
public class AdRevenueReporter {
    private static final AdRevenueReporter INSTANCE = new AdRevenueReporter();

    public static AdRevenueReporter getInstance() {
        return INSTANCE;
    }

    public void onPaidEvent(AdWrapper wrapper, AdValue value) {
        if (wrapper == null || value == null) {
            return;
        }
        Logger.info("AD.Revenue", "paid event [" + wrapper.getPid() + "|" + wrapper.getAdId() + "] " + value);
    }
}
