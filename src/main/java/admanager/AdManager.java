package admanager;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

import ad.AdLoadError;
import adcallback.StickerLoadCallback;
import adcore.BaseAdLoader;
import adcore.LoadResult;
import adrender.AdRenderer;
import ads.loader.AdmobAdLoader;
import ads.loader.EmptyAdLoader;
import ads.loader.MaxAdLoader;
import app.ad.AdCache;
import app.ad.AdInfo;
import app.ad.AdType;
import app.ad.AdWrapper;
import app.sticker.ThreadUtils;
import db.AppContext;
import logging.Logger;
import placement.AdPlacementUtils;

/**
 * Loads, caches and hands out the app's ads, one placement (pid) at a time.
 * <ul>
 * <li>A load runs the ad ids of the placement's AdInfo in turn, each through the loader of its
 * provider, on a background thread; the first ad that loads is cached for the pid and offered to
 * the callbacks registered for that pid.</li>
 * <li>Cached ads expire after AdPlacementUtils.getCacheTime(). Full-screen ads leave the cache
 * once shown; getAd(info, true) takes any ad out of the cache.</li>
 * <li>Callbacks run on the main thread. A callback is offered a given ad once: when it is added
 * while an ad is cached, when that ad loads, or on a later load that finds it cached.</li>
 * <li>loadAd(info, delay, interval) loads after delay ms and, while the pid has callbacks, loads a
 * fresh ad every interval ms, until cancelLoad, reset or release for the pid.</li>
 * </ul>
 */
public class AdManager {
    private static final String TAG = "AD.Manager";

    private static volatile AdManager instance;
    private static volatile boolean initFinished;
    private static volatile Context appContext;

    private final Map<String, AdInfo> placements = new ConcurrentHashMap<>();
    private final Map<String, AdCache> cache = new ConcurrentHashMap<>();
    private final Map<String, Set<StickerLoadCallback>> listeners = new ConcurrentHashMap<>();
    /** The ad each callback was last offered. Guarded by itself. */
    private final Map<StickerLoadCallback, AdWrapper> offered = new WeakHashMap<>();
    private final Set<String> loading = ConcurrentHashMap.newKeySet();
    /** Bumped to cancel the delayed and repeating loads scheduled for a pid. */
    private final Map<String, Integer> generations = new ConcurrentHashMap<>();

    private AdManager() {
    }

    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    public static AdManager get() {
        return getInstance();
    }

