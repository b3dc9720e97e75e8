/*
 * Loads AdMob ads of each supported type synchronously for the caller. loadAd builds an
 * AdmobAdWrapper and one AdListener, hands both to the loader for the ad's type, then blocks on a
 * one-count gate until a callback writes the result or the info's loading time ends. Each type
 * loader posts a UiTask that starts the SDK request. The SDK callbacks are posted again as
 * UiTasks; they store the ad object in the wrapper and then call the shared listener, which
 * records the outcome in a holder and counts the gate down. Later impressions, clicks, closes,
 * paid events and reward show events are forwarded through the notify methods, AdRevenueReporter
 * and the AdEventListener.
 */
package ads.loader;

import app.sticker.ThreadUtils;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import adcore.BaseAdLoader;
import adcore.LoadResult;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;
import com.bratelio.sticker.ads.proxy.ActivityContextProxy;

import ad.AdLoadError;

import app.ad.AdInfo;
import app.ad.AdType;
import app.ad.AdWrapper;
import app.ad.BannerSize;

import admob.AdmobAdInfo;
import admob.AdmobAdWrapper;

import tasks.UiTask;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import admanager.AdManager;

import ta.AnalyticsClient;

import revenue.AdRevenueReporter;

import za.ConfigFetchTask;
import logging.Logger;

public class AdmobAdLoader extends BaseAdLoader {

    private static final String LOG_TAG = "AD.Loader.AdmobAdLoader";
    /**
     * Upper bounds in milliseconds, in ascending order, which formatLatency scans from the start;
     * the first bound not below the duration becomes the label, so the order must stay ascending.
     */
    private static final int[] latencyBucketsMs = {50, 100, 150, 300, 500, 1000, 1500, 2000, 2500, 3000, 5000, 8000, 10000, 13000, 15000};
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * loader that is not fully constructed.
     */
    private static volatile AdmobAdLoader instance;
    /**
     * Holds the callback of the most recent app-open request only; each loadAppOpenAd call
     * replaces it, even while an earlier request is still pending.
     */
    private AppOpenAd.AppOpenAdLoadCallback appOpenLoadCallback;


