/*
 * RecyclerView adapter for the sticker feed: it maps view types to holders, binds items to them,
 * and loads ads on demand for ad rows. When an ad row is bound and its ad has not finished
 * loading, loadAd requests it from AdManager with a callback. A result counts only while the
 * adapter is shown, meaning after onResume or showAds, and only if its pid matches the item. A
 * counted result is stored in the item on the main thread and that row is refreshed. release()
 * clears the bookkeeping, removes the callbacks from AdManager and destroys the ads held by items.
 */
package app.adapters;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.sticker.ThreadUtils;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.bratelio.sticker.feed.FeedListAdapter;
import com.bratelio.sticker.feed.FeedViewHolder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import ad.AdLoadError;
import ads.AdHelper;
import app.ad.AdInfo;
import app.ad.AdWrapper;
import text.StringUtils;
import app.sticker.list.AdStickerItem;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.ComposeItem;
import app.sticker.list.DefaultStickerItem;
import app.sticker.list.OnlineStickerItem;
import app.sticker.list.OnlineStickerSimpleItem;
import app.sticker.list.OnlineStickerVariantItem;
import app.sticker.list.DocStickerItem;
import adcallback.StickerLoadCallback;
import compose.ComposeViewHolder;
import feed.base.FeedItem;
import feed.base.StateFeedItem;
import holders.AnimHeaderViewHolder;
import holders.InputPanelViewHolder;
import admanager.AdManager;
import analytics.Analytics;
import logging.Logger;

public class StickerFeedAdapter<T extends BaseStickerItem> extends FeedListAdapter {

    /**
     * This listener is handed to the sticker, input-panel, group, preview and anim-header holders
     * as they bind.
     */
    protected ItemListener<T> itemListener;
    private View headerView;
    private UriListener uriListener;
    /**
     * Callbacks registered with AdManager, kept so that releaseAdLoaders can remove every one of
     * them.
     */
    private final Set<StickerLoadCallback> adLoaders = new HashSet<>();
    /**
     * Pids whose load event has already been logged, so the analytics event fires once per pid
     * until release clears the list.
     */
    private final List<String> loadingAdIds = new ArrayList<>();
    /**
     * Passed to each StickerViewHolder as it is created; holders created before setAdStyle keep
     * their earlier style.
     */
    private int adStyle = 0;

    /**
     * Starts false, so every ad result is ignored until onResume or showAds runs.
     */
    private final AtomicBoolean shown = new AtomicBoolean(false);

    @Override
    public void release() {
        super.release();
        loadingAdIds.clear();
        // Callbacks are removed from AdManager before the items' ads are destroyed.
        releaseAdLoaders();
        destroyAds();
    }

    private void destroyAds() {
        // An exception from any item is logged and ends the loop, and release still returns
        // normally.
        try {
            for (FeedItem f : getItems()) {
                if (f instanceof AdStickerItem) {
                    AdHelper.destroyAd(((AdStickerItem) f).getAdData());
                }
            }
        } catch (Exception e) {
            Logger.error("StickerBaseAdapter", "destroyAds: ", e);
        }
    }