    public static void init(Context context) {
        if (context != null && appContext == null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        initFinished = true;
    }

    public static boolean isAdInitFinished() {
        return initFinished;
    }

    /**
     * Initialises if needed and preloads every placement ad_pos_conf lists and every placement
     * registered so far.
     */
    public static void preload(Context context) {
        init(context);
        AdManager manager = getInstance();
        for (String pid : AdPlacementUtils.getPlacementIds()) {
            manager.preload(manager.placement(pid));
        }
        for (AdInfo info : new ArrayList<>(manager.placements.values())) {
            manager.preload(info);
        }
    }

    /** The cache is the manager itself: register, getCachedAd and preload. */
    public static AdManager getAdCache() {
        return getInstance();
    }

    public void initialize() {
        init(AppContext.getContext());
    }

    private static Context context() {
        return appContext != null ? appContext : AppContext.getContext();
    }

    public void register(AdInfo info) {
        if (info != null && info.getPid() != null) {
            placements.put(info.getPid(), info);
        }
    }

    public void register(AdWrapper wrapper) {
        if (wrapper != null) {
            register(wrapper.getAdInfo());
        }
    }

    public void enterPlacement(AdInfo info) {
        register(info);
    }

    public void enterPlacement(String pid) {
        register(placement(pid));
    }

    /** The AdInfo registered for the pid, else the one the placement config gives. */
    private AdInfo placement(String pid) {
        AdInfo info = pid == null ? null : placements.get(pid);
        return info != null ? info : AdPlacementUtils.getAdInfo(pid);
    }

    public void prepareAdInfo(AdInfo info) {
        register(info);
    }

    /** Forgets the placement, its callbacks and its scheduled loads. */
    public void unregister(AdInfo info) {
        if (info == null || info.getPid() == null) {
            return;
        }
        cancelLoad(info);
        placements.remove(info.getPid());
        listeners.remove(info.getPid());
    }

    private Set<StickerLoadCallback> listenersOf(String pid) {
        return listeners.computeIfAbsent(pid, k -> new CopyOnWriteArraySet<>());
    }

    private List<StickerLoadCallback> snapshot(String pid) {
        Set<StickerLoadCallback> set = pid == null ? null : listeners.get(pid);
        return set == null ? Collections.emptyList() : new ArrayList<>(set);
    }

    /**
     * Registers the callback for the placement. An ad already cached for it is offered at once.
     */
    public void addListener(AdInfo info, StickerLoadCallback callback) {
        if (info == null || info.getPid() == null || callback == null) {
            return;
        }
        register(info);
        listenersOf(info.getPid()).add(callback);
        AdWrapper cached = peek(info.getPid());
        if (cached != null) {
            offer(info, cached, Collections.singletonList(callback), true);
        }
    }

    public void registerListener(AdInfo info, StickerLoadCallback callback) {
        addListener(info, callback);
    }

    public void setAdCallback(AdInfo info, StickerLoadCallback callback) {
        addListener(info, callback);
    }

    public void registerExtraListener(AdInfo info, StickerLoadCallback callback) {
        addListener(info, callback);
    }

    public void setListener(AdInfo info, StickerLoadCallback callback) {
        addListener(info, callback);
    }

    public void removeListener(StickerLoadCallback callback) {
        if (callback == null) {
            return;
        }
        for (Set<StickerLoadCallback> set : listeners.values()) {
            set.remove(callback);
        }
        synchronized (offered) {
            offered.remove(callback);
        }
    }

    public void unregisterListener(StickerLoadCallback callback) {
        removeListener(callback);
    }

    public void removeAdCallback(StickerLoadCallback callback) {
        removeListener(callback);
    }

    public void removeCallback(StickerLoadCallback callback) {
        removeListener(callback);
    }

    public void unregister(StickerLoadCallback callback) {
        removeListener(callback);
    }

    /** The callback no longer receives the results of the loads it asked for. */
    public void cancelLoad(StickerLoadCallback callback) {
        removeListener(callback);
    }

    /** The cached ad of the pid, or null; an expired ad is dropped and destroyed. */
    private AdWrapper peek(String pid) {
        if (pid == null) {
            return null;
        }
        AdCache entry = cache.get(pid);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() - entry.getStoreTime() > AdPlacementUtils.getCacheTime()) {
            if (cache.remove(pid, entry)) {
                Logger.info(TAG, "cached ad expired: " + pid);
                AdRenderer.release(entry.getAdWrapper());
            }
            return null;
        }
        return entry.getAdWrapper();
    }

    /**
     * The ad cached for the placement, or null. With consume true the ad leaves the cache and
     * belongs to the caller.
     */
    public AdWrapper getAd(AdInfo info, boolean consume) {
        if (info == null || info.getPid() == null) {
            return null;
        }
        String pid = info.getPid();
        AdWrapper wrapper = peek(pid);
        if (wrapper != null && consume) {
            AdCache entry = cache.get(pid);
            if (entry != null && entry.getAdWrapper() == wrapper) {
                cache.remove(pid, entry);
            }
        }
        return wrapper;
    }

    public AdWrapper getCachedAd(AdInfo info, boolean consume) {
        return getAd(info, consume);
    }

    public AdWrapper getAdWrapper(AdInfo info, boolean consume) {
        return getAd(info, consume);
    }

    public AdWrapper getLoadedAd(AdInfo info, boolean consume) {
        return getAd(info, consume);
    }

    public AdWrapper obtainAd(AdInfo info, boolean consume) {
        return getAd(info, consume);
    }

    /** Drops the cached ad of the pid without destroying it. */
    public void removeCache(String pid) {
        if (pid != null) {
            cache.remove(pid);
        }
    }

    /** Fills the cache for each placement unless an ad is cached or loading for it already. */
    public void preload(AdInfo... infos) {
        if (infos == null) {
            return;
        }
        for (AdInfo info : infos) {
            startLoad(info, true, false);
        }
    }

    public void requestPreload(AdInfo info) {
        preload(info);
    }

    public void loadPlacement(AdInfo info) {
        preload(info);
    }

    /** Offers a cached ad to the placement's callbacks, or loads one for them. */
    public void load(AdInfo... infos) {
        if (infos == null) {
            return;
        }
        for (AdInfo info : infos) {
            load(info, null);
        }
    }

    public void load(AdInfo info, StickerLoadCallback callback) {
        if (info == null || info.getPid() == null) {
            return;
        }
        if (callback != null) {
            addListener(info, callback);
        }
        AdWrapper cached = peek(info.getPid());
        if (cached != null) {
            offer(info, cached, null, true);
        } else {
            startLoad(info, false, false);
        }
    }

    public void loadAd(AdInfo info, StickerLoadCallback callback) {
        load(info, callback);
    }

