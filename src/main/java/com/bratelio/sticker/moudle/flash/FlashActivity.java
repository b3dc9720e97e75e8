/*
 * Runs the splash screen. It shows either a keyboard setup fragment or a slogan animation, then
 * runs app initialization, consent, an optional notification or storage permission prompt and a
 * timed splash ad before opening the home screen. initApp does its work on a background thread and
 * sets processDone, while the consent update sets callbackDone. tryFinishInit continues on the UI
 * thread only once both flags are set. runStartupChecks then shows the consent form, loads an ad
 * unless a setup or permission flow ran, and schedules a timeout on FlashHandler. The timeout, the
 * ad messages or onResume after a shown ad call startNextScreen, which acts only once and then
 * finishes the activity.
 */
package com.bratelio.sticker.moudle.flash;

import app.sticker.DebugUtils;
import app.sticker.ImageLoader;
import app.sticker.PackInstallChecker;
import app.sticker.SafHelper;
import text.StringUtils;
import app.sticker.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import ac.PermissionRequest;
import app.config.ConfigLoader;
import kotlin.Unit;

import com.facebook.FacebookSdk;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.littleboy.LittleBoyService;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.StyleActivity;

import db.AppContext;
import de.Initializer;
import storage.KeyValueStore;
import fe.Prefetcher;
import app.task.BackgroundTask;
import tasks.UiTask;
import hf.NotiPrefs;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import transition.EffectBuilder;
import transition.FlipEffect;
import oc.b.StyleHome;
import app.helpers.InstallReferrerHelper;
import app.helpers.NotificationUtils;
import app.helpers.PackHelper;
import app.helpers.ShareHelper;
import admanager.AdManager;
import keyboard.setup.KeyboardFlashFragment;
import analytics.Analytics;
import consent.CmpHelper;
import app.fenmenix.FenmeNixManager;
import app.deeplink.BaseStickerActivity;
import app.sticker3.PresetPackHelper;
import app.sticker3.StickerManagerProvider;
import app.analytics.EventReporter;
import za.ConfigFetchTask;
import logging.Logger;

public class FlashActivity extends BaseStickerActivity {
    /**
     * Static, so App_Session_Start is logged once per process rather than once per activity
     * instance.
     */
    public static AtomicBoolean sessionStarted = new AtomicBoolean(false);
    /**
     * True while a permission prompt or the prompt fragment is open. FlashHandler drops every
     * message while it is set.
     */
    private final AtomicBoolean permissionPending = new AtomicBoolean(false);

    private Intent nextIntent;
    private boolean enableAd = true;
    /**
     * Set by the first startNextScreen call, so every later call returns at once.
     */
    private volatile boolean nextStarted = false;
    private FlashIntentHelper permissionHelper;
    private FlashAdHelper adManager;
    private String portal = null;
    private FlashHandler mainHandler;


    private FrameLayout keyboardContainer;
    /**
     * Both processDone and callbackDone must be true before tryFinishInit moves on.
     */
    private volatile boolean processDone = false;
    private volatile boolean callbackDone = false;
    /**
     * Set when the setup fragment or a permission prompt ran. It stops runStartupChecks from
     * loading an ad and leaves the timeout delay at 0.
     */
    private volatile boolean permissionFlow = false;

    private CmpHelper startupChecker;

    /**
     * Returns true when no prompt is needed. On API 33 and above it depends only on the
     * notification permission. Below 33 it returns true when scoped storage is in force or no
     * storage permission is needed.
     */
    private boolean canSkipPermissionRequest() {
        if (Build.VERSION.SDK_INT >= 33) {
            return !permissionHelper.shouldRequestNotificationPermission();
        }
        return !(!SafHelper.isScopedStorage() && permissionHelper.shouldRequestStoragePermission());
    }

    private void handleLaunchPortal() {
        Intent intent = this.getIntent();
        if (intent == null) {
            return;
        }
        // Reads the extra keyed "KeyboardGuidePush" and logs the push click only when its value
        // equals that same string.
        String portal = intent.getStringExtra("KeyboardGuidePush");
        Logger.d("FlashActivity", "flash portal = " + portal);
        if (StringUtils.isEqual(portal, "KeyboardGuidePush")) {
            Analytics.logEvent("Noti_SwitchKeyboard_Push_Click");
        }
    }

