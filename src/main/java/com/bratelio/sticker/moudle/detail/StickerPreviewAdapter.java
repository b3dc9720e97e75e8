/*
 * Drives the pack detail list, a RecyclerView adapter that mixes sticker cells, ad cells and
 * operation rows (rating, share, report, info and others) between an optional header and footer.
 * onCreateItemViewHolder picks a holder by view type. onBindItemViewHolder fills sticker cells
 * itself and hands operation rows to OperateViewHolder.bind with the shared listener, while ad
 * items start loading on their first bind and refresh the list when ready. setStickers replaces
 * all sticker items in place and keeps the other rows, and getItemCount caps the list at nine
 * entries while it is collapsed. User actions reach the owner through StickerActionListener.
 */
package com.bratelio.sticker.moudle.detail;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ad.AdInfo;
import app.ad.AdWrapper;
import app.adapters.AdViewHolder;
import app.collection.CollectionManager;
import app.config.ConfigLoader;
import app.helpers.TelegramHelper;
import app.sticker.ImageLoader;
import text.StringUtils;
import app.sticker.ViewUtils;
import app.sticker.list.AdStickerItem;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.SelectableOnlineStickerItem;
import app.sticker.list.StickerPackRowItem;

import adcallback.StickerLoadCallback;

import app.sticker.ThreadUtils;
import com.wastickerkit.keyboard.R;
import feed.base.BaseFeedAdapter;
import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.OnlineSticker;

import feed.base.FeedItem;
import feed.base.StateFeedItem;

import tasks.UiTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.jvm.functions.Function0;

import admanager.AdManager;
import analytics.Analytics;
import ads.AdHelper;
import logging.Logger;

public class StickerPreviewAdapter<T extends FeedItem> extends BaseFeedAdapter {

    /**
     * Callbacks through which the list reports taps, ratings, shares, reports and collection
     * requests to its owner.
     */
    public interface StickerActionListener<T extends FeedItem>{
        void onSelectionChanged(boolean isSelected);
        /**
         * 预览图点击
         */
        void onItemClick(View view, T stickerItem);
        /**
         * The adapter passes an onSticker callback that redraws the cell's collection icon.
         */
        void onAddSticker(OnlineSticker onlineSticker, Function0 onSticker);
        void onPreviewClick();
        void onShareClick(@IdRes int btnId);
        void onReportClick();
        void onRate(int rate);//NOSONAR
    }

    private View headerView;
    private View footerView;
    private StickerActionListener<FeedItem> listener;
    /**
     * When false, getItemCount reports at most nine items, which hides the rest of the list.
     */
    private boolean expanded = true;
    /**
     * Set for the user's own packs; it turns off the collection icon and its padded, rounded
     * preview style.
     */
    private boolean mine = false;//是否是我的贴纸

    public StickerPreviewAdapter(@NonNull LayoutInflater inflater, StickerActionListener<FeedItem> listener) {
        super(inflater);
        this.listener = listener;
    }

    public void setHeaderView(View headerView) {
        this.headerView = headerView;
        // Sets the header view together with headerItem, a HEADER state item held in the base
        // adapter's field; createHeaderViewHolder later wraps the view.
        this.headerItem = new StateFeedItem(FeedHeaderFooterItems.HEADER);
    }

    public void setFooterView(View footerView) {
        this.footerView = footerView;
        this.footerItem = new StateFeedItem(FeedHeaderFooterItems.FOOTER);
    }

    public void setExpanded(boolean value) {
        // Refresh only on a real change, so repeated calls with the same value cost nothing.
        if (expanded != value) {
            expanded = value;
            refreshItems();
        }
    }

    /**
     * Returns this for chaining; it does not refresh the list, so set it before items are bound.
     */
    public StickerPreviewAdapter<T> setMine(boolean mine) {
        Logger.debug("StickerPreviewAdapter","setIsMine: ");
        this.mine = mine;
        return this;
    }