    /**
     * Loads as load(info) after delayMs. With intervalMs above 0 a fresh ad is then loaded every
     * intervalMs while the pid has callbacks.
     */
    public void loadAd(AdInfo info, long delayMs, long intervalMs) {
        if (info == null || info.getPid() == null) {
            return;
        }
        register(info);
        final String pid = info.getPid();
        final int generation = generation(pid);
        ThreadUtils.runOnMainThreadDelayed(() -> {
            if (generation(pid) != generation) {
                return;
            }
            load(info, null);
            if (intervalMs > 0) {
                scheduleRefresh(info, generation, intervalMs);
            }
        }, Math.max(0L, delayMs));
    }

    public void loadDelayed(AdInfo info, long delayMs, long intervalMs) {
        loadAd(info, delayMs, intervalMs);
    }

    public void retry(AdInfo info, long delayMs, long intervalMs) {
        loadAd(info, delayMs, intervalMs);
    }

    private void scheduleRefresh(AdInfo info, int generation, long intervalMs) {
        final String pid = info.getPid();
        ThreadUtils.runOnMainThreadDelayed(() -> {
            if (generation(pid) != generation || snapshot(pid).isEmpty()) {
                return;
            }
            startLoad(info, false, true);
            scheduleRefresh(info, generation, intervalMs);
        }, intervalMs);
    }

    /** Loads a fresh ad for the placement even if one is cached; it replaces the cached one. */
    public void reload(AdInfo info) {
        startLoad(info, false, true);
    }

    public void reloadAd(AdInfo info) {
        reload(info);
    }

    public void retryLoad(AdInfo info) {
        reload(info);
    }

    private int generation(String pid) {
        Integer value = generations.get(pid);
        return value == null ? 0 : value;
    }

    /** Stops the delayed and repeating loads of the placement. A load already running finishes. */
    public void cancelLoad(AdInfo info) {
        if (info != null && info.getPid() != null) {
            generations.merge(info.getPid(), 1, Integer::sum);
        }
    }

    public void stopLoad(AdInfo info) {
        cancelLoad(info);
    }

    public void stopAutoRefresh(AdInfo info) {
        cancelLoad(info);
    }

    private void startLoad(AdInfo info, boolean isPreload, boolean replace) {
        if (info == null || info.getPid() == null) {
            return;
        }
        register(info);
        final String pid = info.getPid();
        if (!replace && peek(pid) != null) {
            return;
        }
        if (!loading.add(pid)) {
            return;
        }
        ThreadUtils.runInBackground(() -> {
            LoadResult result;
            try {
                result = loadNow(info, isPreload);
            } catch (Throwable e) {
                Logger.e(TAG, "load " + pid, e);
                result = new LoadResult(null, new AdLoadError(50, "load error", e));
            } finally {
                loading.remove(pid);
            }
            AdWrapper wrapper = result.getAdWrapper();
            if (wrapper != null) {
                cache.put(pid, new AdCache(wrapper, System.currentTimeMillis()));
                Logger.info(TAG, "loaded [" + pid + "|" + wrapper.getAdId() + "]");
                offer(info, wrapper, null, false);
            } else {
                AdLoadError error = result.getError() != null ? result.getError() : new AdLoadError(-1, "no ad");
                Logger.info(TAG, "load failed [" + pid + "] " + error);
                ThreadUtils.runOnMainThread(() -> {
                    for (StickerLoadCallback callback : snapshot(pid)) {
                        callback.onAdLoadFailed(info, isPreload, error);
                    }
                });
            }
        });
    }

    /**
     * Tries the placement's ad ids one after another (a leaf AdInfo is its own single id) and
     * returns the first ad that loads. Blocks; never call it on the main thread.
     */
    private LoadResult loadNow(AdInfo info, boolean isPreload) {
        List<AdInfo> candidates = info.isParent() ? info.copyChildren() : Collections.singletonList(info);
        LoadResult last = new LoadResult(null, new AdLoadError(-1, "no ad id for " + info.getPid()));
        for (AdInfo candidate : candidates) {
            if (!candidate.isValid() || !candidate.isEnable() || (isPreload && !candidate.isEnablePreload())) {
                continue;
            }
            if (candidate.getDelayTime() > 0) {
                ThreadUtils.sleepQuietly(candidate.getDelayTime());
            }
            LoadResult result = loaderFor(candidate).loadAd(context(), candidate);
            if (result != null && result.getAdWrapper() != null) {
                return result;
            }
            if (result != null) {
                last = result;
            }
        }
        return last;
    }

    private static BaseAdLoader loaderFor(AdInfo info) {
        switch (info.getProvider()) {
            case ADMOB:
                return AdmobAdLoader.getInstance();
            case MAX:
                return MaxAdLoader.getInstance();
            default:
                return EmptyAdLoader.getInstance();
        }
    }

