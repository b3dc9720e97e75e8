package prefs;

import android.content.Context;

import app.sticker.PackInstallChecker;
import settings.ConfigValues;
import storage.KeyValueStore;

/**
 * Pack settings of an app of the family, by package name. Only this app's own settings can be
 * read: its values come from {@link KeyValueStore} (where the app writes them) and its session
 * configs from the remote config. Another package reads as unavailable (null).
 */
public final class PackPreferences {

    private PackPreferences() {
    }

    /** The stored value of key for appId: "" when it is not set, null when appId can't be read. */
    public static String getPackValue(Context context, String appId, String key) {
        if (!isOwnPackage(context, appId)) {
            return null;
        }
        return KeyValueStore.getInstance().getString(key, "");
    }

    /** The session config (JSON) under key for appId: "" when unset, null when appId can't be read. */
    public static String getPackSession(Context context, String appId, String key) {
        if (!isOwnPackage(context, appId)) {
            return null;
        }
        try {
            return ConfigValues.getString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /** Whether appId is installed on this device. */
    public static boolean isPackActive(Context context, String appId) {
        return context != null && appId != null && PackInstallChecker.isInstalled(context, appId);
    }

    private static boolean isOwnPackage(Context context, String appId) {
        return context != null && context.getPackageName().equals(appId);
    }
}
