package app.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.activity.ComponentActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import ac.PermissionRequest;
import db.AppContext;
import io.reactivex.Observable;

/**
 * The app's runtime permissions: storage (needed to read WhatsApp's sticker files without scoped
 * storage) and notifications.
 */
public final class NotificationUtils {

    private NotificationUtils() {
    }

    public static boolean hasPermission(String permission) {
        Context context = AppContext.get();
        return context != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasStoragePermission() {
        for (String permission : storagePermissions()) {
            if (!hasPermission(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Storage permission, which the scan and connect flows need.
     */
    public static boolean hasPermission() {
        return hasStoragePermission();
    }

    public static boolean isPermissionGranted() {
        return hasStoragePermission();
    }

    public static boolean isEnabled() {
        return hasStoragePermission();
    }

    public static boolean areNotificationsEnabled() {
        Context context = AppContext.get();
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Asks for storage permission. Emits true once it is granted; without an activity, false.
     */
    public static Observable<Boolean> requestPermission(ComponentActivity activity) {
        if (activity == null) {
            return Observable.just(false);
        }
        return new PermissionRequest(activity).withPermission(storagePermissions());
    }

    public static Observable<Boolean> request(ComponentActivity activity) {
        return requestPermission(activity);
    }

    /**
     * Connecting WhatsApp stickers means reading WhatsApp's sticker files, so this asks for storage
     * permission and emits whether it was granted.
     */
    public static Observable<Boolean> observeWaConnect(ComponentActivity activity) {
        return requestPermission(activity);
    }

    /**
     * From Android 13 asks for POST_NOTIFICATIONS. Before that there is no runtime permission to
     * ask for, and the current notification setting is emitted.
     */
    public static Observable<Boolean> requestNotificationPermission(ComponentActivity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return Observable.just(areNotificationsEnabled());
        }
        if (activity == null) {
            return Observable.just(false);
        }
        return new PermissionRequest(activity).withPermission(Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Opens the system page of this app's notification settings (the app details page before
     * Android O).
     */
    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException ignored) {
            // No settings screen handles the intent on this device.
        }
    }

    public static void openSettings(Context context) {
        openNotificationSettings(context);
    }

    /**
     * From Android 11 write access no longer exists as a runtime permission, so only read access
     * is asked for there.
     */
    private static String[] storagePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