    @Override
    protected RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // Wraps the stored headerView, so setHeaderView must have been called first;
        // RecyclerView.ViewHolder rejects a null view.
        FeedViewHolder headerViewHolder = new FeedViewHolder(headerView);
        initHolder(headerViewHolder);
        return headerViewHolder;
    }

    @Override
    protected RecyclerView.ViewHolder createFooterViewHolder(LayoutInflater inflater, ViewGroup parent) {
        FeedViewHolder footerViewHolder = new FeedViewHolder(footerView);
        initHolder(footerViewHolder);
        return footerViewHolder;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        View view;
        if (BaseStickerItem.isAnyStickerType(viewType)) {
            // A config switch value of 1 picks the alternative sticker cell layout; any other
            // value uses the default one.
            int layoutId = ConfigLoader.getInstance().getPackDetailsSwitch() == 1 ? R.layout.pack_detail_sticker_image_1 : R.layout.pack_detail_sticker_image;
            view = inflater.inflate(layoutId, parent, false);
            // Sticker cells skip initHolder, unlike every other holder created in this method.
            return new StickerViewHolder(view);
        } else if (AdHelper.isAdType(viewType)) {
            AdViewHolder viewHolder = new AdViewHolder(inflater.inflate(R.layout.feed_ad_viewholder, parent, false));
            initHolder(viewHolder);
            return viewHolder;
        } else if (viewType == StickerPackRowItem.VIEW_TYPE_RATING) {
            view = inflater.inflate(R.layout.pack_operate_item, parent, false);
            RatingViewHolder viewHolder = new RatingViewHolder(view);
            initHolder(viewHolder);
            return viewHolder;
        } else if (viewType == StickerPackRowItem.VIEW_TYPE_SHARE) {
            view = inflater.inflate(R.layout.pack_operate_item, parent, false);
            ShareViewHolder viewHolder = new ShareViewHolder(view);
            initHolder(viewHolder);
            return viewHolder;
        } else if (viewType == StickerPackRowItem.VIEW_TYPE_REPORT) {
            view = inflater.inflate(R.layout.pack_operate_item, parent, false);
            ReportViewHolder viewHolder = new ReportViewHolder(view);
            initHolder(viewHolder);
            return viewHolder;
        }else if (viewType == StickerPackRowItem.VIEW_TYPE_STYLE) {
            view = inflater.inflate(R.layout.pack_operate_item, parent, false);
            BelveNixHolder viewHolder = new BelveNixHolder(view);
            initHolder(viewHolder);
            return viewHolder;
        }else if (viewType == StickerPackRowItem.VIEW_TYPE_INFO) {
            view = inflater.inflate(R.layout.pack_operate_item, parent, false);
            PackInfoViewHolder viewHolder = new PackInfoViewHolder(view);
            initHolder(viewHolder);
            return viewHolder;
        }else if (viewType == StickerPackRowItem.VIEW_TYPE_CONTACT) {
            view = inflater.inflate(R.layout.pack_operate_item, parent, false);
            PackContactViewHolder viewHolder = new PackContactViewHolder(view);
            initHolder(viewHolder);
            return viewHolder;
        }
        // Unknown view types fall back to the base adapter.
        return super.onCreateItemViewHolder(inflater, parent, viewType);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, FeedItem feedItem) {
        try {
            // Ad items start their load on the first bind that finds them unfinished; loadStickers
            // itself ignores repeats while a load is running.
            if (feedItem instanceof AdStickerItem) {
                if (!((AdStickerItem) feedItem).finishAdLoading()) {
                    loadStickers((AdStickerItem) feedItem);
                }
                if (viewHolder instanceof AdViewHolder) {
                    ((AdViewHolder) viewHolder).bindAd(((AdStickerItem) feedItem).getAdData());
                }
            } else if (viewHolder instanceof StickerViewHolder && feedItem instanceof BaseStickerItem) {
                StickerViewHolder holder = ((StickerViewHolder) viewHolder);
                String thumbUrl = ((BaseStickerItem) feedItem).getThumbUrl();
                // Reset first, because a recycled cell may still show the tray flag of another
                // sticker.
                holder.trayFlag.setVisibility(View.GONE);
                // Three cases follow: Telegram links load their icon URI and hide the add button,
                // res:/ assets show only the add button, and other URLs load the thumbnail and may
                // show the tray flag set by setStickers.
                boolean isLocalAsset = StringUtils.startsWith(thumbUrl, "res:/");
                boolean isTelegram = TelegramHelper.isTelegramUrl(thumbUrl);
                if (isTelegram) {
                    holder.applyPreviewStyle(mine, true);
                    holder.stickerPreview.setVisibility(View.VISIBLE);
                    holder.addButton.setVisibility(View.INVISIBLE);
                    ImageLoader.load(holder.stickerPreview, TelegramHelper.getIconUri(thumbUrl));
                } else {
                    if (isLocalAsset) {
                        holder.stickerPreview.setVisibility(View.INVISIBLE);
                        holder.addButton.setVisibility(View.VISIBLE);
                    } else {
                        if (feedItem.getBooleanExtra("tray_icon", false)) {
                            holder.trayFlag.setVisibility(View.VISIBLE);
                        }
                        holder.stickerPreview.setVisibility(View.VISIBLE);
                        holder.addButton.setVisibility(View.INVISIBLE);
                        ImageLoader.load(holder.stickerPreview, thumbUrl);
                        holder.applyPreviewStyle(mine, false);
                    }
                }
                if (isTelegram) {
                    String name = TelegramHelper.stripPrefix(thumbUrl);
                    // Telegram cells open the pack named by the stripped URL instead of reporting
                    // the tap to the listener.
                    holder.itemView.setOnClickListener((view) -> openTelegramSticker(name, view));
                } else {
                    holder.itemView.setOnClickListener((view) -> onItemClick(isLocalAsset, feedItem, view));
                    //Telegram贴纸，不显示收藏按钮
                    if (ConfigLoader.getInstance().isOpenCollectionInPdStickerItem() && !mine && !TelegramHelper.isTelegramUrl(thumbUrl)) {
                        // The icon mirrors the current collection state on each bind; a tap asks
                        // the listener to collect the sticker and redraws the icon when it calls
                        // back.
                        if (CollectionManager.getInstance().isCollected(((BaseStickerItem) feedItem).getId())) {
                            holder.collectionIcon.setImageResource(R.drawable.icon_pd_sticker_collection);
                        } else {
                            holder.collectionIcon.setImageResource(R.drawable.icon_pd_sticker_collection_no);
                        }
                        holder.collectionIcon.setOnClickListener((view) -> onCollectionClick(feedItem, thumbUrl, holder, view));
                    }
                }
            } else if (viewHolder instanceof OperateViewHolder && feedItem instanceof StickerPackRowItem) {
                ((OperateViewHolder) viewHolder).bind((StickerPackRowItem) feedItem, listener);
            } else {
                super.onBindItemViewHolder(viewHolder, feedItem);
            }
        } catch (Exception e) {
            // Any failure while binding is logged and swallowed, leaving the cell as it was.
            Logger.error("StickerPreviewAdapter",e);
        }
    }

    private void loadStickers(AdStickerItem item) {
        // isAdLoading and startAdLoading keep a second bind from starting a duplicate load.
        if (item.isAdLoading()) {
            return;
        }
        item.startAdLoading();
        AdManager.getInstance().load(item.getValue(), new StickerLoadCallback() {
            private void onAdReady(AdWrapper adData, AdStickerItem packDetailInfoAd) {
                AdManager.getInstance().register(adData);
                packDetailInfoAd.setAdData(adData);
                bindAdItem(packDetailInfoAd);
                // Unless the ad is blocked, the whole list refreshes 500 ms later so the filled ad
                // cell is laid out again.
                if (!AdHelper.isBlocked(packDetailInfoAd.getValue())) {
                    ThreadUtils.postDelayed(() -> retry(), 500L);
                }
            }

            private void retry() {
                refreshItems();
            }

            @Override
            public void onLoaded(AdInfo adInfo, AdWrapper adData, boolean fromCache) {
                // Hands the result to ThreadUtils.post before the item and the list are touched.
                ThreadUtils.post(() -> onAdReady(adData, item));
            }
        });
    }

    private int getVisibleItemCount() {
        // Example: with 20 items and the list collapsed, 9 are shown; with 5 items, all 5 are.
        return expanded ? super.getItemCount() : Math.min(super.getItemCount(), 9);
    }

    private void openTelegramSticker(String name, View view) {
        // Repeated taps are dropped, and without a listener the tap is ignored.
        if (ViewUtils.isRepeatClick(view)) {
            return;
        }
        if (listener == null) {
            return;
        }
        Analytics.logEvent("PackDetail_TgItem_Click");
        try {
            // The view's context is cast to Activity; a failure to open the pack is only printed.
            TelegramHelper.openStickerPack((Activity) view.getContext(), name, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onItemClick(boolean isLocalAsset, FeedItem feedItem, View view) {
        if (ViewUtils.isRepeatClick(view)) {
            return;
        }
        if (listener == null) {
            return;
        }
        // res:/ asset cells report a preview tap without an item; other cells pass the view and
        // the item.
        if (isLocalAsset) {
            listener.onPreviewClick();
        } else {
            listener.onItemClick(view,feedItem);
        }
    }

    private void onCollectionClick(FeedItem feedItem, String thumbUrl, StickerViewHolder holder, View v) {
        BaseStickerItem baseStickerItem = (BaseStickerItem) feedItem;
        // Only the id and thumbnail are filled in, and that is all the listener receives about the
        // sticker.
        OnlineSticker model = new OnlineSticker();
        model.setId(baseStickerItem.getId());
        model.setThumbnail(thumbUrl);
        listener.onAddSticker(model, () -> refreshCollectionIcon(holder, feedItem));
    }

    private static Object refreshCollectionIcon(StickerViewHolder holder, FeedItem feedItem) {
        // Posting to the preview view runs the redraw on the UI thread, whatever thread invokes
        // the callback; returning null fulfils Function0's return type.
        holder.stickerPreview.post(() -> updateCollectionIcon(feedItem, holder));
        return null;
    }

    private static void updateCollectionIcon(FeedItem feedItem, StickerViewHolder holder) {
        if (CollectionManager.getInstance().isCollected(((BaseStickerItem) feedItem).getId())) {
            holder.collectionIcon.setImageResource(R.drawable.icon_pd_sticker_collection);
        } else {
            holder.collectionIcon.setImageResource(R.drawable.icon_pd_sticker_collection_no);
        }
    }

    public boolean getExpanded() {
        return expanded;
    }

    public void setStickers(final List<SimpleSticker> stickers, final Uri trayIcon) {
        ThreadUtils.execute(new UiTask() {
            @Override
            public void run() {
                // Keeps every non-sticker row in its order and notes the index of the first
                // sticker, falling back to 0 when there is none.
                AtomicInteger firstStickerPos = new AtomicInteger(-1);
                List<FeedItem> tempItems = new ArrayList<>();
                boolean findTrayIcon = false;
                for (int i = 0; i < getItems().size(); i++) {
                    Object item = getItems().get(i);
                    if (item instanceof BaseStickerItem) {
                        // compareAndSet from -1 stores only the first match.
                        firstStickerPos.compareAndSet(-1, i);
                    } else {
                        tempItems.add((FeedItem) item);
                    }
                }
                firstStickerPos.compareAndSet(-1, 0);
                List<FeedItem> stickerItems = new ArrayList<>();
                // The tray icon is matched by file name without extension; for example, a last
                // segment tray_3.webp gives tray_3.
                String trayIconName = getStickerNameFromUri(trayIcon);
                for (SimpleSticker model : stickers) {
                    boolean isAnim = URLUtil.isNetworkUrl(model.getUri().toString());
                    OnlineSticker sticker = new OnlineSticker();
                    sticker.setOriginal(model.getUri().toString());
                    sticker.setId(model.getId());
                    SelectableOnlineStickerItem item = new SelectableOnlineStickerItem(sticker);
                    // At most one item gets the tray_icon extra: the first sticker whose id equals
                    // that name or, for a URI that isn't a network URL, whose own file name
                    // matches; res:/ stickers are never marked.
                    if (trayIconName != null && !StringUtils.startsWith(model.getUri().toString(), "res:/")) {
                        Logger.debug("StickerPreviewAdapter","setStickers: " + trayIconName + ";" + item.getId());
                        if (StringUtils.isEqual(trayIconName, item.getId()) && !findTrayIcon) {
                            item.putExtra("tray_icon", true);
                            findTrayIcon = true;
                        } else if (!isAnim && StringUtils.isEqual(trayIconName, getStickerNameFromUri(model.getUri())) && !findTrayIcon) {
                            item.putExtra("tray_icon", true);
                            findTrayIcon = true;
                        }
                    }
                    stickerItems.add(item);
                }
                setItems(tempItems);
                // Example: rows [A, s, s, B] give tempItems [A, B] and position 1, so the new
                // stickers land between A and B.
                insertItems(firstStickerPos.get(), stickerItems);
                notifyDataSetChanged();
            }
        }, 0, 0);
    }

    @Override
    public int getItemCount() {
        return getVisibleItemCount();
    }

    /**
     * Returns the text before the first dot of the last path segment, or null for a null URI or an
     * empty segment.
     */
    private String getStickerNameFromUri(Uri uri) {
        if (uri == null) {
            return null;
        }
        String icon = uri.getLastPathSegment();
        if (!StringUtils.isEmpty(icon)) {
            String[] segments = icon.split("\\.");
            if (segments.length > 0) {
                return segments[0];
            }
        }
        return null;
    }

}
