/*
 * Wires shared services and starts initialization according to which process is running. A static
 * block registers host implementations with ServiceLocator before any instance exists. onCreate
 * sets up analytics and the collection manager, then takes exactly one of three branches: the main
 * process, the FCM process, or any other process. Each branch runs its init method and then posts
 * a background task. Only the main process attaches AppLifecycleObserver, sets the "push_enable"
 * and "user_lifetime" user properties and starts the sync tasks.
 */
package com.bratelio.sticker;

import app.sticker.AppStartup;
import app.sticker.SafHelper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;
import androidx.startup.AppInitializer;
import androidx.work.Configuration;

import app.config.ConfigLoader;

import events.EventBus;
import events.EventMessage;

import kotlin.Unit;

import com.google.firebase.analytics.FirebaseAnalytics;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.feature.FontManager;
import com.bratelio.sticker.initializer.FirebaseInitializer;
import com.bratelio.sticker.initializer.InitializerCheck;
import com.bratelio.sticker.initializer.LiteCacheInitializer;
import com.bratelio.sticker.littleboy.LittleBoyService;

import fe.AndroidVersion;

import app.task.BackgroundTask;

import ib.EventTracker;

import java.util.HashMap;
import java.util.Map;

import stickers.apps.AppPackageRegistry;

import app.share3.ShareActions;

import app.priviza.PriviZaHelper;

import app.config2.ClientConfig;
import app.config2.StickerConfig;

import appinfo.AppInfo;

import config.AppConfig;

import sticker.base.StickerAssets;

import pb.BaseApplication;

import q0.ContentSyncListener;

import analytics.Analytics;

import qe.CommonInit;

import qh.ConfigProvider;

import ra.TaskGroup;
import ra.TaskRunner;

import sa.ConfigSync;
import sa.PackSync;
import sa.ProfileSync;
import sa.StickerSync;
import sa.SyncStatusManager;

import sticker.host.ApiConfigImpl;
import sticker.host.AppConfigImpl;
import sticker.host.AppInfoImpl;
import sticker.host.ConfigProviderImpl;
import sticker.host.HostCallbacksImpl;

import th.AnalyticsProviderImpl;
import th.CollectionProviderImpl;
import app.service.ServiceLocator;

import app.fenmenix.FenmeNixHelper;
import app.fenmenix.RecallConfig;

import app.collection.CollectionManager;

import app.sticker3.UgcPackHelper;

import logging.Logger;

public class MainApplication extends BaseApplication implements Configuration.Provider {
    static {
        // Runs once at class load, so lookups made during onCreate already find these
        // implementations.
        ServiceLocator.register(ShareActions.class, new HostCallbacksImpl());
        ServiceLocator.register(ConfigProvider.class, new ConfigProviderImpl());
        // One AppConfigImpl instance answers both StickerConfig and ClientConfig lookups.
        AppConfigImpl appConfig = new AppConfigImpl();
        ServiceLocator.register(StickerConfig.class, appConfig);
        ServiceLocator.register(ClientConfig.class, appConfig);
        ServiceLocator.register(AppConfig.class, new ApiConfigImpl());
        ServiceLocator.register(AppInfo.class, new AppInfoImpl());
    }

    public MainApplication() {
    }

    /**
     * Returns 0 when the package is not found, which makes the lifetime check below treat the user
     * as past the threshold.
     */
    private long getFirstInstallTime() {
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            return packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    private void initFcmProcess() {
        Logger.info("MainApp", "onFCMProcessCreate");
        // The FCM process gets only the lite cache, Firebase and the common setup, without the
        // lifecycle observer or the syncs.
        AppInitializer.getInstance(this).initializeComponent(LiteCacheInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(FirebaseInitializer.class);
        CommonInit.init();
    }

    private void initMainProcess() {
        Logger.info("MainApp", "onMainProcessCreate");

        // 监听app生命周期
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleObserver(this));

        RecallConfig.INSTANCE.init();

        // 上报通知权限状态
        boolean isNotificationEnable = NotificationManagerCompat.from(this).areNotificationsEnabled();
        FirebaseAnalytics.getInstance(this).setUserProperty("push_enable", String.valueOf(isNotificationEnable));
        Logger.info("MainApp", "isNotificationEnable : " + isNotificationEnable);

        // 上报用户周长
        long dimension = ConfigLoader.getInstance().getUserLifetimeDimension();
        long firstInstallTime = getFirstInstallTime();
        // Milliseconds left until dimension hours have passed since install; because dimension is
        // a long, the product is computed as a long. For example, dimension 24 and an install 10 h
        // ago give 86,400,000 − 36,000,000 = 50,400,000 ms, so the property is "<24h" now and
        // reportLifetime switches it to "≥24h" 14 h later. An install 30 h ago gives a negative
        // value and "≥24h" at once, and exactly 0 takes the "<" branch with no delay.
        long changeInterval = 1000 * 60 * 60 * dimension - (System.currentTimeMillis() - firstInstallTime);
        Logger.info("NEXT_CHANGE_TIME", "" + changeInterval);
        String lifetime;
        if (changeInterval < 0) {
            lifetime = "\u2265" + dimension + "h";
        } else {
            lifetime = "<" + dimension + "h";
            // The switch happens only if the process lives until the delay ends; otherwise the
            // next start computes the property again.
            new Handler().postDelayed(
                    () -> reportLifetime(dimension), changeInterval);
        }
        FirebaseAnalytics.getInstance(this).setUserProperty("user_lifetime", lifetime);
        FenmeNixHelper.INSTANCE.checkNotificationPermission();

        EventTracker.INSTANCE.setEventLogger(MainApplication::logEvent);
        // readFlag joins the SyncStatusManager group before that group runs with the other sync
        // tasks.
        TaskGroup loginTasks = SyncStatusManager.INSTANCE;
        loginTasks.add(MainApplication::readFlag);
        TaskRunner.runAll(ConfigSync.INSTANCE, ProfileSync.INSTANCE, StickerSync.INSTANCE, PackSync.INSTANCE, loginTasks);
    }

    private void initSubProcess() {
        Logger.info("MainApp", "onSubProcessCreate");
        AppInitializer.getInstance(this).initializeComponent(LiteCacheInitializer.class);
        AppInitializer.getInstance(this).initializeComponent(FirebaseInitializer.class);
        CommonInit.init();
    }

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install runs here, before code in secondary dex files is loaded, and fonts are
        // installed before onCreate.
        super.attachBaseContext(base);
        MultiDex.install(this);
        FontManager.installOnApplicationOnAttachBaseContext(this);
        Log.d("MainApp", "App AttachBaseContext");
    }

