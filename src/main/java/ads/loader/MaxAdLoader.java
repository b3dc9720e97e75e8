/*
 * Loads ads through the AppLovin MAX SDK and turns its asynchronous callbacks into one blocking
 * LoadResult. loadAd checks the AdInfo, pre-fills a holder with a timeout result, and builds one
 * shared MaxAdListener that records the first load outcome and releases a one-count gate. It then
 * hands off to a per-format method that creates the SDK object inside a UiTask given to
 * ThreadUtils.schedule, and waits on the gate for up to the loading time. The rewarded, banner and
 * native paths wrap their SDK listeners so each callback is re-posted as a UiTask, stored in the
 * AdWrapper, and then passed to the shared listener. Display, hide, click, reward, expand and
 * collapse callbacks become calls to the report methods inherited from BaseAdLoader, and banner
 * views get an attach-state listener that starts and stops auto refresh.
 */
package ads.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.annotation.Nullable;

import adcore.LoadResult;
import adcore.BaseAdLoader;
import max.MaxAdInfo;
import maxads.MaxAdWrapper;
import maxads.MaxNativeAdHolder;
import ad.AdLoadError;

import app.ad.AdInfo;
import app.ad.AdType;
import app.ad.AdWrapper;
import app.ad.BannerSize;
import app.deeplink.DeepLinkRouter;
import logging.Logger;
import tasks.UiTask;

import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxAppOpenAd;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import app.sticker.ThreadUtils;

import java.util.Collections;

/**
 * Singleton loader for every MAX format; each loadAd call builds its own gate, holder, wrapper and
 * listener, so the instance itself holds no per-load state.
 */
public class MaxAdLoader extends BaseAdLoader {

    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully built instance.
     */
    private static volatile MaxAdLoader instance;

    private MaxAdLoader() {
    }

