/*
 * Counts events per key and decides when an ad may show. An ad is allowed once the count reaches a
 * minimum and at least an interval of events has passed since the last shown ad. The counts live
 * in companion maps, so every instance with the same key shares them. Callers check with canShowAd
 * and then call markShowAd after an ad is actually shown.
 */
package app.helpers

import placement.AdPlacementUtils
import logging.Logger

/**
 * The minimum and the interval are fetched through the getters on every check, so changed values
 * take effect at once.
 */
class ShowCounter(private val key: String, private val minCountGetter: () -> Int, private val intervalCountGetter: () -> Int) {
    fun increment() {
        // Every access to both maps locks countMap, so this one monitor guards adCountMap too.
        synchronized(countMap) {
            if (countMap.containsKey(key)) {
                countMap[key] = countMap[key]!! + 1
            } else {
                countMap[key] = 1
            }
            // The log prints the old and the new count.
            Logger.log("Main.Count.Helper", "getCount: $key ${countMap[key]!! -1 } -> ${countMap[key]}")
        }
    }
    fun canShowAd(increase: Boolean): Boolean {
        synchronized(countMap) {
            val minCount = minCountGetter()
            val interval = intervalCountGetter()
            var canShow: Boolean
            // The check uses the count from before the increment. For example, with min 2,
            // interval 3 and no ad yet, counts 0 and 1 fail and 2 passes. If markShowAd then
            // stores 3, the next check to pass is at count 6, since 6-3=3.
            val nowCount = getCount()
            // A value of -1 means no ad was marked for this key, so only the minimum applies.
            val adCount = adCountMap[key] ?: -1
            Logger.log("Main.Count.Helper", "chkCount: $key -> nowCount: $nowCount, minCount: $minCount, adIndex:$adCount, interval: $interval")
            if (increase) {
                // Calling the synchronized increment while holding the same lock is allowed
                // because JVM monitors are reentrant.
                increment()
            }
            canShow = nowCount >= minCount && (adCount == -1 || nowCount - adCount >= interval)
            Logger.log("Main.Count.Helper", "chkCount: $key -> $canShow")
            return canShow
        }

    }
    // 获取当前计数
    fun getCount(): Int {
        synchronized(countMap) {
            Logger.log("Main.Count.Helper", "getCount: $key -> ${countMap[key] ?: 0}")
            return countMap[key] ?: 0
        }
    }

    // 标记展示广告
    fun markShowAd() {
        synchronized(countMap) {
            Logger.log("Main.Count.Helper", "markShowAd: $key -> adCount: ${getCount()}")
            // The current count becomes the start point of the next interval.
            adCountMap[key] = getCount()
        }
    }


    companion object {
        private val countMap = LinkedHashMap<String, Int>()
        private val adCountMap = LinkedHashMap<String, Int>()
        @JvmStatic
        fun resetCounts() {
            // Both maps are cleared together, so every key then behaves as if no ad had been
            // shown.
            synchronized(countMap) {
                countMap.clear()
                adCountMap.clear()
            }
        }

        @JvmStatic
        fun start() = resetCounts()

        /**
         * The counter callers gate their sticker interstitials on.
         */
        @JvmStatic
        fun getInstance(): ShowCounter = stickerDownloadCounter

        @JvmStatic
        val stickerDownloadCounter :ShowCounter = ShowCounter("STICKER_DOWNLOAD_I", { AdPlacementUtils.getStickerDownloadMinCount() }, {
            AdPlacementUtils.getStickerDownloadIntervalCount()
        })
        val packPreviewCounter = ShowCounter("PACK_PREVIEW_ADD_SUCCESS_I", { AdPlacementUtils.getPackPreviewMinCount() }, {
            AdPlacementUtils.getPackPreviewIntervalCount()
        })
    }
}