    @Override
    public void onCreate() {
        // Analytics and CollectionManager are initialized in every process, before the per-process
        // branch.
        super.onCreate();
        Analytics.INSTANCE.init(new AnalyticsProviderImpl());
        CollectionManager.init(new CollectionProviderImpl());
        Logger.info("MainApp", "onCreate");
        if (InitializerCheck.isMainProcess(this)) {
            initMainProcess();
            runMainBackTasks();
        } else if (InitializerCheck.isFcmProcess(this)) {
            initFcmProcess();
            runFcmBackTasks();
        } else {
            initSubProcess();
            runSubBackTasks();
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Passes the trim level on to InitializerCheck.
        InitializerCheck.handleTrimMemory(level);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Supplies the WorkManager configuration, here with all defaults.
        return new Configuration.Builder().build();
    }

    private void runFcmBackTasks() {
        ThreadUtils.postDelayed(new BackgroundTask() {
            @Override
            public void run() {
                // The FCM background task only logs.
                Logger.info("MainApp", "doFCMBackTask");
            }
        }, 0L);
    }

    private void runMainBackTasks() {
        ThreadUtils.postDelayed(new BackgroundTask() {
            @Override
            public void run() {
                Logger.info("MainApp", "doMainBackTask");
                AppStartup.init();
                UgcPackHelper.refreshPackCache(true);
                if (!StickerAssets.DEFAULT_STYLE.isEnabled()) {
                    AndroidVersion.applyCompat();
                }
                if (SafHelper.isScopedStorage()) {
                    // With scoped storage only PriviZaHelper starts; without it only
                    // LittleBoyService starts, each after 15,000 ms.
                    PriviZaHelper.start(15000L);
                }
                AppPackageRegistry.getInstance().scanInstalledPackages();
                if (!SafHelper.isScopedStorage()) {
                    LittleBoyService.startDelayed(MainApplication.this, 15000L);
                }
                // After a content sync, event code 901 is posted, which AppLifecycleObserver
                // treats as a request to skip the next open-ad check.
                q0.ContentSync.getInstance().addListener(new ContentSyncListener() {
                    @Override
                    public void onSynced() {
                        ThreadUtils.postDelayed(new BackgroundTask() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new EventMessage(
                                        901, ""));
                            }
                        }, 0L);
                    }
                });
            }
        }, 0L);
    }

    /**
     * Runs a subset of the main background task: the installed-package scan and, without scoped
     * storage, LittleBoyService after 15,000 ms.
     */
    private void runSubBackTasks() {
        ThreadUtils.postDelayed(new BackgroundTask() {
            @Override
            public void run() {
                Logger.info("MainApp", "doSubBackTask");
                AppPackageRegistry.getInstance().scanInstalledPackages();
                if (!SafHelper.isScopedStorage()) {
                    LittleBoyService.startDelayed(MainApplication.this, 15000L);
                }
            }
        }, 0);
    }

    /**
     * Called by the delayed handler once the lifetime threshold has passed; interval is the
     * threshold in hours.
     */
    private void reportLifetime(long interval) {
        FirebaseAnalytics.getInstance(this).setUserProperty(
                "user_lifetime",
                "\u2265" + interval + "h"
        );
    }

    /**
     * Joins the three strings into one event name, so str "AD", str2 "open" and str3 "show" give
     * "AD_open_show", and passes a HashMap copy of the parameters to Analytics.
     */
    private static Unit logEvent(String str, Map map, String str2, String str3) {
        Analytics.trackEvent(str + "_" + str2 + "_" + str3, new HashMap<>(map));
        return null;
    }

    /**
     * Reports UserCenter's login state as a task in the login group.
     */
    private static Boolean readFlag() {
        return UserCenter.getInstance().isLoggedIn();
    }
}
