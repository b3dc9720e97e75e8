/*
 * Picks and shows the flash-screen ad. loadAd tries the open-ad placement, from cache or by
 * loading, and falls back to csi1 when that placement is invalid or its load fails. A shown open
 * ad reports through OpenAdCallback, which posts WHAT_OPEN_AD_CLOSED to the given handler. The
 * csi1 path ends with WHAT_TIMER_DONE, sent at once on its close event or after the configured
 * flash time. Posted tasks share the destroyed and adShown flags, and release should come last so
 * that pending shows stop.
 */
package com.bratelio.sticker.moudle.flash;

import text.StringUtils;
import app.sticker.ViewUtils;

import android.os.Handler;
import android.text.TextUtils;

import adcallback.StickerLoadCallback;

import app.config.ConfigLoader;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAd;
import com.bytedance.sdk.openadsdk.api.open.PAGAppOpenAdInteractionListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;
import app.sticker.ThreadUtils;
import com.mbridge.msdk.out.MBSplashHandler;
import com.mbridge.msdk.out.MBSplashShowListener;
import com.mbridge.msdk.out.MBridgeIds;
import com.bratelio.sticker.AppLifecycleObserver;

import app.ad.AdInfo;
import app.ad.AdWrapper;

import ad.AdLoadError;

import app.sticker3.StickerPrefs;

import tasks.UiTask;

import java.util.HashMap;
import java.util.Map;

import admanager.AdManager;
import placement.AdPlacementUtils;

import adrender.AdRenderer;
import adplacement.AdPreloader;

import logging.Logger;
import za.ConfigFetchTask;

import ta.AnalyticsClient;

import db.AppContext;

class FlashAdHelper {

    /**
     * Messages sent to the handler passed in. finishAfterDelay sends WHAT_TIMER_DONE and
     * cancelTimeout withdraws it. WHAT_OPEN_AD_CLOSED is sent whenever an open-ad show fails, is
     * skipped or is dismissed.
     */
    private static final int WHAT_TIMER_DONE = 10002;
    private static final int WHAT_OPEN_AD_CLOSED = 10003;

    /**
     * Volatile because UI tasks write them while delayed runnables and isAdShown read them.
     * adShown turns true when a show is attempted, not when it succeeds.
     */
    private volatile boolean destroyed = false;
    private volatile boolean adShown = false;

    /**
     * Nulled by release, so later steps check destroyed or ViewUtils.isActivityDead before using
     * it.
     */
    private FlashActivity activity;
    private final Handler handler;

    /**
     * Last open ad given to onOpenAdLoaded. release destroys it if it holds an MBSplashHandler and
     * passes it to AdRenderer.release.
     */
    private AdWrapper openAd;
    private long loadStartTime = 0;
    /**
     * Started in loadAd. Its elapsedNanos divided by 1000000 gives milliseconds, which are
     * subtracted from the waits in showCsiAd and finishAfterDelay.
     */
    private ConfigFetchTask stopwatch = new ConfigFetchTask();

    /**
     * Registered only for csi1 in showSciAd. Event 9, logged as Close, sends WHAT_TIMER_DONE at
     * once instead of waiting out the flash time.
     */
    private StickerLoadCallback extraEventListener = new StickerLoadCallback() {
        @Override
        public void onAdExtraEvent(AdWrapper ad, int event, Map<String, Object> extraInfo) {
            if (event == 9) {
                Logger.debug("FlashAdHelper", "onAdExtraEvent : Close");
                finishAfterDelay(true);
            }
        }
    };

    FlashAdHelper(FlashActivity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;

        AdPreloader.preloadAll();
    }

    /**
     * A new instance is attached for each show to whichever SDK object the wrapper holds, so one
     * class serves all four listener interfaces. Shows are reported to AdManager, while failures
     * and dismisses post WHAT_OPEN_AD_CLOSED.
     */
    public class OpenAdCallback extends FullScreenContentCallback
            implements PAGAppOpenAdInteractionListener, MaxAdListener, MBSplashShowListener {
        private final String tag = "OpenAdCallBack";

        private final AdWrapper loadedAd;

        public OpenAdCallback(AdWrapper adWrapper) {
            loadedAd = adWrapper;
            // Marks open_ad_opened in AppContext when the callback is built, which happens just
            // before the SDK show call.
            AppContext.markEvent("open_ad_opened");
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            Logger.debug(tag, "MAX Callback : onAdLoadFailed");
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            Logger.debug(tag, "MAX Callback : onAdLoaded");
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            Logger.debug(tag, "MAX Callback : onAdDisplayFailed");
            // A MAX display failure is handled like a close so the screen moves on.
            handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            Logger.debug(tag, "MAX Callback : onAdDisplayed");
            AdManager.getInstance().reportAdShown(loadedAd);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Logger.debug(tag, "MAX Callback : onAdHidden");
            handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            Logger.debug(tag, "MAX Callback : onAdClicked");
        }

        /**
         * onAdShowedFullScreenContent, onAdFailedToShowFullScreenContent and
         * onAdDismissedFullScreenContent serve AppOpenAd. onAdShowed, the no-argument onAdClicked
         * and onAdDismissed serve PAGAppOpenAd.
         */
        @Override
        public void onAdShowedFullScreenContent() {
            handleAdShowed();
        }

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            handleShowFailed();
        }

