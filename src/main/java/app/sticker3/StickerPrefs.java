/*
 * Reads and writes sticker-related flags and counters in KeyValueStore, with one per-dialog check
 * stored through AppContext. Each getter supplies its own default, so a flag that was never
 * written reads as that default; for example, isFirstIn and isStickerLocalTipEnabled read true
 * until something writes them.
 */
package app.sticker3;

import text.StringUtils;

import db.AppContext;
import storage.KeyValueStore;

public class StickerPrefs {

    public static int getActiveDays() {
        // On the first call with the flag unset, this writes a timed flag for 86400000 ms, that is
        // 24 hours, and reads G_Active_Day through getInt. Calls made while the flag reads true
        // use getIntOrDefault with 1.
        String flag = "G_Active_Day_Ext";
        boolean migrated = KeyValueStore.getInstance().getBoolean(flag, false);
        if(!migrated) {
            KeyValueStore.getInstance().putTimed(flag, 86400000L, true);
            return KeyValueStore.getInstance().getInt("G_Active_Day");
        }
        return KeyValueStore.getInstance().getIntOrDefault("G_Active_Day", 1);
    }

    public static boolean shouldShowOnce(String dialog) {
        // An empty name always returns true and stores nothing.
        if(StringUtils.isEmpty(dialog)) {
            return true;
        }

        // The first call for a name stores true under cold_ plus the name and returns true; any
        // later call finds a value and returns false.
        String key = "cold_" + dialog;
        Object oldValue = AppContext.getValue(key);
        if(oldValue != null) {
            return false;
        }
        AppContext.putValue(key, true);
        return true;
    }

    public static void markLaunch() {
        String flag = "G_First_In";
        // hasKey is false only before the first write, so the first call stores true and every
        // later call stores false, which isFirstIn then reads.
        boolean oldValue = KeyValueStore.getInstance().hasKey(flag);
        KeyValueStore.getInstance().putBoolean(flag, !oldValue);
        if(isFirstIn()) {
            // 43200000 ms is 12 hours.
            KeyValueStore.getInstance().putTimed("G_First_Day", 43200000L, true);
        }
    }

    public static void disableStickerLocalTip() {
        KeyValueStore.getInstance().putBoolean("G_Sticker_Local_Tip_Enable", Boolean.valueOf(false));
    }

    public static void enablePackLocal() {
        KeyValueStore.getInstance().putBoolean("G_Pack_Local_Enable", Boolean.valueOf(true));
    }

    public static void enableStickerLocal() {
        KeyValueStore.getInstance().putBoolean("G_Sticker_Local_Enable", Boolean.valueOf(true));
    }

    public static void resetPackDownloadCount() {
        KeyValueStore.getInstance().putInt("G_Pack_Download_Count", 0);
    }

    public static boolean isFirstDay() {
        return KeyValueStore.getInstance().getBoolean("G_First_Day", false);
    }

    public static boolean isFirstIn() {
        return KeyValueStore.getInstance().getBoolean("G_First_In", true);
    }

    public static boolean isPackLocalEnabled() {
        return KeyValueStore.getInstance().getBoolean("G_Pack_Local_Enable", false);
    }

    /**
     * The user connected the on-device pack list; the same flag as isPackLocalEnabled.
     */
    public static boolean isConnected() {
        return isPackLocalEnabled();
    }

    public static void setConnected() {
        enablePackLocal();
    }

    public static boolean isStickerLocalEnabled() {
        return KeyValueStore.getInstance().getBoolean("G_Sticker_Local_Enable", false);
    }

    public static boolean isStickerLocalTipEnabled() {
        return KeyValueStore.getInstance().getBoolean("G_Sticker_Local_Tip_Enable", true);
    }

    public static void markGuideRead() {
        KeyValueStore.getInstance().putBoolean("guide_have_read", true);
    }

}