    /**
     * Double-checked locking: the unlocked null test skips the lock once the loader exists, and
     * the second test inside the lock stops two threads that both saw null from creating two
     * loaders.
     */
    public static AdmobAdLoader getInstance() {
        if (instance == null) {
            synchronized (AdmobAdLoader.class) {
                if (instance == null) {
                    instance = new AdmobAdLoader();
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the loader.
     */
    private AdmobAdLoader() {
    }

    // Maps a load duration onto the smallest bucket label that contains it.
    private static String formatLatency(long latencyMs) {
        // Stays -1 when no bucket matches, which means the duration is above 15000 ms.
        int latencyMark = -1;
        for (final int bucketMs : latencyBucketsMs) {
            if (latencyMs <= bucketMs) {
                latencyMark = bucketMs;
                break;
            }
        }
        // Example: 20000 ms matches no bucket and gives ">15s".
        if (latencyMark < 0) {
            return ">15s";
        }
        // Example: 120 ms stops at bucket 150 and gives "<=150ms"; a negative duration stops at
        // the first bucket and gives "<=50ms".
        if (latencyMark < 1000) {
            return "<=" + latencyMark + "ms";
        }
        // Buckets of 1000 ms or more are printed as float seconds, so 1200 ms gives "<=1.5s" and
        // 2000 ms gives "<=2.0s".
        return "<=" + (latencyMark / 1000.0f) + "s";
    }

    /**
     * Returns a LoadResult whose wrapper is non-null only on success. Error codes: 3 for an info
     * that is not AdmobAdInfo, 4 for an UNKNOWN or unhandled type, 102 while no outcome has
     * arrived, 51 when the SDK reports loaded without an ad object, 50 when starting a request
     * throws, and otherwise the SDK's own error code.
     */
    @Override
    public LoadResult loadAd(Context context, AdInfo info) {
        // Checked first because the switch below casts info to AdmobAdInfo.
        if (!(info instanceof AdmobAdInfo)) {
            return new LoadResult(null, new AdLoadError(3, "adinfo error", new Throwable(LOG_TAG)));
        }

        if (info.getType() == AdType.UNKNOWN) {
            return new LoadResult(null, new AdLoadError(4, "unsupport ad type = " + info.getType().toString(), new Throwable(LOG_TAG)));
        }
        Logger.info(LOG_TAG, "startLoad: [" + info.getPid() + "-" + info.getLevel() + "]");
        // One countDown opens the gate; the holder carries the result from whichever callback runs
        // to the thread waiting in this method.
        ThreadUtils.CountDownGate gate = ThreadUtils.newCountDownGate(1);
        ThreadUtils.Holder<LoadResult> holder = new ThreadUtils.Holder<>();

        // Stays the result if nothing reports back before the wait ends.
        holder.setValue(new LoadResult(null, new AdLoadError(102, "timeout " + info.getLoadingTime(), new Throwable(LOG_TAG))));
        // Shared by every callback below; each type loader stores the SDK ad object in it before
        // it calls onAdLoaded.
        AdWrapper wrapper = new AdmobAdWrapper();
        wrapper.setAdInfo(info);
        // A single listener serves every type. Banner and native loads hand it to the SDK as their
        // listener, while interstitial, rewarded and app-open callbacks call its methods
        // themselves.
        AdListener listener = new AdListener() {

            @Override
            public void onAdLoaded() {
                Logger.info(LOG_TAG, "onAdLoaded...");
                // An onAdLoaded with no ad object in the wrapper becomes failure code 51 instead
                // of a success.
                if (wrapper.getData() == null) {
                    notifyLoadFailed(51, info, wrapper, holder, gate);
                    return;
                }
                // Flag 1 is added only by loadBannerAd for collapsible banners, so only those stop
                // auto refresh for this info once they load.
                if (wrapper.hasFlag(1)) {
                    Logger.info(LOG_TAG, "onAdLoaded and stopAutoRefresh");
                    AdManager.getInstance().stopAutoRefresh(info);
                } else {
                    Logger.info(LOG_TAG, "onAdLoaded ,not need stopAutoRefresh");
                }
                // The result is written only when markLoaded() returns true; every success and
                // failure path makes this check before it touches the holder or the gate.
                if (!wrapper.markLoaded()) {
                    return;
                }
                Logger.info(LOG_TAG, "onAdLoaded adPos=[" + info.getPid() + "-" + info.getLevel() + "|" + wrapper.getAdId() + "]");
                holder.setValue(new LoadResult(wrapper, new AdLoadError()));
                gate.countDown();
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                Logger.warn(LOG_TAG, "Ad load failed.\n" + info.getPid() + "-->" + info.getAdId() + "\n" + adError.toString());
                if (!wrapper.markLoaded()) {
                    return;
                }
                Logger.info(LOG_TAG, "onAdFailedToLoad code=" + adError.getCode() + "; adPos=[" + info.getPid() + "-" + info.getLevel() + "|" + wrapper.getAdId() + "]");
                // The SDK error code is passed through unchanged as the AdLoadError code.
                holder.setValue(new LoadResult(null, new AdLoadError(adError.getCode(), "admob onAdFailedToLoad=>" + adError.getCode())));
                gate.countDown();
            }

            @Override
            public void onAdImpression() {
                // Banner and native impressions arrive here from the SDK; interstitials arrive
                // through their full-screen callback, which calls this method.
                Logger.info(LOG_TAG, "onAdImpression adPos=[" + info.getPid() + "-" + info.getLevel() + "|" + wrapper.getAdId() + "]");
                notifyImpression(wrapper);
            }

            @Override
            public void onAdOpened() {
                Logger.info(LOG_TAG, "onAdOpened adPos=[" + info.getPid() + "-" + info.getLevel() + "|" + wrapper.getAdId() + "]");
                // An interstitial opening counts as an impression; opening any other type counts
                // as a click.
                if (wrapper.getData() instanceof InterstitialAd) {
                    notifyImpression(wrapper);
                } else {
                    notifyClicked(wrapper);
                }
            }

            @Override
            public void onAdClicked() {
                Logger.info(LOG_TAG, "onAdClicked adPos=[" + info.getPid() + "-" + info.getLevel() + "|" + wrapper.getAdId() + "]");
                // Interstitial clicks reach this method through their full-screen callback as well
                // as banner and native clicks from the SDK.
                notifyClicked(wrapper);
            }

            @Override
            public void onAdClosed() {
                Logger.info(LOG_TAG, "onAdClosed adPos=[" + info.getPid() + "-" + info.getLevel() + "|" + wrapper.getAdId() + "]");
                // Only InterstitialAd and RewardedAd closes emit an event here, 9 and 6
                // respectively; other types emit nothing when closed.
                if (wrapper.getData() instanceof InterstitialAd) {
                    notifyEvent(wrapper, 9, null);
                } else if (wrapper.getData() instanceof RewardedAd) {
                    notifyEvent(wrapper, 6, null);
                }
            }

        };

        // Safe to cast because the instanceof check at the top rejected every other AdInfo.
        AdmobAdInfo admobAdInfo = (AdmobAdInfo) info;
        // Each type loader runs this when starting its request throws; it ends the load with code
        // 50 at once instead of leaving the caller to wait out the loading time.
        Runnable failTask = () -> failLoadTimeout(info, wrapper, holder, gate);
        switch (admobAdInfo.getType()) {
            case BANNER:
                loadBannerAd(context, admobAdInfo, wrapper, listener, failTask);
                break;
            case INTERSTITIAL:
                loadInterstitialAd(context, admobAdInfo, wrapper, listener, failTask);
                break;
            case NATIVE:
                loadNativeAd(context, admobAdInfo, wrapper, listener, failTask);
                break;
            // Both reward types share one loader, which picks the SDK class from the info type.
            case REWARD:
            case REWARD_INTERSTITIAL:
                loadRewardAd(context, admobAdInfo, wrapper, listener, failTask);
                break;
            case OPENAPP:
                loadAppOpenAd(context, admobAdInfo, wrapper, listener, failTask);
                break;
            // UNKNOWN was rejected above, so this only catches a type that has no loader here; it
            // answers at once with code 4 and opens the gate.
            default:
                holder.setValue(new LoadResult(null, new AdLoadError(4, "not find loader ad type = " + info.getType().toString(), new Throwable(LOG_TAG))));
                gate.countDown();
                break;
        }

        // Blocks until a callback counts the gate down or the loading time runs out.
        if (info.getLoadingTime() > 0) {
            gate.await(info.getLoadingTime());
        }
        Logger.info(LOG_TAG, "load finished [" + info.getPid() + "-" + info.getLevel() + "]; success=" + (holder.getValue().getAdWrapper() != null));
        return holder.getValue();
    }

    /**
     * Failure path used when starting a request throws; it reports code 50.
     */
    private static void failLoadTimeout(AdInfo info, AdWrapper wrapper, ThreadUtils.Holder<LoadResult> holder, ThreadUtils.CountDownGate gate) {
        notifyLoadFailed(50, info, wrapper, holder, gate);
    }

    /**
     * Shared failure path: once markLoaded() returns true it stores a failed LoadResult with the
     * given code and opens the gate, so the waiting loadAd returns that result.
     */
    private static void notifyLoadFailed(int code, AdInfo info, AdWrapper wrapper, ThreadUtils.Holder<LoadResult> holder, ThreadUtils.CountDownGate gate) {
        if (!wrapper.markLoaded()) {
            return;
        }
        Logger.info(LOG_TAG, "onAdFailedToLoad code=" + code + "; adPos=[" + info.getPid() + "-" + info.getLevel() + "|" + wrapper.getAdId() + "]");
        holder.setValue(new LoadResult(null, new AdLoadError(code, "admob onAdFailedToLoad=>" + code)));
        gate.countDown();
    }

    /**
     * Every load type attaches this as its paid-event listener, so each AdValue is reported
     * together with the wrapper it belongs to.
     */
    private static void reportRevenue(AdWrapper wrapper, AdValue value) {
        AdRevenueReporter.getInstance().onPaidEvent(wrapper, value);
    }

    /**
     * Creates, configures and starts an AdView inside a posted UiTask; the view uses the shared
     * listener directly, so its load, click and impression events reach loadAd without further
     * posting.
     */
    private void loadBannerAd(Context context, final AdmobAdInfo admobAdInfo, final AdWrapper wrapper, final AdListener listener, Runnable failFn) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                Logger.info(LOG_TAG, "loadBannerAd " + admobAdInfo);
                try {
                    // Collapsible banners are the only ones whose context is wrapped in
                    // ActivityContextProxy and whose request carries network extras.
                    boolean willCollapsible = admobAdInfo.getBannerSize() == BannerSize.COLLAPSIBLE_BANNER;
                    Context loadAdContext = willCollapsible ? new ActivityContextProxy(context) : context;
                    AdView adView = new AdView(loadAdContext);
                    adView.setAdSize(admobAdInfo.getAdSize());
                    adView.setAdUnitId(admobAdInfo.getUnitId());
                    adView.setAdListener(listener);

                    // Stored before loadAd is called, so onAdLoaded finds the view in the wrapper
                    // and does not report code 51.
                    wrapper.setData(adView);
                    adView.setOnPaidEventListener(value -> reportRevenue(wrapper, value));
                    if (willCollapsible) {
                        // Flag 1 makes the shared onAdLoaded stop auto refresh for this ad info.
                        wrapper.addFlags(1);
                        Bundle extras = new Bundle();
                        // The "collapsible" extra set to "bottom", passed through AdMobAdapter,
                        // asks the SDK for a collapsible banner anchored at the bottom.
                        extras.putString("collapsible", "bottom");
                        Logger.info(LOG_TAG, "set collapsible bottom");
                        AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                        adView.loadAd(adRequest);
                    } else {
                        adView.loadAd(buildAdRequest());
                    }
                } catch (Exception e) {
                    // Any exception while building or starting the banner ends the load with code
                    // 50.
                    failFn.run();
                    Logger.error(LOG_TAG, e);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Starts an interstitial load in a posted UiTask; the SDK load callbacks and every full-screen
     * callback are posted again as UiTasks before they reach the shared listener.
     */
    private void loadInterstitialAd(Context context, final AdmobAdInfo admobAdInfo, final AdWrapper wrapper, final AdListener listener, Runnable failFn) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                Logger.info(LOG_TAG, "loadInterstitialAd " + admobAdInfo);
                try {
                    InterstitialAd.load(context, admobAdInfo.getUnitId(), buildAdRequest(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull final InterstitialAd interstitialAd) {
                            ThreadUtils.post(new UiTask() {
                                @Override
                                public void execute() {
                                    // Data is stored before listener.onAdLoaded so the null-data
                                    // check passes; the paid and full-screen callbacks are
                                    // attached after the result is recorded.
                                    wrapper.setData(interstitialAd);
                                    listener.onAdLoaded();
                                    interstitialAd.setOnPaidEventListener(value -> reportRevenue(wrapper, value));
                                    // Clicks, dismissals and impressions go to the shared
                                    // listener, so a dismissal reaches onAdClosed and emits event
                                    // 9 for this InterstitialAd.
                                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdClicked() {
                                            ThreadUtils.post(new UiTask() {
                                                @Override
                                                public void execute() {
                                                    listener.onAdClicked();
                                                }
                                            }, 0L, 0L);
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            ThreadUtils.post(new UiTask() {
                                                @Override
                                                public void execute() {
                                                    listener.onAdClosed();
                                                }
                                            }, 0L, 0L);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                                            ThreadUtils.post(new UiTask() {
                                                @Override
                                                public void execute() {
                                                }
                                            }, 0L, 0L);
                                        }

                                        @Override
                                        public void onAdImpression() {
                                            ThreadUtils.post(new UiTask() {
                                                @Override
                                                public void execute() {
                                                    listener.onAdImpression();
                                                }
                                            }, 0L, 0L);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            ThreadUtils.post(new UiTask() {
                                                @Override
                                                public void execute() {
                                                }
                                            }, 0L, 0L);
                                        }
                                    });
                                }
                            }, 0L, 0L);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull final LoadAdError loadAdError) {
                            ThreadUtils.post(new UiTask() {
                                @Override
                                public void execute() {
                                    // Reaches the shared onAdFailedToLoad, which records the SDK
                                    // error code as the result.
                                    listener.onAdFailedToLoad(loadAdError);
                                }
                            }, 0L, 0L);
                        }
                    });
                } catch (Exception e) {
                    failFn.run();
                    Logger.error(LOG_TAG, e);
                }

            }
        }, 0L, 0L);
    }

    /**
     * Builds a native AdLoader whose ad listener is the shared listener; only the native-ad
     * callback needs extra work, which bindNativeAd does.
     */
    private void loadNativeAd(Context context, final AdmobAdInfo admobAdInfo, final AdWrapper wrapper, final AdListener listener, Runnable failFn) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                Logger.info(LOG_TAG, "loadNativeAd " + admobAdInfo);
                try {
                    // Asks for a single image, for image assets delivered with loaded images
                    // rather than as URLs only, and for the AdChoices placement taken from the ad
                    // info.
                    NativeAdOptions options = new NativeAdOptions.Builder().setRequestMultipleImages(false).
                            setReturnUrlsForImageAssets(false).setAdChoicesPlacement(admobAdInfo.getAdChoicesPlacement()).build();

                    AdLoader adLoader = new AdLoader.Builder(context, admobAdInfo.getUnitId()).withAdListener(listener).forNativeAd(nativeAd -> {
                        bindNativeAd(wrapper, listener, nativeAd);
                    }).withNativeAdOptions(options).build();
                    adLoader.loadAd(AdmobAdLoader.buildAdRequest());
                } catch (Exception e) {
                    failFn.run();
                    Logger.error(LOG_TAG, e);
                }
            }

            // Stores the native ad before signalling success, then attaches the paid-event
            // listener.
            private void bindNativeAd(AdWrapper wrapper, AdListener listener, NativeAd nativeAd) {
                wrapper.setData(nativeAd);
                listener.onAdLoaded();
                nativeAd.setOnPaidEventListener(value -> reportRevenue(wrapper, value));
            }
        }, 0L, 0L);
    }

    /**
     * Handles show-time events of rewarded and rewarded-interstitial ads, which loadRewardAd
     * reaches through getInstance().getEventListener(), and turns them into notify calls on the
     * wrapper.
     */
    private final AdEventListener adEventListener = new AdEventListener() {

        final Map<String, AtomicBoolean> locks = Collections.synchronizedMap(new HashMap<String, AtomicBoolean>());

        @Override
        public void onFailedToShow(AdWrapper wrapper, int code) {
            Logger.info(LOG_TAG, "onRewardedAdFailedToShow adPos=[" + wrapper.getPid() + wrapper.getLevel() + "|" + wrapper.getAdId() + "]");
            // The show-failure code from the SDK travels in the event map under "code".
            notifyEvent(wrapper, 2, Collections.singletonMap("code", code));
        }

        @Override
        public void onImpression(AdWrapper wrapper) {
            Logger.info(LOG_TAG, "onAdImpression adPos=[" + wrapper.getPid() + wrapper.getLevel() + "|" + wrapper.getAdId() + "]");
            notifyImpression(wrapper);
        }

        @Override
        public void onDestroy(AdWrapper wrapper) {
            Logger.info(LOG_TAG, "onDestroy adPos=[" + wrapper.getPid() + wrapper.getLevel() + "|" + wrapper.getAdId() + "]");
            locks.remove(wrapper.getPid());
        }

        @Override
        public void onRewardEarned(AdWrapper wrapper, @NonNull RewardItem rewardItem) {
            Logger.info(LOG_TAG, "onUserEarnedReward adPos=[" + wrapper.getPid() + wrapper.getLevel() + "|" + wrapper.getAdId() + "]");
            // The RewardItem travels in the event map under "reward", with event 1.
            notifyEvent(wrapper, 1, Collections.singletonMap("reward", rewardItem));
        }

        @Override
        public void onClosed(AdWrapper wrapper) {
            Logger.info(LOG_TAG, "onRewardedAdClosed adPos=[" + wrapper.getPid() + wrapper.getLevel() + "|" + wrapper.getAdId() + "]");
            // Sends event 6 with code 111; event 6 is also the number the shared listener uses for
            // RewardedAd closes.
            notifyEvent(wrapper, 6, Collections.singletonMap("code", 111));
        }
    };

    /**
     * Starts an app-open load in portrait orientation and logs the start, success and failure to
     * analytics; the success and failure events carry a bucketed load time.
     */
    private void loadAppOpenAd(Context context, final AdmobAdInfo admobAdInfo, final AdWrapper wrapper, final AdListener listener, Runnable failFn) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void execute() {
                Logger.info(LOG_TAG, "loadOpenAppAd: " + admobAdInfo);
                try {
                    AnalyticsClient.logEvent(context, "AD_OpenAd_StartLoad");
                    // Started just before the request, so its elapsed nanoseconds later give the
                    // latency that is logged with the result.
                    final ConfigFetchTask fetchTask = new ConfigFetchTask();
                    fetchTask.start();
                    appOpenLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull final AppOpenAd ad) {
                            ThreadUtils.post(new UiTask() {
                                @Override
                                public void execute() {
                                    Logger.info(LOG_TAG, "onAppOpenAdLoaded: ");
                                    wrapper.setData(ad);
                                    listener.onAdLoaded();
                                    // Nanoseconds divided by 1,000,000 give milliseconds; for
                                    // example 1,200,000,000 ns becomes 1200 ms and the label
                                    // "<=1.5s".
                                    final long timeMs = fetchTask.getElapsedNanos() / (1000 * 1000);
                                    Map<String, String> params = new LinkedHashMap<String, String>();
                                    params.put("time", formatLatency(timeMs));
                                    AnalyticsClient.logEventWithParams(context, "AD_OpenAd_LoadSucc", params);
                                    ad.setOnPaidEventListener(value -> reportRevenue(wrapper, value));
                                }
                            }, 0L, 0L);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull final LoadAdError adError) {
                            // Handle the error.
                            ThreadUtils.post(new UiTask() {
                                @Override
                                public void execute() {
                                    Logger.info(LOG_TAG, "onAppOpenAdFailedToLoad: " + adError.getMessage());
                                    // The failure is recorded first, and the latency is logged
                                    // after it.
                                    listener.onAdFailedToLoad(adError);
                                    final long timeMs = fetchTask.getElapsedNanos() / (1000 * 1000);
                                    Map<String, String> params = new LinkedHashMap<String, String>();
                                    params.put("time", formatLatency(timeMs));
                                    AnalyticsClient.logEventWithParams(context, "AD_OpenAd_LoadFailed", params);
                                }
                            }, 0L, 0L);
                        }
                    };
                    AppOpenAd.load(
                            context, admobAdInfo.getUnitId(), buildAdRequest(),
                            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenLoadCallback);
                } catch (Exception e) {
                    failFn.run();
                    Logger.error(LOG_TAG, e);
                }
            }
        }, 0L, 0L);

    }

    /**
     * Lets loadRewardAd's full-screen callbacks reach the listener of the shared instance.
     */
    public AdEventListener getEventListener() {
        return adEventListener;
    }

    /**
     * Loads a rewarded interstitial or a rewarded ad, depending on the info type. Both variants
     * share one full-screen callback that reports show events through the AdEventListener instead
     * of the shared AdListener.
     */
    private void loadRewardAd(Context context, final AdmobAdInfo admobAdInfo, final AdWrapper wrapper, final AdListener listener, Runnable runnable) {
        ThreadUtils.post(new UiTask() {

            @Override
            public void execute() {
                Logger.info(LOG_TAG, "loadRewardAd " + admobAdInfo);
                try {
                    FullScreenContentCallback callback = new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            ThreadUtils.post(new UiTask() {
                                @Override
                                public void execute() {
                                    // A dismissal sends the close event first and then onDestroy.
                                    AdmobAdLoader.getInstance().getEventListener().onClosed(wrapper);
                                    AdmobAdLoader.getInstance().getEventListener().onDestroy(wrapper);
                                }
                            }, 0L, 0L);
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            ThreadUtils.post(new UiTask() {
                                @Override
                                public void execute() {
                                    AdmobAdLoader.getInstance().getEventListener().onImpression(wrapper);
                                }
                            }, 0L, 0L);
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(final AdError adError) {
                            ThreadUtils.post(new UiTask() {
                                @Override
                                public void execute() {
                                    AdmobAdLoader.getInstance().getEventListener().onFailedToShow(wrapper, adError.getCode());
                                }
                            }, 0L, 0L);
                        }
                    };

                    // REWARD_INTERSTITIAL uses RewardedInterstitialAd; REWARD, the only other type
                    // routed here, uses RewardedAd.
                    if (admobAdInfo.getType() == AdType.REWARD_INTERSTITIAL) {
                        RewardedInterstitialAd.load(context, admobAdInfo.getUnitId(), new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {


                            @Override
                            public void onAdLoaded(@NonNull final RewardedInterstitialAd ad) {
                                ThreadUtils.post(new UiTask() {

                                    @Override
                                    public void execute() {
                                        // The ad is stored and its show and paid callbacks are
                                        // attached before onAdLoaded, so the wrapper in the
                                        // recorded result is already fully set up.
                                        wrapper.setData(ad);
                                        ad.setFullScreenContentCallback(callback);
                                        ad.setOnPaidEventListener(value -> reportRevenue(wrapper, value));
                                        listener.onAdLoaded();
                                    }
                                }, 0L, 0L);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull final LoadAdError adError) {
                                ThreadUtils.post(new UiTask() {
                                    @Override
                                    public void execute() {
                                        listener.onAdFailedToLoad(adError);
                                    }
                                }, 0L, 0L);
                            }
                        });
                    } else {
                        RewardedAd.load(context, admobAdInfo.getUnitId(), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {

                            @Override
                            public void onAdLoaded(@NonNull final RewardedAd ad) {
                                ThreadUtils.post(new UiTask() {

                                    @Override
                                    public void execute() {
                                        // Same order as the rewarded-interstitial branch: data,
                                        // show callback, paid listener, then the success signal.
                                        wrapper.setData(ad);
                                        ad.setFullScreenContentCallback(callback);
                                        ad.setOnPaidEventListener(value -> reportRevenue(wrapper, value));
                                        listener.onAdLoaded();
                                    }
                                }, 0L, 0L);
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull final LoadAdError adError) {
                                ThreadUtils.post(new UiTask() {
                                    @Override
                                    public void execute() {
                                        listener.onAdFailedToLoad(adError);
                                    }
                                }, 0L, 0L);
                            }
                        });
                    }

                } catch (Exception e) {
                    // This path reports through the listener with a LoadAdError of code 50 and
                    // empty message and domain, so onAdFailedToLoad records code 50 as the result.
                    listener.onAdFailedToLoad(new LoadAdError(50, "", "", null, null));
                    Logger.error(LOG_TAG, e);
                }

            }
        }, 0L, 0L);
    }

    /**
     * A plain request with no extras, used by banner, interstitial, native and app-open loads.
     */
    private static AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Callbacks for show-time events of full-screen reward ads; the loader's own implementation
     * forwards them to notifyEvent and notifyImpression.
     */
    public interface AdEventListener {
        void onFailedToShow(AdWrapper wrapper, int code);

        void onImpression(AdWrapper wrapper);

        void onDestroy(AdWrapper wrapper);

        void onRewardEarned(AdWrapper wrapper, @NonNull RewardItem rewardItem);

        void onClosed(AdWrapper wrapper);

    }
}