        @Override
        public void onAdShowed() {
            handleAdShowed();
        }

        @Override
        public void onAdClicked() {
        }

        @Override
        public void onAdClicked(MBridgeIds ids) {

        }

        @Override
        public void onAdTick(MBridgeIds ids, long l) {

        }

        /**
         * The MBridgeIds callbacks serve MBSplashHandler: failure and dismiss post
         * WHAT_OPEN_AD_CLOSED, and success reports the show.
         */
        @Override
        public void onShowFailed(MBridgeIds ids, String s) {
            handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
        }

        @Override
        public void onShowSuccessed(MBridgeIds ids) {
            AdManager.getInstance().reportAdShown(loadedAd);
        }

        @Override
        public void onDismiss(MBridgeIds ids, int i) {
            handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
        }

        @Override
        public void onZoomOutPlayStart(MBridgeIds ids) {

        }

        @Override
        public void onZoomOutPlayFinish(MBridgeIds ids) {

        }

        /**
         * Shared by the AppOpenAd and PAGAppOpenAd show callbacks. Besides reporting to AdManager,
         * it tracks Ad_OpenAd_Show, which the MAX and MBSplashHandler paths do not.
         */
        private void handleAdShowed() {
            Logger.debug(tag, "onAdShowed: " + loadedAd.getAdInfo().getAdId());

            AnalyticsClient.track(activity, "Ad_OpenAd_Show");

            AdManager.getInstance().reportAdShown(loadedAd);
        }

