/*
 * Decides when to preload and show two page-change ads: a one-time begin ad and a recurring rate
 * ad, both driven by one shared page counter. preloadPageChangeAd is the only method that advances
 * the counter, so showPageChangeAd always sees the count left by the last preload call. Each
 * preload check passes two counts before the matching show check, so the ad is requested ahead of
 * its turn. The counter and the two shown flags are static atomics shared by every caller and
 * cleared together by reset.
 */
package app.helpers;

import android.app.Activity;

import app.ad.AdWrapper;
import admanager.AdManager;
import placement.AdPlacementUtils;
import adrender.AdRenderer;
import app.config.ConfigLoader;
import logging.Logger;
import app.sticker.ViewUtils;

import com.bratelio.sticker.AppLifecycleObserver;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class PageChangeAd {

    /**
     * Page-change counter. preloadPageChangeAd raises it, a rate-ad show sets it back to 0, and
     * forcePreload jumps it to the rate threshold.
     */
    private static final AtomicInteger showCount = new AtomicInteger(0);
    /**
     * Set once the begin ad has rendered; no further begin ad is offered until reset.
     */
    private static final AtomicBoolean beginShown = new AtomicBoolean(false);
    /**
     * Set once a rate ad has rendered; from then on the begin ad is never offered until reset.
     */
    private static final AtomicBoolean rateShown = new AtomicBoolean(false);

    /**
     * 预加载
     */
    public static void preloadPageChangeAd() {
        Logger.debug("AD.PageChange", "preloadPageChangeAd");
        // The page change is counted before the checks, so both checks see the new value.
        showCount.incrementAndGet();
        if (needPreloadByRate()) {
            Logger.debug("AD.PageChange", "preloadPageChangeAd preload rate");
            AdManager.getInstance().preload(AdPlacementUtils.getPlacement("pci1"));
        }
        if (needPreloadByBegin()) {
            Logger.debug("AD.PageChange", "preloadPageChangeAd preload begin");
            AdManager.getInstance().preload(AdPlacementUtils.getPlacement("pcbi1"));
        }
    }

    /**
     * 预加载
     */
    private static boolean needPreloadByBegin() {
        Logger.debug("AD.PageChange", "needPreloadByBegin");
        long begin = ConfigLoader.getInstance().getLegacyStartTime();
        long rate = ConfigLoader.getInstance().getLegacyEndTime();
        if (beginShown.get()) {
            Logger.debug("AD.PageChange", "needPreloadByBegin false -> { begin is showed }");
            return false;
        }
        if (rateShown.get()) {
            Logger.debug("AD.PageChange", "needPreloadByBegin false -> { rate is showed }");
            return false;
        }
        if (begin < 1) {
            Logger.debug("AD.PageChange", "needPreloadByBegin false -> { begin < 1 }");
            return false;
        }
        // If begin is past a positive rate threshold, the count reaches rate first and the rate ad
        // sets rateShown, so the begin ad could never show. A rate of 0 or less disables only the
        // rate ad and leaves begin alone.
        if (begin > rate && rate > 0) {
            Logger.debug("AD.PageChange", "needPreloadByBegin false -> { begin > rate And rate > 0}");
            return false;
        }
        // Preloading starts two counts before the show threshold. With begin = 3, needs = 2, so
        // preloading starts once count >= 0, which is the very first page change, while
        // needShowByBegin waits for count >= 2.
        long needs = begin - 1;
        int count = showCount.get();
        boolean rs = count >= needs - 2;
        Logger.debug("AD.PageChange", "needPreloadByBegin " + rs + " { " + count + " >= " + needs + "-2 }");
        return rs;
    }

    /**
     * 预加载
     */
    private static boolean needPreloadByRate() {
        Logger.debug("AD.PageChange", "needPreloadByRate");
        long rate = ConfigLoader.getInstance().getLegacyEndTime();
        if (rate < 1) {
            Logger.debug("AD.PageChange", "needPreloadByRate false -> { rate < 1 }");
            return false;
        }
        int count = showCount.get();
        // Example: with rate = 5, preloading runs from count 3 on and needShowByRate passes at
        // count 5. After a show the count returns to 0, so the cycle repeats every five page
        // changes.
        boolean rs = count >= rate - 2;
        Logger.debug("AD.PageChange", "needPreloadByRate " + rs + " -> { " + count + " >= " + rate + "-2 }");
        return rs;
    }

    /**
     * reset
     */
    public static void reset() {
        Logger.debug("AD.PageChange", "reset { count -> 0; begin -> false; rate -> false }");
        // Both ads become eligible again and counting restarts from zero.
        showCount.set(0);
        beginShown.set(false);
        rateShown.set(false);
    }

    public static boolean showPageChangeAd(Activity activity) {
        Logger.debug("AD.PageChange", "showPageChangeAd");
        // An activity that is dead cannot host the ad, so nothing renders and no state changes.
        if (ViewUtils.isActivityDead(activity)) {
            Logger.debug("AD.PageChange", "showPageChangeAd false -> { activity id dead }");
            return false;
        }

        AdWrapper adWrapper = null;
        boolean isBegin = false;
        // The rate ad has priority. The begin placement is tried only when the rate check fails or
        // no rate ad is available, so a rate ad that is due but not loaded falls back to the begin
        // ad if begin's own threshold is met.
        if (needShowByRate()) {
            adWrapper = AdManager.getInstance().getAd(AdPlacementUtils.getPlacement("pci1"), true);
        }
        if (adWrapper == null && needShowByBegin()) {
            adWrapper = AdManager.getInstance().getAd(AdPlacementUtils.getPlacement("pcbi1"), true);
            isBegin = true;
        }
        if (adWrapper != null) {
            Logger.debug("AD.PageChange", "showPageChangeAd true -> { adWrapper render }");
            AdRenderer.render(activity, null, null, adWrapper, adWrapper.getAdId());
            // Only a rate ad resets the counter. The begin ad leaves it running, so the page
            // changes before it still count toward the rate threshold.
            if (isBegin) {
                Logger.debug("AD.PageChange", "set { begin -> true }");
                beginShown.set(true);
            } else {
                Logger.debug("AD.PageChange", "set { count -> 0; rate -> true }");
                rateShown.set(true);
                showCount.set(0);
            }
            return true;
        }

        Logger.debug("AD.PageChange", "showPageChangeAd false -> { adWrapper == null }");
        return false;
    }

    private static boolean needShowByBegin() {
        Logger.debug("AD.PageChange", "needShowByBegin");
        // Both show checks refuse while AppLifecycleObserver.isFromFlashActivity() reports true;
        // the preload checks have no such gate.
        boolean preIsFn = AppLifecycleObserver.isFromFlashActivity();
        if (preIsFn) {
            Logger.debug("AD.PageChange", "needShowByBegin false -> { preIsFn }");
            return false;
        }
        long begin = ConfigLoader.getInstance().getLegacyStartTime();
        long rate = ConfigLoader.getInstance().getLegacyEndTime();
        if (beginShown.get()) {
            Logger.debug("AD.PageChange", "needShowByBegin false -> { begin is showed }");
            return false;
        }
        if (rateShown.get()) {
            Logger.debug("AD.PageChange", "needShowByBegin false -> { rate is showed }");
            return false;
        }
        if (begin < 1) {
            Logger.debug("AD.PageChange", "needShowByBegin false -> { begin < 1 }");
            return false;
        }
        if (begin > rate && rate > 0) {
            Logger.debug("AD.PageChange", "needShowByBegin false -> { begin > rate And rate > 0 }");
            return false;
        }
        long needs = begin - 1;
        int count = showCount.get();
        // With begin = 3, needs = 2, which is met once preloadPageChangeAd has run twice since the
        // last reset.
        boolean rs = count >= needs;
        Logger.debug("AD.PageChange", "needShowByBegin " + rs + " { " + count + " >= " + needs + " }");
        return rs;
    }

    private static boolean needShowByRate() {
        Logger.debug("AD.PageChange", "needShowByRate");
        boolean preIsFn = AppLifecycleObserver.isFromFlashActivity();
        if (preIsFn) {
            Logger.debug("AD.PageChange", "needShowByRate false -> { preIsFn }");
            return false;
        }
        long rate = ConfigLoader.getInstance().getLegacyEndTime();
        if (rate < 1) {
            Logger.debug("AD.PageChange", "needPreloadByRate false -> { rate < 1 }");
            return false;
        }
        int count = showCount.get();
        boolean rs = count >= rate;
        Logger.debug("AD.PageChange", "needPreloadByRate " + rs + " -> { " + count + " >= " + rate + " }");
        return rs;
    }

    public static void forcePreload() {
        Logger.debug("AD.PageChange", "forcePreload start");
        long begin = ConfigLoader.getInstance().getLegacyStartTime();
        long rate = ConfigLoader.getInstance().getLegacyEndTime();
        // Does nothing unless both thresholds are positive.
        if (rate < 1 || begin < 1) {
            return;
        }
        Logger.debug("AD.PageChange", "forcePreload set");
        // Setting the counter to rate makes the next rate checks pass at once. For example, rate =
        // 5 sets the count to 5, the next preload call raises it to 6, and both needPreloadByRate
        // and needShowByRate then hold.
        showCount.set((int) rate);
    }

}
