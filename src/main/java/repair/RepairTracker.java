package repair;

import java.util.Collections;
import java.util.Map;

import analytics.Analytics;

/** Reports each sticker file the provider tries to repair. */
public final class RepairTracker {

    private RepairTracker() {
    }

    public static void log(String fileName) {
        Map<String, String> params = Collections.singletonMap("file", fileName);
        Analytics.logEvent("Sticker_Repair", params);
    }
}
