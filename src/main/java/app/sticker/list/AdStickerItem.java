/*
 * Wraps an ad description as a feed item and derives its view type from the ad's render type. It
 * keeps a loading flag in the item's extras, next to ad data that is attached later.
 */
package app.sticker.list;

import text.StringUtils;
import app.ad.AdInfo;
import app.ad.AdWrapper;
import feed.base.FeedItem;

public class AdStickerItem extends FeedItem<AdInfo> {
    private AdWrapper adData;

    public AdStickerItem(AdInfo adInfo) {
        super(adInfo);
    }


    @Override
    public int getViewType() {
        // Hashes the render type string, so items with equal render types share one view type.
        return value.getRenderType().hashCode();
    }

    public AdInfo getAdInfo() {
        return value;
    }

    public AdWrapper getAdData() {
        return adData;
    }

    public boolean isAdLoading() {
        return getBooleanExtra("ad_loading", false);
    }

    public void startAdLoading() {
        putExtra("ad_loading", true);
    }

    /**
     * Clears the loading flag and reports whether ad data had been attached by then.
     */
    public boolean finishAdLoading() {
        putExtra("ad_loading", false);
        return adData != null;
    }


    public boolean isInterstitialEnabled() {
        return StringUtils.matches(value.getRenderType(), "N_SI");
    }

    public void setAdData(AdWrapper adData) {
        this.adData = adData;
    }
}
