/*
 * Asks the packages held in whatsappPackage, whatsappBusinessPackage and gbWhatsappPackage,
 * through each one's content provider, whether a sticker pack is whitelisted. isWhitelisted goes
 * on only when at least one of those packages is enabled. It then queries all three through
 * queryWhitelist and returns true if any answers yes. The static authority, read from
 * StickerConfig when the class loads, is sent as the authority parameter of every query.
 */
package app.helpers;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import app.config2.StickerConfig;
import logging.Logger;
import app.service.ServiceLocator;

public class StickerWhitelist {

    /**
     * Read once at class load, so later changes to the config are not seen here.
     */
    private static String authority = ServiceLocator.get(StickerConfig.class).getDescription();

    public static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    /**
     * Public and mutable; each query reads whatever value the field holds at call time.
     */
    public static String whatsappPackage = CONSUMER_WHATSAPP_PACKAGE_NAME;
    public static String whatsappBusinessPackage = "com.whatsapp.w4b";
    public static String gbWhatsappPackage = "com.gbwhatsapp";
    @Deprecated
    public static String gbWhatsappLegacyPackage = "com.gbwhatsapp";

    private static String authoritySuffix = ".provider.sticker_whitelist_check";
    private static String whitelistPath = "is_whitelisted";
    private static String resultColumn = "result";

    /**
     * Returns the enabled flag from the package manager, and false when the package is not
     * installed.
     */
    public static boolean isPackageEnabled(String packageName, PackageManager pm) {
        try {
            ApplicationInfo applicationInfo = pm.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException ignored) { }

        return false;
    }

    public static boolean isWhitelisted(@NonNull Context context, @NonNull String identifier) {
        try {

            // Each query below checks its own package again, so an app that is not installed
            // simply answers false.
            if (isWhatsappInstalled(context.getPackageManager())
                    || isWhatsappBusinessInstalled(context.getPackageManager())
                    || isGbWhatsappInstalled(context.getPackageManager())
            ) {
                boolean whatsapp = isWhatsappWhitelisted(context, identifier);
                boolean whatsappb = isWhatsappBusinessWhitelisted(context, identifier);
                boolean gb= isGbWhatsappWhitelisted(context, identifier);

                return whatsapp || whatsappb || gb;
            } else {
                return false;
            }

        } catch (Exception exception) {
            return false;
        }
    }

    private static boolean queryWhitelist(@NonNull Context context, @NonNull String identifier, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (isPackageEnabled(packageName, packageManager)) {
            // The provider authority is the target package plus
            // ".provider.sticker_whitelist_check"; a missing provider answers false.
            String authority = packageName + authoritySuffix;
            ProviderInfo providerInfo = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA);
            if (providerInfo == null) {
                return false;
            }

            Uri uri = new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath(whitelistPath)
                    .appendQueryParameter("authority", StickerWhitelist.authority)
                    .appendQueryParameter("identifier", identifier).build();

            // Try-with-resources closes the cursor. A null cursor, no rows or an error give false;
            // only a first-row result of exactly 1 gives true.
            try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor == null) return false;

                if (cursor.moveToFirst()) {
                    return cursor.getInt(cursor.getColumnIndexOrThrow(resultColumn)) == 1;
                }
            } catch (Exception e) {
                Logger.error("WhitelistCheck", e);
                return false;
            }
        }
        return false;
    }

    /** Checks if sticker pack is whitelisted on Whatsapp. */
    public static boolean isWhatsappWhitelisted(@NonNull Context context, @NonNull String identifier) {
        return queryWhitelist(context, identifier, whatsappPackage);
    }

    /** Checks if sticker pack is whitelisted on GBWhatsapp. */
    public static boolean isGbWhatsappWhitelisted(@NonNull Context context, @NonNull String identifier) {
        return queryWhitelist(context, identifier, gbWhatsappPackage);
    }

    /** Checks if sticker pack is whitelisted on WhatsappBusiness. */
    public static boolean isWhatsappBusinessWhitelisted(@NonNull Context context, @NonNull String identifier) {
        return queryWhitelist(context, identifier, whatsappBusinessPackage);
    }

    /** Checks if Whatsapp is enabled. */
    public static boolean isWhatsappInstalled(PackageManager packageManager) {
        return isPackageEnabled(whatsappPackage, packageManager);
    }

    /**
     * Same result as isWhatsappInstalled.
     */
    public static boolean isWhatsAppInstalled(PackageManager packageManager) {
        return isWhatsappInstalled(packageManager);
    }

    /** Checks if GBWhatsapp is enabled. */
    public static boolean isGbWhatsappInstalled(PackageManager packageManager) {
        return isPackageEnabled(gbWhatsappPackage, packageManager);
    }

    /** Checks if WhatsappBusiness is enabled. */
    public static boolean isWhatsappBusinessInstalled(PackageManager packageManager) {
        return isPackageEnabled(whatsappBusinessPackage, packageManager);
    }

    /**
     * Same result as isWhatsappBusinessInstalled.
     */
    public static boolean isBusinessInstalled(PackageManager packageManager) {
        return isWhatsappBusinessInstalled(packageManager);
    }
}
