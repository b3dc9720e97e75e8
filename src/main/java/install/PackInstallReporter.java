package install;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import analytics.Analytics;
import app.api.OnlinePackApi;
import app.sticker.ThreadUtils;

/**
 * Reports how adding a pack to WhatsApp ended: error is null when the pack was added, otherwise
 * WhatsApp's validation error, which is also sent to the server as a DAMAGE operation on the pack.
 */
public final class PackInstallReporter {

    private PackInstallReporter() {
    }

    public static void report(Activity activity, String packId, String error) {
        Map<String, String> params = new HashMap<>();
        params.put("pack", packId);
        params.put("result", error == null ? "Succ" : "Failed");
        if (error != null) {
            params.put("reason", error);
        }
        Analytics.logEvent("Install_Report", params);
        if (error != null) {
            ThreadUtils.runInBackground(() -> OnlinePackApi.operatePackWithTags(packId, OnlinePackApi.PackOperation.DAMAGE, null, error, 0));
        }
    }
}
