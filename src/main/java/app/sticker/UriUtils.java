/*
 * Normalizes URL strings and converts between text and android.net.Uri; parseUri maps null to an
 * empty string so Uri.parse never receives null, and the other parsing helpers go through it.
 */
package app.sticker;

import text.StringUtils;

import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import logging.Logger;

public class UriUtils {
    public static String normalizeUrl(String originalUrl) {
        Logger.verbose("UriUtils", "originalUrl = " + originalUrl);
        if (StringUtils.isEmpty(originalUrl)) {
            return null;
        }
        try {
            Uri uri = UriUtils.parseUri(originalUrl);
            String scheme = uri.getScheme();
            return StringUtils.isEmpty(scheme) ? "http://" + originalUrl : originalUrl;
        } catch (Exception e) {
            Logger.exception("UriUtils", e);
        }
        return originalUrl;
    }

    public static boolean isLocalStoragePath(String path) {
        if (StringUtils.isEmpty(path)) {
            return false;
        }
        return StringUtils.startsWith(path, "/sdcard")
                || StringUtils.startsWith(path, Environment.getExternalStorageDirectory().toString());
    }

    public static Uri parseUriAuto(String url) {
        if (URLUtil.isNetworkUrl(url)) {
            return parseUri(url);
        } else {
            return parseUri("file://" + url);
        }
    }

    public static String getHostAndPath(String originalUrl) {
        if (StringUtils.isEmpty(originalUrl)) {
            return null;
        }
        try {
            Uri uri = UriUtils.parseUri(originalUrl);
            if (StringUtils.isEmpty(uri.getScheme())) {
                uri = UriUtils.parseUri("http://" + originalUrl);
            }
            return uri.getAuthority() + uri.getPath();
        } catch (Exception e) {
            Logger.exception("UriUtils", e);
            return originalUrl;
        }
    }

    public static Uri parseUri(String url) {
        if (url == null) {
            url = "";
        }
        return Uri.parse(url);
    }

    /**
     * True when the text is a uri with a scheme (content://, file://, http://, ...), not a plain
     * file path.
     */
    public static boolean isUri(String text) {
        return !StringUtils.isEmpty(text) && Uri.parse(text).getScheme() != null;
    }
}
