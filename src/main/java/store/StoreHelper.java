package store;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import db.AppContext;
import logging.Logger;

/**
 * Opens Google Play pages and builds Play links. A target is either a URL (http(s) or market://)
 * or a package name, which opens that app's details page.
 */
public class StoreHelper {
    private static final String TAG = "StoreHelper";
    private static final String PLAY_PACKAGE = "com.android.vending";
    private static final String DETAILS_URL = "https://play.google.com/store/apps/details";

    /**
     * Opens the target's store page. With preferPlayStore the Google Play app is asked first and
     * the browser is the fallback; otherwise any app that handles the link is used. False when
     * nothing could open it.
     */
    public static boolean openStore(Context context, String target, boolean preferPlayStore) {
        if (context == null || TextUtils.isEmpty(target)) {
            return false;
        }
        Uri uri = toUri(target);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (preferPlayStore) {
            Intent playIntent = new Intent(intent).setPackage(PLAY_PACKAGE);
            try {
                context.startActivity(playIntent);
                return true;
            } catch (ActivityNotFoundException ignored) {
                // No Play Store app: fall back to any handler below.
            }
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.w(TAG, "no app opens " + uri);
            return false;
        }
    }

    public static boolean open(Context context, String target, boolean preferPlayStore) {
        return openStore(context, target, preferPlayStore);
    }

    public static boolean openGooglePlay(Context context, String target, boolean preferPlayStore) {
        return openStore(context, target, preferPlayStore);
    }

    public static boolean openStorePage(Context context, String target, boolean preferPlayStore) {
        return openStore(context, target, preferPlayStore);
    }

    public static boolean openStorePage(FragmentActivity activity, String packageName) {
        return openStore(activity, packageName, true);
    }

    /**
     * The default store target: this app's own package.
     */
    public static String getStoreUrl() {
        return AppContext.get().getPackageName();
    }

    public static String getGpUrl() {
        return getStoreUrl();
    }

    public static String getDefaultTarget() {
        return getStoreUrl();
    }

    public static String getStoreSource() {
        return getStoreUrl();
    }

    public static String defaultSource() {
        return getStoreUrl();
    }

    public static String getStorePackage() {
        return getStoreUrl();
    }

    public static String getDefaultPackage() {
        return getStoreUrl();
    }

    public static Builder builder() {
        return new Builder();
    }

    private static Uri toUri(String target) {
        if (target.startsWith("http://") || target.startsWith("https://") || target.startsWith("market://")) {
            return Uri.parse(target);
        }
        return Uri.parse(DETAILS_URL).buildUpon().appendQueryParameter("id", target).build();
    }

    /**
     * Builds a Play details link for a package, with the type, key and tag carried in the install
     * referrer as utm_source, utm_content and utm_campaign.
     */
    public static class Builder {
        private String packageName;
        private String type;
        private String key;
        private String tag;

        public Builder setPackage(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public String build() {
            Uri.Builder referrer = new Uri.Builder();
            if (!TextUtils.isEmpty(type)) referrer.appendQueryParameter("utm_source", type);
            if (!TextUtils.isEmpty(key)) referrer.appendQueryParameter("utm_content", key);
            if (!TextUtils.isEmpty(tag)) referrer.appendQueryParameter("utm_campaign", tag);
            String referrerQuery = referrer.build().getEncodedQuery();
            Uri.Builder link = Uri.parse(DETAILS_URL).buildUpon()
                    .appendQueryParameter("id", packageName == null ? "" : packageName);
            if (!TextUtils.isEmpty(referrerQuery)) {
                link.appendQueryParameter("referrer", referrerQuery);
            }
            return link.build().toString();
        }
    }
}