    /**
     * Double-checked locking: the unlocked read serves the common case, and the second check
     * inside the lock stops two racing first callers from creating two instances.
     */
    public static MaxAdLoader getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (MaxAdLoader.class) {
            if (instance != null) {
                return instance;
            }
            instance = new MaxAdLoader();
        }
        return instance;
    }

    /**
     * Blocks the calling thread until the ad settles or the loading time runs out. Input errors
     * return at once with code 3 (not a MaxAdInfo) or 4 (UNKNOWN type). A load failure carries the
     * SDK error code, or 50 or 51 from this class. If no callback arrives in time, the pre-filled
     * code 102 timeout result is returned.
     */
    @Override
    public LoadResult loadAd(Context context, AdInfo adInfo) {
        // This check also makes the cast to MaxAdInfo further down valid.
        if (!(adInfo instanceof MaxAdInfo)) {
            final AdLoadError error = new AdLoadError(3, "adinfo error", new Throwable("AD.Loader.MaxAdLoader"));
            return new LoadResult(null, error);
        }
        if (adInfo.getType() == AdType.UNKNOWN) {
            final AdLoadError error = new AdLoadError(4, "format not support: " + adInfo.getType().name(), new Throwable("AD.Loader.MaxAdLoader"));
            return new LoadResult(null, error);
        }

        // Counted down exactly once by whichever path settles first. That path is the loaded or
        // failed branch of the shared listener, or the unsupported-type default branch.
        final ThreadUtils.CountDownGate gate = ThreadUtils.newCountDownGate(1);
        // Shared between the calling thread and the callback tasks; the caller reads it only after
        // the gate opens or the wait ends.
        final ThreadUtils.Holder<LoadResult> value = new ThreadUtils.Holder<>();
        // Pre-filled with a timeout result; replaced once the ad loads or fails.
        value.setValue(new LoadResult(null, new AdLoadError(102, "timeout " + adInfo.getLoadingTime(), new Throwable("AD.Loader.MaxAdLoader"))));
        // The wrapper becomes the returned ad on success; each format path puts its SDK object in
        // it through setData.
        final AdWrapper wrapper = new MaxAdWrapper();
        wrapper.setAdInfo(adInfo);
        final MaxAdInfo maxInfo = (MaxAdInfo) adInfo;
        // One listener serves every format. Open-app and interstitial ads call it directly from
        // the SDK, while rewarded, banner and native paths forward to it from their own wrapper
        // listeners.
        final MaxAdListener adListener = new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                Logger.info("AD.Loader.MaxAdLoader", "onAdLoaded. adInfo=" + adInfo);
                // A load with nothing stored in the wrapper is turned into failure code 51.
                // Open-app and interstitial store their object before loadAd. The rewarded, banner
                // and native loaded tasks store it just before calling this method, so data is
                // normally present.
                if (wrapper.getData() == null) {
                    onLoadFailed(51);
                    return;
                }
                // Only a call where markLoaded returns true writes the result and opens the gate.
                // The failure path uses the same guard, so a second loaded or failed callback
                // cannot replace the first outcome.
                if (!wrapper.markLoaded()) {
                    return;
                }
                value.setValue(new LoadResult(wrapper, new AdLoadError()));
                gate.countDown();
            }

            public void onAdDisplayed(MaxAd ad) {
                Logger.info("AD.Loader.MaxAdLoader", "onAdDisplayed. adInfo=" + adInfo);
                reportDisplayed(wrapper);
            }

            public void onAdHidden(MaxAd ad) {
                Logger.info("AD.Loader.MaxAdLoader", "onAdHidden. adInfo=" + adInfo);
                // Hidden is reported as event 6 for rewarded ads and as event 9 for all other
                // types, both with close=111.
                if (maxInfo.getType() == AdType.REWARD) {
                    reportEvent(wrapper, 6, Collections.singletonMap("close", 111));
                } else {
                    reportEvent(wrapper, 9, Collections.singletonMap("close", 111));
                }
            }

            public void onAdClicked(MaxAd ad) {
                Logger.info("AD.Loader.MaxAdLoader", "onAdClicked. adInfo=" + adInfo);
                reportClicked(wrapper);
            }

            // SDK failures and the fatalError cases raised by this class both arrive here; the
            // MaxError code becomes the AdLoadError code, for example 50 when no Activity could be
            // found.
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Logger.error("AD.Loader.MaxAdLoader", "onAdLoadFailed. adInfo=" + adInfo + ",error=" + error.getCode() + ":" + error.getMessage());
                onLoadFailed(error.getCode());
            }

            // Shared by SDK failures and the missing-data case at code 51, under the same one-time
            // markLoaded guard as a successful load.
            void onLoadFailed(int error) {
                if (!wrapper.markLoaded()) {
                    return;
                }
                value.setValue(new LoadResult(null, new AdLoadError(error, "load fail")));
                gate.countDown();
            }

            // Display failures are only logged; they never touch the holder or the gate, since
            // loading has already settled by then.
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Logger.error("AD.Loader.MaxAdLoader", "onAdDisplayFailed. adInfo=" + adInfo + ",error=" + error.getCode() + ":" + error.getMessage());
            }
        };

        // Each case only schedules work and returns at once; the result arrives later through the
        // listener.
        switch (maxInfo.getType()) {
            case OPENAPP: {
                loadOpenApp(context, maxInfo, wrapper, adListener);
                break;
            }
            case REWARD: {
                loadReward(context, maxInfo, wrapper, adListener);
                break;
            }
            case INTERSTITIAL: {
                loadInterstitial(context, maxInfo, wrapper, adListener);
                break;
            }
            case BANNER: {
                loadBanner(context, maxInfo, wrapper, adListener);
                break;
            }
            case NATIVE: {
                loadNative(context, maxInfo, wrapper, adListener);
                break;
            }
            // Any other type settles at once with code 4, so the wait below returns immediately.
            default: {
                final AdLoadError error = new AdLoadError(4, "format not support: " + adInfo.getType().name(), new Throwable("AD.Loader.MaxAdLoader"));
                value.setValue(new LoadResult(null, error));
                gate.countDown();
                break;
            }
        }
        // A loading time of zero or less skips the wait. The method then returns whatever the
        // holder holds right now, usually the pre-filled timeout, e.g. code 102 with message
        // "timeout 0", because the scheduled load has not reported yet.
        if (adInfo.getLoadingTime() > 0) {
            gate.await(adInfo.getLoadingTime());
        }
        // After a timed-out wait the ad may still load later; the listener then writes to a holder
        // nobody reads.
        return value.getValue();
    }

    /**
     * Uses the context when it is an Activity, otherwise the page DeepLinkRouter reports as
     * current; that can be null, which the full-screen loaders treat as a fatal load failure.
     */
    @Nullable
    final Activity getActivity(Context context) {
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            activity = DeepLinkRouter.getCurrentPage();
        }
        return activity;
    }

    /**
     * Code 50 marks failures raised by this class, such as no Activity or an exception while
     * creating or loading the SDK object.
     */
    final MaxError fatalError() {
        return new MaxErrorImpl(50, "fatal error");
    }

    /**
     * Open-app ads are built on an Activity, so a missing Activity fails the load at once instead
     * of waiting for the timeout.
     */
    private void loadOpenApp(Context context, MaxAdInfo adInfo, AdWrapper wrapper, MaxAdListener adListener) {
        ThreadUtils.schedule(new UiTask() {
            @Override
            public void run() {
                Logger.info("AD.Loader.MaxAdLoader", "loadOpenAppAd. adInfo=" + adInfo);
                Activity activity = getActivity(context);
                if (activity == null) {
                    adListener.onAdLoadFailed(adInfo.getUnitId(), fatalError());
                    return;
                }

                try {
                    final MaxAppOpenAd openAd = new MaxAppOpenAd(adInfo.getUnitId(), activity);
                    openAd.setListener(adListener);
                    // Stored before loadAd so the wrapper already has data when the SDK reports
                    // loaded, which passes the code 51 check in the shared listener.
                    wrapper.setData(openAd);
                    openAd.loadAd();
                } catch (Exception e) {
                    adListener.onAdLoadFailed(adInfo.getUnitId(), fatalError());
                }
            }
        }, 0L, 0L);
    }

    /**
     * Same flow as the open-app path, using an interstitial object: Activity required, data stored
     * before loading, any exception mapped to code 50.
     */
    private void loadInterstitial(Context context, MaxAdInfo adInfo, AdWrapper wrapper, MaxAdListener adListener) {
        ThreadUtils.schedule(new UiTask() {
            @Override
            public void run() {
                Logger.info("AD.Loader.MaxAdLoader", "loadInterstitialAd. adInfo=" + adInfo);
                Activity activity = getActivity(context);
                if (activity == null) {
                    adListener.onAdLoadFailed(adInfo.getUnitId(), fatalError());
                    return;
                }

                try {
                    final MaxInterstitialAd interstitialAd = new MaxInterstitialAd(adInfo.getUnitId(), activity);
                    interstitialAd.setListener(adListener);
                    wrapper.setData(interstitialAd);
                    interstitialAd.loadAd();
                } catch (Exception e) {
                    adListener.onAdLoadFailed(adInfo.getUnitId(), fatalError());
                }
            }
        }, 0L, 0L);
    }

    /**
     * Rewarded loading goes through a named task whose fields let its listener tasks reach the
     * wrapper, the shared listener and this loader.
     */
    private void loadReward(Context context, MaxAdInfo adInfo, AdWrapper wrapper, MaxAdListener adListener) {
        ThreadUtils.schedule(new LoadRewardTask(this, adInfo, context, adListener, wrapper), 0L, 0L);
    }

    /**
     * Carries one rewarded load's inputs; RewardedAdListener and its tasks read them through the
     * task field.
     */
    static class LoadRewardTask extends UiTask {
        final MaxAdLoader loader;
        final MaxAdInfo adInfo;
        final Context context;
        final MaxAdListener adListener;
        final AdWrapper wrapper;

        LoadRewardTask(MaxAdLoader loader, MaxAdInfo adInfo, Context context, MaxAdListener adListener, AdWrapper wrapper) {
            this.loader = loader;
            this.adInfo = adInfo;
            this.context = context;
            this.adListener = adListener;
            this.wrapper = wrapper;
        }

        @Override
        public void run() {
            Logger.info("AD.Loader.MaxAdLoader", "loadRewardAd. adInfo=" + adInfo);
            Activity activity = loader.getActivity(context);
            if (activity == null) {
                adListener.onAdLoadFailed(adInfo.getUnitId(), loader.fatalError());
                return;
            }

            try {
                // Unlike the open-app and interstitial paths, nothing is stored in the wrapper
                // here; LoadedTask stores the rewarded object only once the SDK reports it loaded.
                final MaxRewardedAd rewardedAd = MaxRewardedAd.getInstance(adInfo.getUnitId(), activity);
                rewardedAd.setListener(new RewardedAdListener(this, rewardedAd));
                rewardedAd.loadAd();
            } catch (Exception e) {
                adListener.onAdLoadFailed(adInfo.getUnitId(), loader.fatalError());
            }
        }

        /**
         * Adapts rewarded callbacks: each one is re-posted as its own UiTask through
         * ThreadUtils.schedule, and most are then passed to the shared MaxAdListener held by the
         * task.
         */
        static class RewardedAdListener implements MaxRewardedAdListener {
            final LoadRewardTask task;
            final MaxRewardedAd rewardedAd;

            RewardedAdListener(LoadRewardTask task, MaxRewardedAd rewardedAd) {
                this.task = task;
                this.rewardedAd = rewardedAd;
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                ThreadUtils.schedule(new UserRewardedTask(this, reward), 0L, 0L);
            }

            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                ThreadUtils.schedule(new VideoStartedTask(this), 0L, 0L);
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                ThreadUtils.schedule(new VideoCompletedTask(this), 0L, 0L);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                ThreadUtils.schedule(new LoadedTask(this, ad), 0L, 0L);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                ThreadUtils.schedule(new DisplayedTask(this, ad), 0L, 0L);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                ThreadUtils.schedule(new HiddenTask(this, ad), 0L, 0L);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                ThreadUtils.schedule(new ClickedTask(this, ad), 0L, 0L);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                ThreadUtils.schedule(new LoadFailedTask(this, adUnitId, error), 0L, 0L);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                ThreadUtils.schedule(new DisplayFailedTask(this, ad, error), 0L, 0L);
            }

            /**
             * Reports a granted reward as event 1, with the SDK's MaxReward under the key
             * "reward".
             */
            static class UserRewardedTask extends UiTask {
                final RewardedAdListener rewardedAdListener;
                final MaxReward reward;

                UserRewardedTask(RewardedAdListener rewardedAdListener, MaxReward reward) {
                    this.rewardedAdListener = rewardedAdListener;
                    this.reward = reward;
                }

                @Override
                public void run() {
                    Logger.info("AD.Loader.MaxAdLoader", "loadRewardAd. onUserRewarded adInfo=" + rewardedAdListener.task.adInfo);
                    rewardedAdListener.task.loader.reportEvent(rewardedAdListener.task.wrapper, 1, Collections.singletonMap("reward", reward));
                }
            }

            static class VideoStartedTask extends UiTask {
                final RewardedAdListener rewardedAdListener;

                VideoStartedTask(RewardedAdListener rewardedAdListener) {
                    this.rewardedAdListener = rewardedAdListener;
                }

                @Override
                public void run() {

                }
            }

            static class VideoCompletedTask extends UiTask {
                final RewardedAdListener rewardedAdListener;

                VideoCompletedTask(RewardedAdListener rewardedAdListener) {
                    this.rewardedAdListener = rewardedAdListener;
                }

                @Override
                public void run() {

                }
            }

            /**
             * Stores the rewarded object before forwarding onAdLoaded; reversing the two lines
             * would make the shared listener see no data and fail with code 51.
             */
            static class LoadedTask extends UiTask {
                final RewardedAdListener rewardedAdListener;
                final MaxAd ad;

                LoadedTask(RewardedAdListener rewardedAdListener, MaxAd ad) {
                    this.rewardedAdListener = rewardedAdListener;
                    this.ad = ad;
                }

                @Override
                public void run() {
                    rewardedAdListener.task.wrapper.setData(rewardedAdListener.rewardedAd);
                    rewardedAdListener.task.adListener.onAdLoaded(ad);
                }
            }

            static class DisplayedTask extends UiTask {
                final RewardedAdListener rewardedAdListener;
                final MaxAd ad;

                DisplayedTask(RewardedAdListener rewardedAdListener, MaxAd ad) {
                    this.rewardedAdListener = rewardedAdListener;
                    this.ad = ad;
                }

                @Override
                public void run() {
                    rewardedAdListener.task.adListener.onAdDisplayed(ad);
                }
            }

            /**
             * The forwarded hide reaches the shared listener, which reports event 6 because the
             * type is REWARD.
             */
            static class HiddenTask extends UiTask {
                final RewardedAdListener rewardedAdListener;
                final MaxAd ad;

                HiddenTask(RewardedAdListener rewardedAdListener, MaxAd ad) {
                    this.rewardedAdListener = rewardedAdListener;
                    this.ad = ad;
                }

                @Override
                public void run() {
                    Logger.info("AD.Loader.MaxAdLoader", "loadRewardAd. onAdHidden adInfo=" + rewardedAdListener.task.adInfo);
                    rewardedAdListener.task.adListener.onAdHidden(ad);
                }
            }

            static class ClickedTask extends UiTask {
                final RewardedAdListener rewardedAdListener;
                final MaxAd ad;

                ClickedTask(RewardedAdListener rewardedAdListener, MaxAd ad) {
                    this.rewardedAdListener = rewardedAdListener;
                    this.ad = ad;
                }

                @Override
                public void run() {
                    rewardedAdListener.task.adListener.onAdClicked(ad);
                }
            }

            /**
             * Passes the SDK's own unit id and error on, so the AdLoadError code is the SDK's
             * code.
             */
            static class LoadFailedTask extends UiTask {
                final RewardedAdListener rewardedAdListener;
                final String adUnitId;
                final MaxError error;

                LoadFailedTask(RewardedAdListener rewardedAdListener, String adUnitId, MaxError error) {
                    this.rewardedAdListener = rewardedAdListener;
                    this.adUnitId = adUnitId;
                    this.error = error;
                }

                @Override
                public void run() {
                    rewardedAdListener.task.adListener.onAdLoadFailed(adUnitId, error);
                }
            }

            /**
             * The shared listener only logs this; no event is reported for a failed rewarded
             * display.
             */
            static class DisplayFailedTask extends UiTask {
                final RewardedAdListener rewardedAdListener;
                final MaxAd ad;
                final MaxError error;

                DisplayFailedTask(RewardedAdListener rewardedAdListener, MaxAd ad, MaxError error) {
                    this.rewardedAdListener = rewardedAdListener;
                    this.ad = ad;
                    this.error = error;
                }

                @Override
                public void run() {
                    Logger.info("AD.Loader.MaxAdLoader", "loadRewardAd. onAdDisplayFailed adInfo=" + rewardedAdListener.task.adInfo);
                    rewardedAdListener.task.adListener.onAdDisplayFailed(ad, error);
                }
            }
        }
    }

    /**
     * Banners are built from the given context directly and need no Activity lookup.
     */
    private void loadBanner(Context context, MaxAdInfo adInfo, AdWrapper wrapper, MaxAdListener adListener) {
        ThreadUtils.schedule(new LoadBannerTask(this, adInfo, context, wrapper, adListener), 0L, 0L);
    }

    /**
     * Native ads need no Activity; the native loader is built on the given context, and a creation
     * or load exception still maps to code 50.
     */
    public void loadNative(Context context, MaxAdInfo adInfo, AdWrapper wrapper, MaxAdListener adListener) {
        ThreadUtils.schedule(new UiTask() {
            @Override
            public void run() {
                Logger.info("AD.Loader.MaxAdLoader", "loadNativeAd. adInfo=" + adInfo);

                try {
                    // Kept by the holder along with the ad, so the native ad is stored together
                    // with the loader that produced it.
                    final MaxNativeAdLoader loader = new MaxNativeAdLoader(adInfo.getUnitId(), context);
                    loader.setNativeAdListener(new MaxNativeAdListener() {
                        @Override
                        public void onNativeAdLoaded(@Nullable final MaxNativeAdView nativeAdView, final MaxAd nativeAd) {
                            ThreadUtils.schedule(new UiTask() {
                                @Override
                                public void run() {
                                    // Data is stored before onAdLoaded for the same reason as in
                                    // the other loaded tasks: the shared listener rejects a
                                    // wrapper without data with code 51.
                                    wrapper.setData(new MaxNativeAdHolder(loader, nativeAd));
                                    adListener.onAdLoaded(nativeAd);
                                }
                            }, 0L, 0L);
                        }

                        @Override
                        public void onNativeAdLoadFailed(final String adUnitId, final MaxError error) {
                            ThreadUtils.schedule(new UiTask() {
                                @Override
                                public void run() {
                                    adListener.onAdLoadFailed(adUnitId, error);
                                }
                            }, 0L, 0L);
                        }

                        @Override
                        public void onNativeAdClicked(final MaxAd nativeAd) {
                            ThreadUtils.schedule(new UiTask() {
                                @Override
                                public void run() {
                                    adListener.onAdClicked(nativeAd);
                                }
                            }, 0L, 0L);
                        }
                    });
                    loader.loadAd();
                } catch (Exception e) {
                    adListener.onAdLoadFailed(adInfo.getUnitId(), fatalError());
                }
            }
        }, 0L, 0L);
    }

    /**
     * Ties a banner's auto refresh to window attachment: it refreshes while attached and stops
     * when detached.
     */
    public static class BannerAttachListener implements View.OnAttachStateChangeListener {

        /**
         * Called each time a banner loads. A view that is not yet attached has refresh stopped at
         * once, and the view tag marks views that already have the listener, so repeated loads add
         * it only once.
         */
        public static void attachListener(MaxAdView maxAdView) {
            if (!maxAdView.isAttachedToWindow()) {
                stopRefresh(maxAdView, "AdLoaded");
            }
            // The tag check overwrites any other tag the view had with this listener.
            if (!(maxAdView.getTag() instanceof BannerAttachListener)) {
                Logger.info("Max.Banner", "add Attach Listener");
                BannerAttachListener bannerAttachListener = new BannerAttachListener();
                maxAdView.setTag(bannerAttachListener);
                maxAdView.addOnAttachStateChangeListener(bannerAttachListener);
            }
        }

        /**
         * Ignores views that are not MaxAdView and only logs them.
         */
        private static void startRefresh(View value) {
            if (value instanceof MaxAdView) {
                Logger.info("Max.Banner", "banner : onViewAttachedToWindow & startAutoRefresh");
                ((MaxAdView) value).startAutoRefresh();
            } else {
                Logger.info("Max.Banner", "banner : onViewAttachedToWindow but not MaxAdView");
            }
        }

        /**
         * Sets the extra parameter before stopAutoRefresh so it is in place when refresh stops;
         * the reason string is used only for logging.
         */
        private static void stopRefresh(View value, String reason) {
            if (value instanceof MaxAdView) {
                Logger.info("Max.Banner", "banner : stopAutoRefresh by " + reason);
                MaxAdView view = ((MaxAdView) value);
                view.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                view.stopAutoRefresh();
            } else {
                Logger.info("Max.Banner", "banner : not MaxAdView by " + reason);
            }
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            startRefresh(view);
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            stopRefresh(view, "onViewDetachedFromWindow");
        }
    }

    /**
     * Carries one banner load's inputs; BannerAdListener and its tasks reach the loader, wrapper
     * and shared listener through it.
     */
    static class LoadBannerTask extends UiTask {
        final MaxAdInfo adInfo;
        final Context context;
        final MaxAdListener adListener;
        final AdWrapper wrapper;
        final MaxAdLoader loader;

        LoadBannerTask(MaxAdLoader loader, MaxAdInfo adInfo, Context context, AdWrapper wrapper, MaxAdListener adListener) {
            this.loader = loader;
            this.adInfo = adInfo;
            this.context = context;
            this.wrapper = wrapper;
            this.adListener = adListener;
        }

        @Override
        public void run() {
            Logger.info("AD.Loader.MaxAdLoader", "loadBannerAd. adInfo=" + adInfo);
            try {
                // MEDIUM_BANNER maps to the MREC format; every other banner size, including a null
                // one, maps to the standard BANNER format.
                final MaxAdFormat format = adInfo.getBannerSize() == BannerSize.MEDIUM_BANNER ? MaxAdFormat.MREC : MaxAdFormat.BANNER;
                final MaxAdView maxAdView = new MaxAdView(adInfo.getUnitId(), format, context);
                maxAdView.setListener(new BannerAdListener(this, maxAdView));
                maxAdView.loadAd();
            } catch (Exception e) {
                adListener.onAdLoadFailed(adInfo.getUnitId(), loader.fatalError());
            }
        }

        /**
         * Adapts banner view callbacks by re-posting each one as a UiTask, keeping the view so the
         * loaded task can store it and attach the refresh listener.
         */
        static class BannerAdListener implements MaxAdViewAdListener {
            final LoadBannerTask task;
            final MaxAdView adView;

            BannerAdListener(LoadBannerTask task, MaxAdView adView) {
                this.task = task;
                this.adView = adView;
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                ThreadUtils.schedule(new LoadedTask(this, ad), 0L, 0L);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                ThreadUtils.schedule(new DisplayedTask(this), 0L, 0L);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                ThreadUtils.schedule(new HiddenTask(this), 0L, 0L);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                ThreadUtils.schedule(new ClickedTask(this, ad), 0L, 0L);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                ThreadUtils.schedule(new LoadFailedTask(this, adUnitId, error), 0L, 0L);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                ThreadUtils.schedule(new DisplayFailedTask(this, ad, error), 0L, 0L);
            }

            /**
             * Expand and collapse have no match in the shared listener, so their tasks call the
             * loader's reportEvent directly.
             */
            @Override
            public void onAdExpanded(MaxAd ad) {
                ThreadUtils.schedule(new ExpandedTask(this), 0L, 0L);
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                ThreadUtils.schedule(new CollapsedTask(this), 0L, 0L);
            }

            /**
             * Reports a banner expansion as event 3 with no extra data.
             */
            static class ExpandedTask extends UiTask {
                final BannerAdListener bannerAdListener;

                ExpandedTask(BannerAdListener bannerAdListener) {
                    this.bannerAdListener = bannerAdListener;
                }

                @Override
                public void run() {
                    bannerAdListener.task.loader.reportEvent(bannerAdListener.task.wrapper, 3, Collections.emptyMap());
                }
            }

            /**
             * Reports a banner collapse as event 4 with no extra data.
             */
            static class CollapsedTask extends UiTask {
                final BannerAdListener bannerAdListener;

                CollapsedTask(BannerAdListener bannerAdListener) {
                    this.bannerAdListener = bannerAdListener;
                }

                @Override
                public void run() {
                    bannerAdListener.task.loader.reportEvent(bannerAdListener.task.wrapper, 4, Collections.emptyMap());
                }
            }

            static class DisplayedTask extends UiTask {
                final BannerAdListener bannerAdListener;

                DisplayedTask(BannerAdListener bannerAdListener) {
                    this.bannerAdListener = bannerAdListener;
                }

                @Override
                public void run() {

                }
            }

            static class HiddenTask extends UiTask {
                final BannerAdListener bannerAdListener;

                HiddenTask(BannerAdListener bannerAdListener) {
                    this.bannerAdListener = bannerAdListener;
                }

                @Override
                public void run() {

                }
            }

            /**
             * Attaches the refresh listener first, then stores the view, then forwards, so the
             * wrapper holds the view when the shared listener checks for data.
             */
            static class LoadedTask extends UiTask {
                final BannerAdListener bannerAdListener;
                final MaxAd ad;

                LoadedTask(BannerAdListener bannerAdListener, MaxAd ad) {
                    this.bannerAdListener = bannerAdListener;
                    this.ad = ad;
                }

                @Override
                public void run() {
                    Logger.info("Max.Banner", "onAdLoaded");
                    // A banner that is not yet in a window has its refresh stopped here until it
                    // is attached.
                    BannerAttachListener.attachListener(bannerAdListener.adView);
                    bannerAdListener.task.wrapper.setData(bannerAdListener.adView);
                    bannerAdListener.task.adListener.onAdLoaded(ad);
                }
            }

            static class ClickedTask extends UiTask {
                final BannerAdListener bannerAdListener;
                final MaxAd ad;

                ClickedTask(BannerAdListener bannerAdListener, MaxAd ad) {
                    this.bannerAdListener = bannerAdListener;
                    this.ad = ad;
                }

                @Override
                public void run() {
                    bannerAdListener.task.adListener.onAdClicked(ad);
                }
            }

            /**
             * Forwards the SDK failure unchanged, so the result carries the SDK's error code.
             */
            static class LoadFailedTask extends UiTask {
                final BannerAdListener bannerAdListener;
                final String adUnitId;
                final MaxError error;

                LoadFailedTask(BannerAdListener bannerAdListener, String adUnitId, MaxError error) {
                    this.bannerAdListener = bannerAdListener;
                    this.adUnitId = adUnitId;
                    this.error = error;
                }

                @Override
                public void run() {
                    Logger.info("Max.Banner", "onAdLoadFailed");
                    bannerAdListener.task.adListener.onAdLoadFailed(adUnitId, error);
                }
            }

            /**
             * The shared listener only logs display failures, so this causes no report or result
             * change.
             */
            static class DisplayFailedTask extends UiTask {
                final BannerAdListener bannerAdListener;
                final MaxAd ad;
                final MaxError error;

                DisplayFailedTask(BannerAdListener bannerAdListener, MaxAd ad, MaxError error) {
                    this.bannerAdListener = bannerAdListener;
                    this.ad = ad;
                    this.error = error;
                }

                @Override
                public void run() {
                    bannerAdListener.task.adListener.onAdDisplayFailed(ad, error);
                }
            }

        }
    }
}