        private void handleShowFailed() {

            Logger.debug(tag, "onAdShowFailed");

            AnalyticsClient.track(activity, "AD_OpenAd_Show_Error");
            handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);

        }

        private void handleAdClosed() {
            Logger.debug(tag, "onAdClosed");

            // The close event is tracked only while AppLifecycleObserver.isPaused is false.
            // WHAT_OPEN_AD_CLOSED is sent either way.
            if (!AppLifecycleObserver.isPaused) {
                HashMap<String, String> eventParams = new HashMap<>();
                eventParams.put("portal", "normal");
                AnalyticsClient.trackWithParams(activity, "AD_OpenAd_Close", eventParams);
            }

            handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
        }


        @Override
        public void onAdDismissed() {
            handleAdClosed();
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            handleAdClosed();
        }

    }

    /**
     * Runs as a UiTask. Order of choice: a cached open ad is shown at once, and a missing or
     * invalid open-ad AdInfo goes straight to csi1. Otherwise a load starts with adListener, whose
     * failure also falls back to csi1.
     */
    void loadAd(String portal) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                stopwatch.start();
                Logger.debug("FlashAdHelper", "startLoadAd : fn1");
                Logger.debug("FlashAdHelper", "startLoadAd: portal=" + portal);
                loadStartTime = System.currentTimeMillis();
                AdInfo adInfo = AdPlacementUtils.getAdInfo(AdPlacementUtils.getOpenAdPortal());
                // Skipped for the OpenAd portal. onOpenAdLoaded enters the placement before
                // showing in either case.
                if (!StringUtils.matches(portal, "OpenAd")) {
                    AdManager.getInstance().enterPlacement(adInfo);
                }
                AdWrapper ad = AdManager.getInstance().getCachedAd(adInfo, true);
                if (ad != null) {
                    onOpenAdLoaded(adInfo, ad);
                } else if (adInfo == null || !adInfo.isValid()) {
                    loadCsi1Ad();
                } else {
                    // 加载fn1广告
                    AdManager.getInstance().loadAd(AdPlacementUtils.getAdInfo(AdPlacementUtils.getOpenAdPortal()), adListener);
                }
            }
        }, 0, 0);
    }

    boolean isAdShown() {
        return adShown;
    }

    /**
     * Removes a pending WHAT_TIMER_DONE, including one delayed by finishAfterDelay.
     */
    void cancelTimeout() {
        handler.removeMessages(WHAT_TIMER_DONE);
    }

    void onStop() {

    }

    /**
     * With true, WHAT_TIMER_DONE is sent at once. With false, the wait is the configured flash
     * time minus the time since loadAd: 3000 with 1200 ms elapsed gives 1800. Handler treats a
     * negative wait as no delay.
     */
    private void finishAfterDelay(boolean isAdShown) {
        if (isAdShown) {
            handler.sendEmptyMessage(WHAT_TIMER_DONE);
        } else {
            long processTime = stopwatch.elapsedNanos() / 1000000L;
            Logger.debug("FlashAdHelper", "process time used: " + processTime);
            long time = ConfigLoader.getInstance().getFlashTime() - processTime;
            handler.sendEmptyMessageDelayed(WHAT_TIMER_DONE, time);
        }
    }

    /**
     * A cached csi1 ad is shown and the fullscreen portal is preloaded. An invalid csi1 AdInfo, or
     * getActiveDays returning 1, skips csi1: it preloads and then waits out the flash time.
     * Otherwise csi1 loads, and a failed load takes the same preload-and-wait path.
     */
    private void loadCsi1Ad() {
        Logger.debug("FlashAdHelper", "startLoadAd : csi1");

        AdInfo csi1Info = AdPlacementUtils.getAdInfo("csi1");
        final AdWrapper cachedCsiAd = AdManager.getInstance().getCachedAd(csi1Info, true);
        if (cachedCsiAd != null) {
            showCsiAd(csi1Info, cachedCsiAd);

            AdPreloader.preload(AdPlacementUtils.getFullscreenPortal());
        } else if (csi1Info == null || !csi1Info.isValid()
                || StickerPrefs.getActiveDays() == 1) {
            Logger.debug("FlashAdHelper", "startLoadAd : csi1 : skip load");
            preloadAd();
            finishAfterDelay(false);
        } else {
            AdManager.getInstance().loadAd(AdPlacementUtils.getAdInfo("csi1"), new StickerLoadCallback() {
                @Override
                public void onAdLoaded(AdInfo pid, AdWrapper ad, boolean offline) {
                    Logger.debug("FlashAdHelper", "onAdLoad Success : csi1");
                    showCsiAd(pid, ad);
                }

                @Override
                public void onAdLoadFailed(AdInfo pid, boolean offline, AdLoadError err) {
                    Logger.debug("FlashAdHelper", "onAdLoad Failed : csi1");
                    preloadAd();
                    finishAfterDelay(false);
                }

                @Override
                public void onAdOpened(AdWrapper ad) {
                    // Removes itself once the ad opens so AdManager stops calling it.
                    AdManager.getInstance().removeListener(this);
                    AdPreloader.preload(AdPlacementUtils.getFullscreenPortal());
                }
            });
        }
    }

    private void destroyOpenAd() {
        if (openAd == null) {
            return;
        }
        Object obj = openAd.getData();

        if (obj instanceof MBSplashHandler) {
            MBSplashHandler mbSplashHandler = ((MBSplashHandler) obj);
            mbSplashHandler.onDestroy();
        }
    }

    private void showCsiAd(AdInfo adInfo, AdWrapper adWrapper) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("FlashAdHelper", "showCsiAd : " + adInfo);

                // Rechecked at run time because release or the end of the activity can fall inside
                // the delay.
                Runnable runnable = () -> {
                    if (destroyed) {
                        return;
                    }

                    if (ViewUtils.isActivityDead(activity)) {
                        Logger.debug("FlashAdHelper", "showSciAd : return");
                        return;
                    }

                    showSciAd(adInfo, adWrapper);
                };

                // Show the ad no earlier than 3 seconds after loading started.
                long processTime = stopwatch.elapsedNanos() / 1000000L;

                // Example: with 1000 ms elapsed, the runnable is posted 2000 ms later. With 3500
                // ms elapsed, the result is -500 and the runnable runs now.
                long time = 3000 - processTime;
                if (time > 0) {
                    handler.postDelayed(runnable, time);
                } else {
                    runnable.run();
                }
            }
        }, 0, 0);
    }


    /**
     * Renders only when the pid is csi1, registering extraEventListener first so its close event
     * can end the wait. Any other pid posts WHAT_OPEN_AD_CLOSED.
     */
    private void showSciAd(AdInfo adInfo, AdWrapper adWrapper) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("FlashAdHelper", "realShowSciAd : " + adInfo);

                if (TextUtils.equals(adInfo.getPid(), "csi1")) {
                    AdManager.getInstance().registerExtraListener(adInfo, extraEventListener);
                    AdRenderer.show(activity, adWrapper, adInfo.getPid());
                    adShown = true;
                } else {
                    handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
                }
            }
        }, 0, 0);
    }

    private final StickerLoadCallback adListener = new StickerLoadCallback() {
        @Override
        public void onAdLoaded(AdInfo PID, AdWrapper ad, boolean offline) {
            onOpenAdLoaded(PID, ad);
        }

        @Override
        public void onAdLoadFailed(AdInfo PID, boolean offline, AdLoadError err) {
            Logger.warn("FlashAdHelper", "onAdLoadFailed: ", err);
            loadCsi1Ad();
        }
        @Override
        public void onAdOpened(AdWrapper ad) {
            AdManager.getInstance().removeListener(this);

            AdPreloader.preload(AdPlacementUtils.getFullscreenPortal());
        }
    };

    /**
     * openAd is assigned even after release. adShown is set before the show is attempted, so it
     * stays true if that show fails.
     */
    private void onOpenAdLoaded(AdInfo PID, AdWrapper ad) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                openAd = ad;
                if (destroyed) {
                    return;
                }
                adShown = true;

                AdManager.getInstance().enterPlacement(PID);
                showOpenAppAd(PID, ad);
            }
        }, 0, 0);
    }


    /**
     * Dispatches on the runtime type of the wrapper's data and attaches a new OpenAdCallback
     * before each show. An MBSplashHandler that is not ready, an unknown type or any Throwable
     * posts WHAT_OPEN_AD_CLOSED. A dead activity returns without posting.
     */
    private void showOpenAppAd(AdInfo adInfo, AdWrapper adWrapper) {
        Logger.debug("FlashAdHelper", "showOpenAppAd: " + adInfo);

        try {
            if (ViewUtils.isActivityDead(activity)) {
                return;
            }

            if (adWrapper.getData() instanceof AppOpenAd) {
                ((AppOpenAd) adWrapper.getData()).setFullScreenContentCallback(new FlashAdHelper.OpenAdCallback(adWrapper));
                ((AppOpenAd) adWrapper.getData()).show(activity);

            } else if (adWrapper.getData() instanceof PAGAppOpenAd) {
                ((PAGAppOpenAd) adWrapper.getData()).setAdInteractionListener(new FlashAdHelper.OpenAdCallback(adWrapper));
                ((PAGAppOpenAd) adWrapper.getData()).show(activity);

            } else if (adWrapper.getData() instanceof MaxAppOpenAd) {
                ((MaxAppOpenAd) adWrapper.getData()).setListener(new FlashAdHelper.OpenAdCallback(adWrapper));
                ((MaxAppOpenAd) adWrapper.getData()).showAd();
            } else if (adWrapper.getData() instanceof MBSplashHandler) {
                MBSplashHandler mbSplashHandler = (MBSplashHandler) adWrapper.getData();

                if (mbSplashHandler.isReady()) {
                    OpenAdCallback adCallback = new OpenAdCallback(adWrapper);
                    mbSplashHandler.setSplashShowListener(adCallback);

                    mbSplashHandler.show(activity);
                } else {
                    handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
                }
            } else {
                handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
            }
        } catch (Throwable e) {
            Logger.error("FlashAdHelper", "showOpenAppAd: ", e);
            handler.sendEmptyMessage(WHAT_OPEN_AD_CLOSED);
        }

    }

    /**
     * Called when csi1 is skipped or fails to load.
     */
    void preloadAd() {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                AdManager.getInstance().preload(AdPlacementUtils.getAdInfo(AdPlacementUtils.getPreloadPortal()));
            }
        }, 0, 0);
    }

    /**
     * destroyed is set first so that pending tasks and runnables return early. Then the activity
     * is dropped, the last open ad is freed, adListener is detached and the open-ad placement is
     * preloaded again.
     */
    void release() {
        destroyed = true;

        activity = null;
        destroyOpenAd();

        AdRenderer.release(openAd);

        if (AdManager.getInstance() != null) {
            AdManager.getInstance().removeListener(adListener);
            AdManager.getInstance().preload(AdPlacementUtils.getAdInfo(AdPlacementUtils.getOpenAdPortal()));
        }
    }

    /**
     * Initialises AdManager with the application context from AppContext.
     */
    void setAdConfig() {
        AdManager.init(AppContext.getContext());
    }
}