    /**
     * Returns null to satisfy the Kotlin Unit callback. It sets permissionFlow so no splash ad
     * loads after setup, then removes the fragment and starts init. On this path the slogan is
     * never shown.
     */
    private Unit removeIntroFragment(KeyboardFlashFragment fragment) {
        permissionFlow = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(fragment);
        transaction.commit();
        initApp();
        return null;
    }

    private void showSplashSlogan() {
        AVLoadingIndicatorView loadingView = findViewById(R.id.loading);
        loadingView.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        ViewGroup mainLayout = findViewById(R.id.main_content);

        EffectBuilder.Builder builder = new EffectBuilder.Builder(this);
        EffectBuilder effectBuilder = builder
                .withEffect(new FlipEffect())
                .withDuration(3000)
                .withText(getString(R.string.slogan))
                .build();

        effectBuilder.show(mainLayout);

    }

    // Continues only after both the init work and the consent callback are done
    private void tryFinishInit(final ConfigFetchTask configTask) {
        // Both the background init path and the consent callback call this, so it proceeds only
        // for the later of the two. runOnUiThread is needed because the init path runs on a
        // background thread.
        if (processDone && callbackDone) {
            runOnUiThread(() -> runStartupChecks(configTask));
        }
    }

    private void startNextScreen() {
        // The timeout, the ad messages and onResume can all get here; only the first call
        // proceeds.
        if (nextStarted) {
            return;
        }

        nextStarted = true;

        // Falls back to the style or main home screen when initApp never stored an intent, for
        // example when it failed first.
        if (nextIntent == null) {
            Class<?> activityClass = StyleHome.isStyleHome() ? StyleActivity.class : MainActivity.class;
            nextIntent = new Intent(FlashActivity.this, activityClass);
        }


        Logger.d("FlashActivity", "startNextFinish: " + AppContext.getValue("main_actived"));
        // The next screen starts only when "main_actived" is unset, or when the intent carries
        // link_type or an index other than -1. For example, an intent with index 2 is started even
        // if main is already active; otherwise the splash simply closes.
        boolean evocation = AppContext.getValue("main_actived") == null
                || nextIntent.getStringExtra("link_type") != null
                || nextIntent.getIntExtra("index", -1) != -1;

        // True only when enableAd is true and no splash ad was shown. A shown ad therefore gives
        // false.
        boolean nextEnableAd = !enableAd || adManager.isAdShown() ? false : true;
        nextIntent.putExtra("enable_ad", nextEnableAd);

        // NEW_TASK plus CLEAR_TASK makes the started activity replace the task, so the user cannot
        // go back to the splash.
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        nextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);


        if (evocation) {
            startActivity(nextIntent);
        }

