package app.sticker;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

/**
 * Asks the package manager whether apps are installed. The app's manifest must list the packages
 * it asks about under &lt;queries&gt; for the answers to be true on Android 11 and later.
 */
public class PackInstallChecker {
    private static final String[] WHATSAPP_PACKAGES = {"com.whatsapp", "com.whatsapp.w4b"};

    public static boolean isInstalled(Context context, String packageName) {
        return packageInfo(context, packageName) != null;
    }

    /**
     * The installed WhatsApp (consumer first, then Business); empty when neither is installed.
     */
    public static String findWhatsAppPackage(Context context) {
        for (String packageName : WHATSAPP_PACKAGES) {
            if (isInstalled(context, packageName)) {
                return packageName;
            }
        }
        return "";
    }

    /**
     * The installed version code, or null when the app is not installed.
     */
    public static Integer getVersionCode(Context context, String packageName) {
        PackageInfo info = packageInfo(context, packageName);
        if (info == null) {
            return null;
        }
        long code = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
        return (int) code;
    }

    private static PackageInfo packageInfo(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
