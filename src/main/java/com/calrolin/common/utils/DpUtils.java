/*
 * The aliases (dp, dp2px, screenWidth, hash, getFileMd5) each call one other method, so the
 * behaviour lives in dpToPx, metrics, md5, fileMd5 and packageInfo. Screen sizes go through
 * metrics, which uses the system resources when the context is null. Both hashes share toHex, and
 * fileMd5 closes its stream through closeQuietly. The install time and version code read 0 because
 * packageInfo returns null on failure.
 */
package com.calrolin.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Locale;

/**
 * Display sizes and a few small device, hash and stream helpers. dp conversions use the system
 * display density, so they need no context.
 */
public class DpUtils {

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 2.75, 10 dp gives 27.5, which rounds to 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        return metrics(context).widthPixels;
    }

    public static int screenWidth(Context context) {
        return getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * The shorter screen side in pixels.
     */
    public static int getScreenSize(Context context) {
        DisplayMetrics metrics = metrics(context);
        // Does not depend on orientation: a 1080 x 2400 screen gives 1080 in portrait and in
        // landscape.
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * 0 when the system declares no navigation bar height.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the android package has no such dimen, and that selects the
        // 0 result.
        int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            // Any Throwable from close is swallowed, so this method never throws.
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Lower-case hex MD5 of the UTF-8 bytes; null for a null input.
     */
    public static String md5(String text) {
        if (text == null) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Any failure, such as the algorithm being unavailable, returns null instead of
            // throwing.
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return null;
        }
    }

    public static String hash(String text) {
        return md5(text);
    }

    /**
     * Lower-case hex MD5 of the file content; null when the file cannot be read.
     */
    public static String fileMd5(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Reads 8 KB at a time so the whole file is never held in memory; the -1 returned at
            // end of file stops the loop.
            while ((read = in.read(buffer)) > 0) {
                digest.update(buffer, 0, read);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            return null;
        } finally {
            // Runs on every path. in is still null when the FileInputStream constructor threw, and
            // closeQuietly accepts null.
            closeQuietly(in);
        }
    }

    public static String getFileMd5(File file) {
        return fileMd5(file);
    }

    /**
     * When the app was first installed (epoch millis); 0 if unknown.
     */
    public static long getInstallTime(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0L : info.firstInstallTime;
    }

    /**
     * This app's version code; 0 if unknown.
     */
    public static long getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        if (info == null) {
            return 0L;
        }
        // From API 28 the long code also carries the major version in its upper 32 bits; older
        // releases only have the int versionCode.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flags 0 asks for no extra data; a missing package or any other exception gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    private static DisplayMetrics metrics(Context context) {
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking with 0xff stops sign extension, so the byte -1 prints as ff and not as a
            // negative value; %02x pads 10 to 0a.
            builder.append(String.format(Locale.US, "%02x", b & 0xff));
        }
        return builder.toString();
    }
}
