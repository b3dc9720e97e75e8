/*
 * Inserts native ad items into a sticker feed at configured positions. insertFeedAds reads a start
 * and an interval for each portal from the remote feed JSON. insertAdsInto then walks the new
 * page, counting a wide item as a full row of spanSize cells, and places an AdStickerItem at each
 * interval boundary. For each slot, the portal and the ad's ordinal give a placement code, and the
 * code plus an absolute index is resolved to an AdInfo by AdPlacementUtils; slots without a valid
 * ad are skipped. Ads already present in the earlier list set the ordinal and offset, so the
 * spacing carries across pages.
 */
package feed.ads;

import app.ad.AdInfo;

import app.config.ConfigLoader;

import text.StringUtils;

import app.sticker.list.AdStickerItem;
import app.sticker.list.WideStickerItem;

import feed.base.FeedItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import placement.AdPlacementUtils;

import logging.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper to insert native ad to feed
 */
public class FeedAdHelper {
    /**
     * Picks a code from the portal and the ad's ordinal: the first ad gets the 1 variant, the
     * second the 2 variant, and later ones the last variant. Bookmark and search portals have one
     * code each, and an unknown portal falls back to sl2.
     */
    private static String placementCode(String portal, int layoutSerial) {
        if (StringUtils.isSame(portal, "pack_online")) {
            if (layoutSerial == 0) {
                return "pl1";
            } else if (layoutSerial == 1) {
                return "pl2";
            } else {
                return "pl3";
            }
        } else if (StringUtils.isSame(portal, "sticker_online")) {
            if (layoutSerial == 0) {
                return "sl1";
            } else if (layoutSerial == 1) {
                return "sl2";
            } else {
                return "sl3";
            }
        } else if (StringUtils.isSame(portal, "bookmark_online")) {
            return "bl1";
        } else if (StringUtils.isSame(portal, "pack_related")) {
            if (layoutSerial == 0) {
                return "prb1";
            } else if (layoutSerial == 1) {
                return "prb2";
            } else {
                return "prb3";
            }
        } else if (StringUtils.isSame(portal, "sticker_related")) {
            if (layoutSerial == 0) {
                return "srb1";
            } else if (layoutSerial == 1) {
                return "srb2";
            } else {
                return "srb3";
            }
        } else if (StringUtils.isSame(portal, "home_card")) {
            if (layoutSerial == 0) {
                return "hl1";
            } else {
                return "hl2";
            }
        } else if (StringUtils.isSame(portal, "status_online")) {
            if (layoutSerial == 0) {
                return "sf1";
            } else {
                return "sf2";
            }
        } else if (StringUtils.isSame(portal, "group_online")) {
            if (layoutSerial == 0) {
                return "gf1";
            } else {
                return "gf2";
            }
        } else if (StringUtils.isSame(portal, "search_online")) {
            return "srl1";
        }
        return "sl2";
    }


    public static class FeedAdConfig {
        public int start;
        public int interval;

        FeedAdConfig(int start, int interval) {
            this.start = start;
            this.interval = interval;
        }

        @NonNull
        @Override
        public String toString() {
            return "FeedAdConfig{" +
                    "start=" + start +
                    ", interval=" + interval +
                    '}';
        }
    }

    /**
     * Expects an object keyed by portal, each with int start and interval; a missing portal or
     * key, or malformed JSON, throws JSONException and yields null, which makes insertAdsInto add
     * nothing.
     */
    @Nullable
    public static FeedAdConfig loadConfig(String portal) {
        try {
            String feedAdConf = ConfigLoader.getInstance().getAdFeedConf();
            JSONObject feedConf = new JSONObject(feedAdConf);
            JSONObject portalConf = feedConf.getJSONObject(portal);
            int start = portalConf.getInt("start");
            int interval = portalConf.getInt("interval");
            return new FeedAdConfig(start, interval);
        } catch (JSONException ignore) {
            return null;
        }
    }

    /**
     * reservedAdList is consumed from the front, so existing ad items are reused before new ones
     * are built.
     */
    static int insertFeedAds(String portal, List<FeedItem> srcList, List<FeedItem> newList, int spanSize, List<AdStickerItem> reservedAdList) {
        FeedAdConfig conf = FeedAdHelper.loadConfig(portal);
        return insertAdsInto(portal, conf, srcList, newList, spanSize, reservedAdList);
    }