        Analytics.logEvent("Flash_Close");
        // Posted with zero delay, so finish runs after the current message rather than inside it.
        mainHandler.postDelayed(this::finishFlash, 0);
    }

    @Override
    protected void releaseAds() {
        super.releaseAds();

        if (adManager != null) {
            adManager.onStop();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setInitialized(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        Logger.d("FlashActivity", "onCreate: Open");
        handleLaunchPortal();

        // compareAndSet lets only the first FlashActivity created in the process log the session
        // start.
        if (sessionStarted.compareAndSet(false, true)) {
            Logger.d("FlashActivity", "App_Session_Start");
            Analytics.logEvent("App_Session_Start");
        }

        setPageViewVisible(false);

        Bundle extras;
        if (getIntent() != null && (extras = getIntent().getExtras()) != null) {
            portal = extras.getString("portal");
            Logger.d("FlashActivity", "process: " + "portal" + portal);
        }
        mainHandler = new FlashHandler(this);
        permissionHelper = new FlashIntentHelper(this, mainHandler);
        adManager = new FlashAdHelper(this, mainHandler);
        startupChecker = new CmpHelper(this);
        keyboardContainer = findViewById(R.id.keyboard_content);

        // On the setup path the slogan is not shown, and initApp waits until the fragment's
        // completion callback.
        if (KeyboardFlashFragment.needsKeyboardSetup()) {
            KeyboardFlashFragment fragment = new KeyboardFlashFragment();
            fragment.setOnCompleteCallback(() -> removeIntroFragment(fragment));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.keyboard_content, fragment);
            transaction.commit();
        } else {
            showSplashSlogan();
            initApp();
        }


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (adManager != null) {
            adManager.release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adManager != null) {
            adManager.cancelTimeout();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adManager != null) {
            adManager.setAdConfig();
        }
        // A shown ad means the user is coming back from it, so the flow moves straight on.
        if (adManager.isAdShown()) {
            startNextScreen();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        InstallReferrerHelper.fetchInstallReferrer(this, FlashActivity::logInstallReferrer);
    }

    private static void logInstallReferrer(String referrer) {
        Logger.d("FlashActivity", "install referrer: " + referrer);
    }

    private void runStartupChecks(final ConfigFetchTask configTask) {
        // The callback runs once the user answers the form or the form is skipped.
        startupChecker.showConsentForm(CmpHelper.resolveShowType(),
                new CmpHelper.ResultCallback() {
                    @Override
                    public void onResult(boolean userChoseBase, boolean skippedAd) {
                        // The ad SDK is preloaded before the activity-dead check, so the preload
                        // happens even if the splash has already gone.
                        AdManager.preload(AppContext.get());

                        if (ViewUtils.isActivityDead(FlashActivity.this)) {
                            return;
                        }
                        // Converts nanoseconds to milliseconds: 1,500,000,000 ns becomes 1500.
                        long processTime = configTask.getElapsedNanos() / 1000000;
                        Logger.d("FlashActivity", "process time used: " + processTime);

                        long waitTime = 0;
                        // An ad loads only when consent did not skip ads and no setup or
                        // permission flow ran; otherwise waitTime stays 0 and the timeout fires at
                        // once. With a flash time of 3000 and a processTime of 1200, the wait is
                        // 1800 ms. When processing took longer than the flash time the delay is
                        // negative, and Handler treats a negative delay as 0.
                        if (!skippedAd && !permissionFlow) {
                            adManager.loadAd(portal);
                            waitTime = ConfigLoader.getInstance().getFlashTime() - processTime;
                        }

                        adManager.preloadAd();
                        mainHandler.sendEmptyMessageDelayed(FlashHandler.MSG_FLASH_TIMEOUT, waitTime);
                    }
                });
    }

    private void finishFlash() {
        finish();
    }


    private void initApp() {
        ThreadUtils.runBackground(new BackgroundTask() {
            @Override
            public void run() {
                // The task is created first, so its elapsed time covers all the init work below.
                ConfigFetchTask task = new ConfigFetchTask();
                task.start();

                try {
                    // If requesting the consent update throws, callbackDone is set directly so
                    // tryFinishInit does not wait for a callback that will not come.
                    startupChecker.requestConsentUpdate(shown -> onConsentResult(task, shown));
                } catch (Exception ignored) {
                    callbackDone = true;
                }

                try {
                    FenmeNixManager.instance.handleIntent(getIntent());
                    Logger.d("FlashActivity", "process: init app");
                    UserCenter.getInstance().restoreUser();

                    ImageLoader.init(AppContext.get());

                    // Preloads ads here only when a consent dialog is needed. runStartupChecks
                    // preloads again after consent either way.
                    if (CmpHelper.needsConsentDialog()) {
                        AdManager.preload(AppContext.get());

                        adManager.preloadAd();
                    }

                    DebugUtils.loadFcmToken();
                    DebugUtils.printAdvertisingId();
                    DebugUtils.loadFirebaseToken();
                    FacebookSdk.sdkInitialize(AppContext.get());

                    StickerManagerProvider.init(AppContext.get());
                    ShareHelper.warmUp();
                    PackHelper.copyDefaultStickers();

                    Initializer.init();
                    PresetPackHelper.preparePackPresetData();


                    permissionHelper.cleanTempDirs();
                    Prefetcher.prefetch();

                    LittleBoyService.G(FlashActivity.this, 15 * 1000);
                    Intent intent = permissionHelper.buildLaunchIntent(getIntent());
                    permissionHelper.reportDeepLink(intent);

                    // The launch intent's enable_ad extra, which defaults to true, decides whether
                    // ads are allowed after the splash.
                    enableAd = intent.getBooleanExtra("enable_ad", true);
                    nextIntent = intent;

                    Logger.d("FlashActivity", "process: " + canSkipPermissionRequest());
                    // When a prompt is needed, processDone is set by the prompt's completion
                    // runnable instead of here.
                    if (!canSkipPermissionRequest()) {
                        requestNotificationPermission(() -> onInitResult(task));

                    } else {
                        processDone = true;
                        tryFinishInit(task);

                        // The WhatsApp install status is logged only when the stored flag equals
                        // 1.
                        int f = KeyValueStore.getInstance().getInt("stats_wa_stats");
                        if (f == 1) {
                            Analytics.logEventWithParams("Base_WA_Status", EventReporter.newBuilder()
                                    .put("status", String.valueOf(PackInstallChecker.isInstalled(AppContext.get(),
                                            "com.whatsapp"))).build());
                        }
                    }

                } catch (Exception e) {
                    // Any init failure still sets processDone, so the splash proceeds instead of
                    // hanging.
                    Logger.e("FlashActivity", "process: ", e);
                    processDone = true;
                    tryFinishInit(task);
                }

            }

            private void onInitResult(ConfigFetchTask task) {
                processDone = true;
                tryFinishInit(task);
            }

            private void onConsentResult(ConfigFetchTask task, boolean showSent) {
                // Any outcome of the consent update counts as the callback being done.
                callbackDone = true;
                tryFinishInit(task);
            }
        }, 0L);

    }

    @Override
    public void onBackPressed() {
        // Back is ignored on the splash screen
    }

    @SuppressLint("CheckResult")
    private void requestNotificationPermission(Runnable onComplete) {
        // Runs on the UI thread because it is called from the background init.
        ThreadUtils.runUi(new UiTask() {
            @Override
            public void run() {
                // Set before any prompt appears, so FlashHandler ignores messages until a
                // completion path clears it.
                permissionPending.set(true);
                if (Build.VERSION.SDK_INT >= 33) {
                    permissionFlow = true;
                    // A config show count of 0 opens the system dialog at once, and so does a
                    // stored request count of 1 or more. Otherwise the count is incremented and
                    // FlashNotiFragment is shown first. For example, with a show count of 2 and a
                    // stored count of 0, the fragment appears and the stored count becomes 1; a
                    // later launch that reaches here goes straight to the system dialog.
                    int count = ConfigLoader.getInstance().getFlashNotiRequestConfig().getShowCount();
                    if (count == 0) {
                        Analytics.logEventWithParams("Noti_Permission_Show", EventReporter.newBuilder().put("portal", "flash").build());

                        new PermissionRequest(FlashActivity.this).
                                withPermission("android.permission.POST_NOTIFICATIONS").
                                subscribe(b -> onPermissionResultFirst(onComplete, b));
                    } else if (NotiPrefs.getRequestCount() >= 1) {
                        Analytics.logEventWithParams("Noti_Permission_Show", EventReporter.newBuilder().put("portal", "flash").build());

                        new PermissionRequest(FlashActivity.this).
                                withPermission("android.permission.POST_NOTIFICATIONS").
                                subscribe(b -> onPermissionResultSecond(onComplete, b));
                    } else {
                        NotiPrefs.incrementRequestCount();

                        findViewById(R.id.requset_permission_fl).setVisibility(View.VISIBLE);
                        FlashNotiFragment fragment = new FlashNotiFragment();
                        FragmentManager fragmentManager = getSupportFragmentManager();
                        // The result listener is registered before the fragment is committed and
                        // is tied to this activity's lifecycle.
                        fragmentManager.setFragmentResultListener("FlashNotiFragment",
                                FlashActivity.this, new FragmentResultListener() {
                                    @Override
                                    public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle result) {
                                        ThreadUtils.runUi(new UiTask() {
                                            @Override
                                            public void run() {
                                                if (requestKey.equals("FlashNotiFragment")) {
                                                    //处理内部页面的点击事件
                                                    FlashNotiFragment.FlashNotiResult flashNotiResult = (FlashNotiFragment.FlashNotiResult)
                                                            (result.getSerializable("FlashNotiResult") != null ?
                                                                    result.getSerializable("FlashNotiResult")
                                                                    : (FlashNotiFragment.FlashNotiResult.LATER));
                                                    if (flashNotiResult == FlashNotiFragment.FlashNotiResult.ALLOW) {
                                                        Analytics.logEvent("Flash_Noti_Allow_Click");


                                                        Analytics.logEventWithParams("Noti_Permission_Show", EventReporter.newBuilder().put("portal", "flash").build());

                                                        new PermissionRequest(FlashActivity.this).
                                                                withPermission("android.permission.POST_NOTIFICATIONS").
                                                                subscribe(b -> onNotiPermissionResult(onComplete, b));
                                                    } else {
                                                        Analytics.logEvent("Flash_Noti_NO_Click");
                                                        permissionPending.set(false);
                                                        onComplete.run();
                                                    }
                                                }
                                            }
                                        }, 0, 0);
                                    }
                                });
                        // commitNow attaches the fragment synchronously, before the show event is
                        // logged.
                        fragmentManager.beginTransaction().replace(R.id.requset_permission_fl, fragment).commitNow();
                        Analytics.logEvent("Flash_Noti_Show");
                    }
                } else {
                    // Below API 33 the legacy request runs, and its completion marks the storage
                    // request and prefetches again.
                    permissionFlow = true;
                    NotificationUtils.requestPermission(FlashActivity.this)
                            .subscribe(b -> onLegacyPermissionResult(onComplete, b));
                }
            }

            // After the direct system dialog, records that the request was made, clears the
            // pending flag and resumes init through onComplete.
            private void onPermissionResultSecond(Runnable onComplete, Boolean b) throws Exception {
                Analytics.logEventWithParams("Noti_Permission_" + (b ? "Allow" : "Deny"), EventReporter.newBuilder().put("portal", "flash").build());

                permissionHelper.markNotificationPermissionRequested();
                permissionPending.set(false);
                onComplete.run();
            }

            // Completion for the dialog opened from the fragment's Allow button: logs the result,
            // clears the pending flag and resumes init.
            private void onNotiPermissionResult(Runnable onComplete, Boolean b) {
                Analytics.logEventWithParams("Noti_Permission_" + (b ? "Allow" : "Deny"), EventReporter.newBuilder().put("portal", "flash").build());

                permissionPending.set(false);
                onComplete.run();
            }

            private void onLegacyPermissionResult(Runnable onComplete, Boolean b) throws Exception {
                // legacy permission path (API < 33)
                permissionHelper.markStoragePermissionRequested();

                Prefetcher.prefetch();

                permissionPending.set(false);
                Analytics.logEventWithParams("Flash_Permission_Result", EventReporter.newBuilder().put("result", String.valueOf(b)).build());
                onComplete.run();
            }

            private void onPermissionResultFirst(Runnable onComplete, Boolean b) throws Exception {
                Analytics.logEventWithParams("Noti_Permission_" + (b ? "Allow" : "Deny"), EventReporter.newBuilder().put("portal", "flash").build());

                permissionHelper.markNotificationPermissionRequested();
                permissionPending.set(false);
                onComplete.run();
            }
        }, 0, 0);


    }

    /**
     * Holds the activity through a WeakReference so delayed messages do not keep a finished
     * activity alive. Messages that arrive after it has been collected are dropped.
     */
    static class FlashHandler extends Handler {
        private final static int MSG_FLASH_TIMEOUT = 10001;
        private final static int MSG_FLASH_ADNEW = 10002;
        private final static int MSG_FLASH_ADCLOSE = 10003;
        private final WeakReference<FlashActivity> activityRef;

        private FlashHandler(FlashActivity activity) {
            this.activityRef = new WeakReference<FlashActivity>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            FlashActivity activity = activityRef.get();
            // While a permission prompt is pending, each message is dropped rather than deferred.
            if (activity == null || activity.permissionPending.get()) {
                return;
            }
            switch (msg.what) {
                case MSG_FLASH_TIMEOUT:

                    // When an ad is showing, the timeout does nothing, and leaving is left to the
                    // ad messages or onResume.
                    if (activity.adManager.isAdShown()) {
                        return;
                    }

                    removeMessages(MSG_FLASH_TIMEOUT);
                    activity.startNextScreen();
                    break;
                case MSG_FLASH_ADNEW:
                    // Clears any queued timeout and ad message before moving on. startNextScreen's
                    // own guard also blocks repeats.
                    removeMessages(MSG_FLASH_TIMEOUT);
                    removeMessages(MSG_FLASH_ADNEW);
                    Analytics.logEvent("Flash_Ad_Next");

                    activity.startNextScreen();
                    break;
                case MSG_FLASH_ADCLOSE:
                    removeMessages(MSG_FLASH_TIMEOUT);
                    removeMessages(MSG_FLASH_ADNEW);
                    Analytics.logEvent("Flash_Ad_Skip");

                    activity.startNextScreen();
                    break;
            }
        }
    }
}
