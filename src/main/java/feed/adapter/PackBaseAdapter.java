/*
 * Feed adapter that shows ad rows inside a sticker pack list and loads their ads lazily. Binding
 * an AdStickerItem whose ad has not finished starts a load through AdManager. The listener for
 * that load is kept in adLoaders. Results are accepted only while adLoadingEnabled is true and the
 * reported pid matches the item's pid; they are then applied on the main thread and the row is
 * refreshed. A failed load is retried once per item through an extra flag. destroy clears the
 * logged key list, cancels the pending listeners and destroys the ads held by items.
 */
package feed.adapter;

import ads.AdHelper;

import app.ad.AdInfo;
import app.ad.AdWrapper;
import text.StringUtils;
import app.sticker.list.AdStickerItem;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import adcallback.StickerLoadCallback;

import app.sticker.ThreadUtils;
import com.wastickerkit.keyboard.R;
import feed.base.BaseFeedAdapter;
import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.bratelio.sticker.feed.FeedViewHolder;

import feed.base.FeedItem;
import feed.base.StateFeedItem;

import app.adapters.AdViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import admanager.AdManager;

import analytics.Analytics;

import logging.Logger;

import ad.AdLoadError;

public abstract class PackBaseAdapter extends BaseFeedAdapter {

    private View headerView;

    /**
     * Listeners handed to AdManager, kept so cancelAdLoaders can cancel them; the set is emptied
     * only there.
     */
    private Set<StickerLoadCallback> adLoaders = new HashSet<>();
    /**
     * Pids already counted for the PackList_Feed_Ad_Load event, so each pid is logged once until
     * destroy clears the list.
     */
    private final List<String> loadedAdKeys = new ArrayList<>();
    /**
     * Starts false, so every load result is dropped until startAdLoading is called; stopAdLoading
     * turns results off again without cancelling any load.
     */
    private final AtomicBoolean adLoadingEnabled = new AtomicBoolean(false);

    public PackBaseAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    /**
     * Frees the ad of each AdStickerItem still in the item list; an exception is logged so destroy
     * can still return normally.
     */
    private void destroyAds() {
        try {
            List<FeedItem> items = getItems();
            for (FeedItem item : items) {
                if (item instanceof AdStickerItem) {
                    AdStickerItem adItem = (AdStickerItem) item;
                    AdHelper.destroyAd(adItem.getAdData());
                }
            }
        } catch (Exception e) {
            Logger.e("PackBaseAdapter", "destroyAds: ", e);
        }
    }

