package app.helpers;

import app.sticker.PackInstallChecker;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.UriUtils;
import app.sticker.ViewUtils;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;

import db.AppContext;
import analytics.Analytics;
import app.analytics.EventParams;
import logging.Logger;

import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class TelegramHelper {
    private static String logTag = "TelegramHelper";
    private static ResumeCallbackTracker lifecycleCallbacks;

    /**
     * Package names of the clients counted as Telegram; any one installed is enough.
     */
    private final static String[] telegramPackages;
    /**
     * Null until the first check, then holds the cached install result.
     */
    private static AtomicBoolean installedCache;
    private static String telegramPrefix;

    static {
        telegramPrefix = "Telegram://";
        installedCache = null;
        telegramPackages = new String[]{"org.telegram.messenger", "org.thunderdog.challegram"};
    }

    /**
     * onFailed reports that the pack could not be opened; onFinish runs when the launching
     * activity resumes after the intent.
     */
    public interface TelegramCallback {
        void onFinish();

        void onFailed();
    }

    /**
     * if telegram provider apk is installed
     */
    public static boolean isInstalled() {
        return refreshInstalled(false);
    }

    private static class ResumeCallbackTracker implements Application.ActivityLifecycleCallbacks {

        /**
         * Weak keys let a destroyed activity be collected along with its pending callback. Each
         * activity holds at most one callback, and a later add replaces the earlier one.
         */
        private final WeakHashMap<Activity, TelegramCallback> pendingCallbacks;

        public ResumeCallbackTracker() {
            pendingCallbacks = new WeakHashMap<>();
        }

        public void addPendingCallback(Activity activity, TelegramCallback callback) {
            // A null callback is not stored, so the launch goes ahead with no completion report.
            if (callback == null) {
                return;
            }
            pendingCallbacks.put(activity, callback);
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            // The callback is removed before it runs, so each stored callback fires at most once,
            // on the first resume after the launch.
            TelegramCallback callback = pendingCallbacks.remove(activity);
            if (callback != null) {
                callback.onFinish();
                pendingCallbacks.remove(activity);
            }
        }

        @Override public void onActivityStarted(@NonNull Activity activity) {}
        @Override public void onActivityPaused(@NonNull Activity activity) {}
        @Override public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {}
        @Override public void onActivityStopped(@NonNull Activity activity) {}
        @Override public void onActivityDestroyed(@NonNull Activity activity) {}
        @Override public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {}
    }

    /**
     * 上报安装情况
     */
    public static void reportInstalledTelegram() {
        try {
            int count = 0;
            for (String packageName : telegramPackages) {
                if (PackInstallChecker.isInstalled(AppContext.getContext(), packageName)) {
                    count += 1;
                    // Logs one event per installed client and then one with the total; for
                    // example, both clients installed gives two package events and a count of 2.
                    Analytics.logEventTimed("Install_Telegram_Pkg", EventParams.of("portal", packageName), Long.MAX_VALUE);
                }
            }
            Analytics.logEventTimed("Install_Telegram_App", EventParams.of("count", String.valueOf(count)), Long.MAX_VALUE);
        } catch (Throwable ignore) {
        }
    }

    /**
     * 打开贴纸
     */
    public static void openStickerPack(Activity activity, String telegramId, TelegramCallback callback) {
        // Each failure path below calls onFailed when a callback is given and returns without
        // launching.
        if (StringUtils.isEmpty(telegramId)) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        if (ViewUtils.isActivityDead(activity)) {
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        // Uses the cached install result, so an install made after the first check is seen only
        // after refreshInstalled(true).
        if (!isInstalled()) {
            ToastUtils.showShortRes(activity, R.string.add_to_telegram_no_install);
            if (callback != null) {
                callback.onFailed();
            }
            return;
        }
        // The tracker is created and registered once per process, on the first launch attempt that
        // passes the checks above.
        if (lifecycleCallbacks == null) {
            lifecycleCallbacks = new ResumeCallbackTracker();
            Application application = (Application) (activity.getApplication());
            application.registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        try {
            Logger.debug(logTag, "telegramId : " + telegramId);
            String uriString = "tg://addstickers?set=" + telegramId;
            Intent intent = new Intent(Intent.ACTION_VIEW, UriUtils.parseUri(uriString));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            // The callback is parked only after startActivity succeeds. If no app handles the URI,
            // ActivityNotFoundException skips this line and onFailed runs instead.
            lifecycleCallbacks.addPendingCallback(activity, callback);
        } catch (ActivityNotFoundException e) {
            if (callback != null) {
                callback.onFailed();
            }
        }
    }

    /**
     * Rechecks when forced or on the first call, stopping at the first installed client; if none
     * is found the cache becomes false. Unforced calls after that return the cached value.
     */
    public static synchronized boolean refreshInstalled(boolean force) {
        if (force || installedCache == null) {
            // Clearing the cache first means a forced recheck that finds nothing ends as false
            // instead of keeping an old true.
            installedCache = null;
            for (String packageName : telegramPackages) {
                final boolean insItem = PackInstallChecker.isInstalled(AppContext.getContext(), packageName);
                if (insItem) {
                    installedCache = new AtomicBoolean(true);
                    break;
                }
            }
        }
        if (installedCache == null) {
            installedCache = new AtomicBoolean(false);
        }
        return installedCache.get();
    }

    /**
     * The Telegram link of an online pack with a Telegram sticker set, otherwise null.
     */
    public static String getUrl(Object item) {
        if (item instanceof OnlineStickerPack && !TextUtils.isEmpty(((OnlineStickerPack) item).getTelegramName())) {
            return telegramPrefix + ((OnlineStickerPack) item).getTelegramName();
        }
        return null;
    }

    public static String getIconUri(String s) {
        return "res:///" + R.drawable.icon_brand_tele;
    }

    public static boolean isTelegramUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // The match is case-sensitive and must sit at the very start of the string.
        return url.startsWith(telegramPrefix);
    }

    public static String stripPrefix(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return url.replaceFirst(telegramPrefix, "");
    }
}