    /**
     * Offers the ad, on the main thread, to the given callbacks (null: all callbacks of its pid)
     * that have not been offered it yet.
     */
    private void offer(AdInfo info, AdWrapper wrapper, List<StickerLoadCallback> targets, boolean fromCache) {
        ThreadUtils.runOnMainThread(() -> {
            List<StickerLoadCallback> callbacks = targets != null ? targets : snapshot(info.getPid());
            for (StickerLoadCallback callback : callbacks) {
                synchronized (offered) {
                    if (offered.get(callback) == wrapper) {
                        continue;
                    }
                    offered.put(callback, wrapper);
                }
                callback.onAdLoaded(info, wrapper, fromCache);
            }
        });
    }

    private static boolean isFullScreen(AdWrapper wrapper) {
        AdInfo info = wrapper.getAdInfo();
        if (info == null) {
            return false;
        }
        AdType type = info.getType();
        return type == AdType.INTERSTITIAL || type == AdType.REWARD
                || type == AdType.REWARD_INTERSTITIAL || type == AdType.OPENAPP;
    }

    /**
     * Reports the ad as shown, once per ad: a full-screen ad leaves the cache, and the callbacks of
     * its pid get onAdShown.
     */
    public void onAdShown(AdWrapper wrapper) {
        if (wrapper == null || !wrapper.markShown()) {
            return;
        }
        String pid = wrapper.getPid();
        if (isFullScreen(wrapper)) {
            AdCache entry = cache.get(pid);
            if (entry != null && entry.getAdWrapper() == wrapper) {
                cache.remove(pid, entry);
            }
        }
        ThreadUtils.runOnMainThread(() -> {
            for (StickerLoadCallback callback : snapshot(pid)) {
                callback.onAdShown(wrapper);
            }
        });
    }

    public void reportAdShown(AdWrapper wrapper) {
        onAdShown(wrapper);
    }

    /** The placement's cached ad is on screen now, so it is no longer offered from the cache. */
    public void notifyShown(AdInfo info) {
        if (info != null) {
            removeCache(info.getPid());
        }
    }

    /** The placement's ad was clicked; the next load fetches a fresh one. */
    public void onClickAd(AdInfo info) {
        if (info != null) {
            removeCache(info.getPid());
        }
    }

    public void dispatchImpression(AdWrapper wrapper) {
        if (wrapper == null) {
            return;
        }
        ThreadUtils.runOnMainThread(() -> {
            for (StickerLoadCallback callback : snapshot(wrapper.getPid())) {
                callback.onAdImpression(wrapper);
            }
        });
        onAdShown(wrapper);
    }

    public void dispatchClick(AdWrapper wrapper) {
        if (wrapper == null || !wrapper.markClicked()) {
            return;
        }
        ThreadUtils.runOnMainThread(() -> {
            for (StickerLoadCallback callback : snapshot(wrapper.getPid())) {
                callback.onAdClicked(wrapper);
            }
        });
    }

    /** Event 2 also reaches onAdFailed; the close events 6 and 9 also reach onAdClosed. */
    public void dispatchEvent(AdWrapper wrapper, int event, Map<String, ?> extras) {
        if (wrapper == null) {
            return;
        }
        final Map<String, Object> values = extras == null ? null : new HashMap<>(extras);
        ThreadUtils.runOnMainThread(() -> {
            for (StickerLoadCallback callback : snapshot(wrapper.getPid())) {
                callback.onAdEvent(wrapper, event, values);
                if (event == 2) {
                    callback.onAdFailed(wrapper);
                } else if (event == 6 || event == 9) {
                    callback.onAdClosed(wrapper);
                }
            }
        });
    }

    /**
     * Stops the placement's scheduled loads, and lets its callbacks be offered the cached ad
     * again.
     */
    public void reset(AdInfo info) {
        if (info == null || info.getPid() == null) {
            return;
        }
        cancelLoad(info);
        String pid = info.getPid();
        synchronized (offered) {
            offered.values().removeIf(wrapper -> wrapper != null && pid.equals(wrapper.getPid()));
        }
    }

    public void resetState(AdInfo info) {
        reset(info);
    }

    /** Stops the placement's scheduled loads and destroys its cached ad. */
    public void release(AdInfo info) {
        if (info == null || info.getPid() == null) {
            return;
        }
        cancelLoad(info);
        AdCache entry = cache.remove(info.getPid());
        if (entry != null) {
            AdRenderer.release(entry.getAdWrapper());
        }
    }

    public void destroy(AdInfo info) {
        release(info);
    }

    public void closeAd(AdInfo info) {
        release(info);
    }
}