    private void startLoadAd(AdStickerItem stickerItem) {
        // bindViewHolder calls this on every bind of an unfinished ad row, so a row already
        // loading must not send a second request.
        if (stickerItem.isAdLoading()) {
            return;
        }
        stickerItem.startAdLoading();
        Logger.d("PackBaseAdapter", "doStartLoadAd: " + stickerItem.getValue().getPid());
        String adKey = stickerItem.getValue().getPid();
        // The listener captures adKey and stickerItem, so each callback acts on the row that
        // started this load.
        final AdLoadListener adListener = new AdLoadListener(adKey) {
            private boolean checkIsCurrent(AdInfo info) {
                Logger.d("PackBaseAdapter", "checkIsCurrent: " + adKey + " <##> " + info.getPid());
                // A result is dropped when loading is disabled or when its pid differs from the
                // requested one: a load for pid A that reports pid B is ignored.
                return adLoadingEnabled.get() && StringUtils.isEqual(adKey, info.getPid());
            }

            private void doAdLoading(AdStickerItem stickerItem, AdWrapper ad) {
                stickerItem.setAdData(ad);
                refreshItem(stickerItem);
            }

            @Override
            public void onAdLoaded(AdInfo info, AdWrapper ad, boolean cacheEnable) {
                if (!checkIsCurrent(info)) {
                    return;
                }

                Logger.d("PackBaseAdapter", "onAdLoadSucc: " + info.getPid() + " <---> " + ad.toString() + "; " + ad.getData().toString());
                // Posted to the main thread because it changes the item's ad data and refreshes
                // its row in the adapter.
                ThreadUtils.runOnMainThread(() -> doAdLoading(stickerItem, ad));
            }

            @Override
            public void onAdLoadFailed(AdInfo info, boolean cacheEnable, AdLoadError error) {
                if (!checkIsCurrent(info)) {
                    return;
                }

                // The ad_retry extra limits retries to one per item: the first failure calls
                // retryLoad and sets the flag, and a second failure does nothing more.
                if (!stickerItem.getBooleanExtra("ad_retry", false)) {
                    Logger.d("PackBaseAdapter", "onAdLoadFailed: retry =>" + info.getPid());
                    AdManager.getInstance().retryLoad(info);
                    stickerItem.putExtra("ad_retry", true);
                }
            }

            @Override
            public void onAdImpression(AdWrapper wrapper) {
                if (!checkIsCurrent(wrapper.getAdInfo())) {
                    return;
                }
                Logger.d("PackBaseAdapter", "onAdImpression: " + wrapper.getPid());
            }
        };
        // Recorded before loadAd, so cancelAdLoaders can reach the listener while the load is
        // still running.
        adLoaders.add(adListener);
        AdInfo adInfo = stickerItem.getValue();
        AdManager.getInstance().loadAd(adInfo, adListener);
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // The header item is created only here, and createHeaderViewHolder wraps this view, so
        // setHeaderView must be called before the header is bound.
        headerItem = new StateFeedItem(FeedHeaderFooterItems.HEADER);
    }

    public void cancelAdLoaders() {
        for (StickerLoadCallback adLoader : adLoaders) {
            AdManager.getInstance().cancelLoad(adLoader);
        }
        adLoaders.clear();
    }

    @Override
    public void destroy() {
        // Clears the logged pids, then cancels the pending listeners before destroying the ads
        // already attached to items.
        super.destroy();
        loadedAdKeys.clear();
        cancelAdLoaders();
        destroyAds();
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        FeedViewHolder headerVH = new FeedViewHolder(headerView);
        initHeaderViewHolder(headerVH);
        return headerVH;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // Ad view types get the ad row layout; all other types are left to the base adapter.
        if (AdHelper.isAdType(viewType)) {
            return new AdViewHolder(inflater.inflate(R.layout.feed_ad_viewholder, parent, false));
        }
        return super.createViewHolder(inflater, parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, FeedItem feedItem) {
        if (feedItem instanceof AdStickerItem) {
            AdStickerItem adItem = (AdStickerItem) feedItem;
            // A finished ad is bound only when the holder is an AdViewHolder; any other holder is
            // left untouched.
            if (adItem.finishAdLoading()) {
                if (holder instanceof AdViewHolder) {
                    ((AdViewHolder) holder).bindAd(adItem.getAdData());
                }
            } else {
                String adKey = adItem.getValue().getPid();
                if (!loadedAdKeys.contains(adKey)) {
                    loadedAdKeys.add(adKey);
                    Analytics.logEvent("PackList_Feed_Ad_Load");
                }
                // Runs on every bind of an unfinished ad row; startLoadAd ignores a row that is
                // already loading.
                startLoadAd(adItem);
            }
        }
    }

    public void stopAdLoading() {
        adLoadingEnabled.set(false);
    }

    public void startAdLoading() {
        adLoadingEnabled.set(true);
    }

    /**
     * Holds the requested pid in adKey; the anonymous subclass in startLoadAd compares results
     * against the same pid.
     */
    private static class AdLoadListener extends StickerLoadCallback {

        String adKey;

        AdLoadListener(String adKey) {
            this.adKey = adKey;
        }
    }

    /**
     * Callback shape for ad events carrying data of type T; only onAdError also receives the ad's
     * position.
     */
    public interface PackAdCallback<T> {
        void onAdError(int adPosition, T data);

        void onAdLoaded(T data);

        void onAdDismissed(T data);
    }
}