    private static int insertAdsInto(String portal, FeedAdConfig posConf, List<FeedItem> srcList, List<FeedItem> newList, int spanSize, List<AdStickerItem> reservedAdList) {
        Logger.log("FeedAdHelper", "insertFeedAd: portal=" + portal + "; posConf=" + posConf + "; srcList=" + srcList.size() + "; newList=" + newList.size());
        if (posConf == null)
            return 0;

        // An interval under one would make step zero or negative, so such configs are rejected
        // along with a negative start.
        if (posConf.start < 0 || posConf.interval < 1)
            return 0;

        // Positions are counted in grid cells: with start 2, interval 6 and spanSize 3, the first
        // ad goes at cell 6 and then one every 18 cells.
        int off = posConf.start * spanSize;
        int step = posConf.interval * spanSize;
        if (!srcList.isEmpty())
            off = 0;
        int layoutSerial = -1;
        // On a follow-on page the start is ignored: layoutSerial becomes the count of earlier ads
        // minus one, and off is the number of cells still needed after the last ad, e.g. step 18
        // with 12 cells since it gives off 6.
        if (!srcList.isEmpty()) {
            int entrySpan = 0;
            for (FeedItem item : srcList) {
                if ((item instanceof AdStickerItem)) {
                    layoutSerial++;
                    // span is counted from the last ad onwards
                    entrySpan = 0;
                    continue;
                }
                if (item instanceof WideStickerItem)
                    entrySpan += spanSize;
                else
                    entrySpan++;
            }
            off = step - entrySpan;
        }

        int inserted = 0;
        int insertPoint = 0;
        List<FeedItem> listCopy = new ArrayList<>(newList);
        for (int i = 0; i < listCopy.size(); i++) {
            // span is the cell where item i starts: its index plus spanSize-1 extra cells for each
            // wide item before it.
            int span = i + insertPoint;
            boolean full = (span - off) % step == 0;

            // Added only after full is computed, so a wide item's own width shifts later items,
            // not itself.
            if (listCopy.get(i) instanceof WideStickerItem)
                insertPoint += spanSize - 1;
            // With off 6 and step 18 on a list with no wide items, slots fall at items 6, 24 and
            // 42, and the ad goes before that item.
            if ((i - off) < 0 || !full)
                continue;
            // An ad already at a slot is kept and not doubled, and it doesn't advance the ordinal.
            if ((listCopy.get(i) instanceof AdStickerItem)) {
                continue;
            }

            layoutSerial++;
            String placementCode = placementCode(portal, layoutSerial);

            // The index is absolute across pages: e.g. 20 earlier items, i 6 and none inserted on
            // pack_online give pl1#26.
            String adSource = placementCode + "#" + (srcList.size() + i + inserted);
            AdInfo adInfo = AdPlacementUtils.findAdInfo(adSource);
            if (adInfo == null || !adInfo.isValid()) {
                // Undoes the ordinal so the next slot that does get an ad uses the same placement
                // variant.
                layoutSerial--;
                continue;
            }

            AdStickerItem adStickerItem = null;
            if (!reservedAdList.isEmpty()) {
                adStickerItem = reservedAdList.remove(0);
            }
            if (adStickerItem == null)
                adStickerItem = new AdStickerItem(adInfo);

            // i indexes the unchanged copy; adding inserted converts it to the position in
            // newList, which grows by one with each ad.
            newList.add(i + inserted, adStickerItem);
            inserted++;
        }
        return inserted;
    }


    public static int insertAds(String portal, List<FeedItem> srcList, List<FeedItem> newList, int spanSize) {
        return insertFeedAds(portal, srcList, newList, spanSize, Collections.emptyList());
    }

    /**
     * Places the ads of a whole list again, as {@link FeedAdInserter#insertAds}.
     */
    public static void insertAds(String portal, List<FeedItem> list, int spanSize) {
        // Removes the list's current ads and places them again from the start of the list, reusing
        // those items first.
        FeedAdInserter.insertAds(portal, list, spanSize);
    }

}
