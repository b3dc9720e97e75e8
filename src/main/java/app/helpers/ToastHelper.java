/*
 * Records when each toast type was last shown and decides, per type, whether it may show again.
 */
package app.helpers;

import android.util.Pair;

import app.config.ConfigLoader;
import storage.KeyValueStore;

public class ToastHelper {

    /**
     * Types 0 and 2 store the ary value and the current time; other types store nothing.
     */
    public static void recordToastShown(int type, int ary) {
        if (type == 0) {
            KeyValueStore.getInstance().put("s_toast_join_a", ary);
            KeyValueStore.getInstance().put("s_toast_join_t", System.currentTimeMillis());
        } else if (type == 2) {
            KeyValueStore.getInstance().put("s_toast_subscription_a", ary);
            KeyValueStore.getInstance().put("s_toast_subscription_t", System.currentTimeMillis());
        }
    }

    public static boolean shouldShowToast(int type) {
        if (type == 0) {
            final int ary = KeyValueStore.getInstance().getInt("s_toast_join_a", 0);
            final long timeout = System.currentTimeMillis() - KeyValueStore.getInstance().getLong("s_toast_join_t", 0);
            Pair<Long, Long> cfg = ConfigLoader.getInstance().getJoinToastInterval();
            // A stored ary of 0 waits out the second interval of the config pair, and any other
            // value waits out the first. With nothing stored, the time is 0, so the elapsed time
            // spans the whole epoch and the toast shows.
            return ary == 0 ? timeout > cfg.second : timeout > cfg.first;
        } else if (type == 2) {
            return true;
        } else if (type == 1) {
            // Type 1 shows only while notifications are disabled; type 2 always shows, and unknown
            // types never do.
            return !NotificationUtils.areNotificationsEnabled();
        }
        return false;
    }
}
