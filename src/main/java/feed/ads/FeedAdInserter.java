package feed.ads;

import app.sticker.list.AdStickerItem;

import feed.base.FeedItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * insert ad info into sticker list
 */
public class FeedAdInserter {

    /**
     * Removes the existing ad items and re-inserts ads with an empty source list. Positions are
     * recomputed from the start, and the removed items are reused before any new ones are built.
     */
    public static void insertAds(String portal, List<FeedItem> recentList, int spanSize){
        List<AdStickerItem> adItems = new ArrayList<>();
        for (FeedItem item : recentList) {
            if (item instanceof AdStickerItem) {
                adItems.add((AdStickerItem) item);
            }
        }
        recentList.removeAll(adItems);
        // insert sticker ads
        FeedAdHelper.insertFeedAds(portal, Collections.emptyList(), recentList, spanSize, adItems);
    }

    /**
     * Inserts ads into newList as {@link FeedAdHelper#insertAds(String, List, List, int)}.
     */
    public static int insertAds(String portal, List<FeedItem> srcList, List<FeedItem> newList, int spanSize) {
        return FeedAdHelper.insertAds(portal, srcList, newList, spanSize);
    }
}