    public StickerFeedAdapter(@NonNull LayoutInflater layoutInflater, ItemListener<T> listener) {
        super(layoutInflater);
        itemListener = listener;
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ComposeViewHolder) {
            ((ComposeViewHolder) holder).recycle();
        }
    }

    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater fdInflater, ViewGroup parent) {
        // The header holder wraps the view passed to setHeaderView, so that call has to come
        // before the header row is created.
        FeedViewHolder holder = new FeedViewHolder(headerView);
        // Only the header, compose and ad holders are passed to trackHolder.
        trackHolder(holder);
        return holder;
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolderByType(LayoutInflater fdInflater, ViewGroup parent, int viewType) {
        // The checks run in this order and the first match wins; a type that passed both isUriType
        // and isAnyStickerType would get a UriItemViewHolder.
        if (OnlineStickerItem.isOnlineStickerType(viewType)) {
            return new GroupViewHolder<>(fdInflater.inflate(R.layout.sticker_group_viewholder, parent, false));
        } else if (DocStickerItem.Type.isUriType(viewType)) {
            return new UriItemViewHolder<>(fdInflater.inflate(R.layout.sticker_online_viewholder, parent, false));
        } else if (BaseStickerItem.isAnyStickerType(viewType)) {
            return new StickerViewHolder<>(fdInflater.inflate(R.layout.sticker_online_viewholder, parent, false), adStyle);
        } else if (ComposeItem.Type.isComposeType(viewType)) {
            ComposeViewHolder holder = new ComposeViewHolder(fdInflater.inflate(R.layout.item_compose_view, parent, false));
            trackHolder(holder);
            return holder;
        } else if (OnlineStickerSimpleItem.isOnlineStickerSimpleType(viewType)) {
            return new PreviewViewHolder<>(fdInflater.inflate(R.layout.sticker_template_viewholder, parent, false));
        } else if (OnlineStickerVariantItem.isOnlineStickerVariantType(viewType)) {
            return new AnimHeaderViewHolder<>(fdInflater.inflate(R.layout.sticker_anim_header_viewholder, parent, false));
        } else if (DefaultStickerItem.isDefaultStickerType(viewType)) {
            return new InputPanelViewHolder<>(fdInflater.inflate(R.layout.sticker_inputpanel_viewholder, parent, false));
        } else if (AdHelper.isAdType(viewType)) {
            AdViewHolder holder = new AdViewHolder(fdInflater.inflate(R.layout.feed_ad_viewholder, parent, false));
            trackHolder(holder);
            return holder;
        }
        // View types matched by none of the checks are left to the base adapter.
        return super.createViewHolderByType(fdInflater, parent, viewType);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, FeedItem item) {
        // Ad items are handled first; the other branches pair holder and item types, and the first
        // pair that matches does the binding.
        if (item instanceof AdStickerItem) {
            AdStickerItem adStickerItem = (AdStickerItem) item;
            // Loading starts from binding: each bind of an unfinished ad row calls loadAd, which
            // returns early if a load is already running.
            if (!adStickerItem.finishAdLoading()) {
                String pid = adStickerItem.getValue().getPid();
                if (!loadingAdIds.contains(pid)) {
                    loadingAdIds.add(pid);
                    Analytics.logEvent("StickerList_Feed_Ad_Load");
                }
                loadAd(adStickerItem);
            }
            // The holder gets the item's current ad data, which can be null before loading
            // finishes; bindAd returns on null and keeps what it showed.
            if (holder instanceof AdViewHolder) {
                ((AdViewHolder) holder).bindAd(adStickerItem.getAdData());
            }
        } else if (holder instanceof UriItemViewHolder && item instanceof DocStickerItem) {
            ((UriItemViewHolder) holder).bind(((DocStickerItem) item).getUri(), uriListener);
        } else if (holder instanceof StickerViewHolder && item instanceof BaseStickerItem) {
            ((StickerViewHolder) holder).bind((BaseStickerItem) item, itemListener);
        } else if (holder instanceof InputPanelViewHolder && item instanceof DefaultStickerItem) {
            ((InputPanelViewHolder) holder).bind((DefaultStickerItem) item, itemListener);
        } else if (holder instanceof GroupViewHolder) {
            ((GroupViewHolder) holder).bind((OnlineStickerItem) item, itemListener);
        } else if (holder instanceof PreviewViewHolder && item instanceof OnlineStickerSimpleItem) {
            ((PreviewViewHolder) holder).bind((OnlineStickerSimpleItem) item, itemListener);
        } else if (holder instanceof AnimHeaderViewHolder && item instanceof OnlineStickerVariantItem) {
            ((AnimHeaderViewHolder) holder).bind((OnlineStickerVariantItem) item, itemListener);
        } else if (holder instanceof ComposeViewHolder && item instanceof ComposeItem) {
            ((ComposeViewHolder) holder).bind((ComposeItem) item);
        } else {
            // Any holder and item pair not matched above is bound by the base adapter.
            super.bindViewHolder(holder, item);
        }
    }

    /**
     * Carries the pid that the result checks compare against.
     */
    private static class AdLoadCallback extends StickerLoadCallback {
        String adId;

        AdLoadCallback(String id) {
            adId = id;
        }
    }

    private void loadAd(AdStickerItem adItem) {
        // An item already loading is skipped, so repeated binds while a request is in flight make
        // no second request.
        if (adItem.isAdLoading()) {
            return;
        }

        // The item is marked before the request, so a rebind during the request returns at the
        // check above.
        adItem.startAdLoading();
        Logger.info("StickerBaseAdapter", "doStartLoadAd: " + adItem.getValue().getPid());
        String adId = adItem.getValue().getPid();
        // The anonymous callback captures adItem and the adapter, so a result goes straight to the
        // item it was requested for.
        AdLoadCallback cb = new AdLoadCallback(adId) {

            // Results only count while the ads are shown and the pid matches this item
            private boolean isCurrent(AdInfo adInfo) {
                Logger.info("StickerBaseAdapter", "checkIsCurrent: " + adId + " <##> " + adInfo.getPid() + ", isShown <##> " + shown.get());
                // With the adapter paused, a result whose pid matches is still dropped; it is not
                // queued for later.
                return shown.get() && StringUtils.isEqual(adId, adInfo.getPid());
            }

            private void attachAd(AdStickerItem adStickerItem, AdWrapper ad) {
                adStickerItem.setAdData(ad);
                // Refreshes only this item's row once the ad is stored in it.
                StickerFeedAdapter.this.refreshItem(adStickerItem);
            }

            @Override
            public void onAdLoaded(AdInfo adInfo, AdWrapper ad, boolean fromCache) {
                if (!isCurrent(adInfo)) {
                    return;
                }

                Logger.info("StickerBaseAdapter", "onAdLoadSucc: " + adInfo.getPid() + " <---> " + ad.toString() + "; " + ad.getData().toString());
                // The callback's thread is not fixed here, so attaching the ad and refreshing the
                // row are posted to the main thread, where RecyclerView changes must happen.
                ThreadUtils.runOnMainThread(() -> attachAd(adItem, ad));
            }

            @Override
            public void onAdLoadFailed(AdInfo adInfo, boolean isPreload, AdLoadError error) {
                if (!isCurrent(adInfo)) {
                    return;
                }
                // A failed load is retried once per item
                if (!adItem.getBooleanExtra("ad_retry", false)) {
                    Logger.info("StickerBaseAdapter", "onAdLoadFailed: retry =>" + adInfo.getPid());
                    AdManager.getInstance().reload(adInfo);
                    // The flag lives in the item's extras, so it survives rebinding; a second
                    // failure for the same item requests no reload.
                    adItem.putExtra("ad_retry", true);
                }
            }

            @Override
            public void onAdImpression(AdWrapper ad) {
                if (!isCurrent(ad.getAdInfo())) {
                    return;
                }
                Logger.info("StickerBaseAdapter", "onAdImpression: " + ad.getPid());
            }
        };
        AdInfo adInfo = adItem.getValue();
        // The callback is added to adLoaders after the request, so release can later remove it
        // from AdManager.
        AdManager.getInstance().load(adInfo, cb);
        adLoaders.add(cb);
    }

    public void setHeaderView(View view) {
        headerView = view;
        // Also sets headerItem to a StateFeedItem whose view type is the HEADER constant.
        headerItem = new StateFeedItem(FeedHeaderFooterItems.HEADER);
    }

    public void addItemAndRefresh(FeedItem item) {
        super.addItem(item);
        // The whole list is refreshed 500 ms after the item is added, not at once.
        ThreadUtils.runDelayed(this::refresh, 500L);
    }

    public void setUriListener(UriListener listener) {
        uriListener = listener;
    }

    public void releaseAdLoaders() {
        // Every registered callback is removed from AdManager, then the set is emptied.
        for (StickerLoadCallback adLoadCallback : adLoaders) {
            AdManager.getInstance().removeCallback(adLoadCallback);
        }
        adLoaders.clear();
    }

    public void hideAds() {
        shown.set(false);
    }

    public void showAds() {
        shown.set(true);
    }

    @Override
    public void onResume() {
        // Resuming turns on ad delivery; any results dropped while paused are not replayed.
        showAds();
    }

    @Override
    public void onPause() {
        // Pausing makes every ad callback ignore its result until showAds or onResume.
        hideAds();
    }

    public void setAdStyle(int style) {
        adStyle = style;
    }

    /**
     * The holders in this adapter call only onItemClick.
     */
    public interface ItemListener<T extends BaseStickerItem> {
        void onItemAction(View view, T item);

        void onItemClick(View view, T item);
    }

    /**
     * Handed to UriItemViewHolder when a document item is bound.
     */
    public interface UriListener {
        void onOpenUri(Uri uri);

        void onSaveUri(Uri uri);
    }
}
