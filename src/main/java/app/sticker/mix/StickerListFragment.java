/*
 * A staggered-grid fragment that loads online stickers for one tab and shows them with ad items
 * mixed in at row boundaries. Loads start from lifecycle callbacks, pull-to-refresh, footer
 * actions or bus events, and all go through loadStickers, which posts a PullLoadTask. The task
 * either re-lays the current list or calls OnlineStickerApi, whose callbacks convert stickers to
 * list items and hand them to onStickersLoaded, onPreviewLoaded or onLoadError. Each adapter
 * change is followed by insertAdItems, which filters out reported and downloaded stickers and
 * rebuilds ad positions. The mode, tab and column count are shared state, so setMode and setTab
 * must be called before the first load.
 */
package app.sticker.mix;

import admanager.AdManager;

import app.adapters.StickerFeedAdapter;
import app.adapters.StickerSelectionAdapter;
import app.analytics.EventReporter;
import app.api.OnlineStickerApi;
import app.api.TagApi;
import app.config.ConfigLoader;
import app.deeplink.ContentOpener;
import app.helpers.LocalStickerHelper;
import app.helpers.UserHelper;
import app.sticker.CollectionUtils;
import app.sticker.ItemSpacingDecoration;
import text.StringUtils;
import app.sticker.ViewUtils;
import sticker.base.StickerAssets;
import app.sticker.list.AdStickerItem;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.SelectableOnlineStickerItem;
import app.sticker.list.StickerItemBase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.internal.FlowLayout;
import app.sticker.ThreadUtils;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinPreLoadData;
import com.bratelio.sticker.moudle.tag.TagStickerActivity;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineTag;
import com.bratelio.sticker.pojo.SlConfig;
import com.bratelio.sticker.utils.extensions.FragmentExtensionKt;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import db.AppContext;

import app.sticker.ItemSpacingDecoration;

import dialogs.ConfirmDialog;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import feed.ads.FeedAdHelper;
import feed.base.FeedItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import callback.LoadCallback;

import logging.Logger;

import placement.AdPlacementUtils;

import storage.KeyValueStore;

import store.StoreHelper;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;

import tasks.UiTask;

import analytics.Analytics;
import app.analytics.EventParams;

public class StickerListFragment extends StickerItemBase {
    /**
     * Created in initViews and rebuilt for each view, so it is null before onViewCreated; onResume
     * and onPause use it without a null check.
     */
    protected StickerFeedAdapter<SelectableOnlineStickerItem> adapter;
    /**
     * Default grid width, replaced by loadSlConfig before the layout manager and spacing
     * decoration read it.
     */
    protected int columnCount = 3;
    private CompositeDisposable disposables;
    /**
     * Set through setMode; it is part of the load request key, gates tag loading (10) and the
     * header scroll path (4), and is passed to the API.
     */
    int mode = 3;
    /**
     * Passed unchanged to OnlineStickerApi.loadTabStickers on every request.
     */
    boolean needsRefresh = false;
    protected RecyclerView recyclerView;
    private SlConfig slConfig;
    private SwipeRefreshLayout swipeRefresh;
    private View tagHeader;
    TabTag tab;
    /**
     * Written by setSelected; bus events 100 and 101 are ignored while it is false.
     */
    private boolean visibleToUser = false;
    /**
     * Starts empty and is filled only by onTagsLoaded; once it has entries, maybeLoadTags stops
     * requesting tags.
     */
    private final List<OnlineTag> tags;
    private LoadCallback<OnlineTag> tagCallback;
    private StickerFeedAdapter.ItemListener<SelectableOnlineStickerItem> itemListener;

    /**
     * One load request, posted by loadStickers; note that its constructor order (force, reason,
     * showLoading) differs from loadStickers (reason, showLoading, force).
     */
    class PullLoadTask extends UiTask {
        final boolean force;
        final boolean showLoading;
        final String reason;
        final StickerListFragment fragment = StickerListFragment.this;

        PullLoadTask(boolean force, String reason, boolean showLoading) {
            this.force = force;
            this.reason = reason;
            this.showLoading = showLoading;
        }

        @Override
        public void doTask() {
            // A non-forced load with items already present makes no request: it only filters the
            // current list, rebuilds the ad slots and redraws, which is what onResume triggers
            // when returning to a filled list.
            if (!this.force && !this.fragment.adapter.getItems().isEmpty()) {
                this.fragment.insertAdItems(this.fragment.adapter.getItems());
                this.fragment.adapter.notifyDataSetChanged();
                return;
            }
            // The spinner follows showLoading, so a footer-triggered load with showLoading false
            // sets the footer state without showing the pull spinner.
            this.fragment.setLoadingState(this.reason, this.showLoading);
            // Tags are requested again only on a user pull that shows loading; other reasons rely
            // on onResume calling maybeLoadTags.
            if (this.showLoading && StringUtils.isEqual(this.reason, "onPull")) {
                this.fragment.maybeLoadTags();
            }
            // With no tab set, the request is made with an empty tag.
            String tag = this.fragment.tab != null ? this.fragment.tab.getTag() : "";
            LoadCallback<OnlineSticker> stickerCallback = new LoadCallback<OnlineSticker>() {
                @Override
                public void onLoaded(final boolean refresh, final boolean hasMore, final List<OnlineSticker> stickerList) {
                    ThreadUtils.post(new UiTask() {
                        @Override
                        public void doTask() {
                            // Each result is wrapped as a selectable item and filtered before the
                            // adapter sees it, so reported, downloaded and reported-author
                            // stickers never appear in a fresh page.
                            List<FeedItem> stickers = new ArrayList<>();
                            Iterator it = stickerList.iterator();
                            while (it.hasNext()) {
                                OnlineSticker os = (OnlineSticker) it.next();
                                stickers.add(new SelectableOnlineStickerItem(os));
                            }
                            StickerListFragment.this.removeDownloaded(stickers);
                            StickerListFragment.this.onStickersLoaded(PullLoadTask.this.reason, refresh, hasMore, stickers);
                        }
                    }, 0L, 0L);
                }

                @Override
                public void onError(final List<OnlineSticker> cache, final String error) {
                    ThreadUtils.post(new UiTask() {
                        @Override
                        public void doTask() {
                            // A failed request that still returned cached stickers is treated as a
                            // load: refresh takes the showLoading flag and hasMore is false, so
                            // the footer ends in the no-more state. These items skip
                            // removeDownloaded here, but the insertAdItems pass in
                            // onStickersLoaded filters the whole adapter list afterwards.
                            if (!CollectionUtils.isEmpty(cache)) {
                                List<FeedItem> stickers = new ArrayList<>();
                                Iterator it = cache.iterator();
                                while (it.hasNext()) {
                                    OnlineSticker os = (OnlineSticker) it.next();
                                    stickers.add(new SelectableOnlineStickerItem(os));
                                }
                                StickerListFragment.this.onStickersLoaded(PullLoadTask.this.reason, PullLoadTask.this.showLoading, false, stickers);
                                return;
                            }
                            // Only an empty or missing cache reaches the error path.
                            StickerListFragment.this.onLoadError(PullLoadTask.this.reason, error);
                        }
                    }, 0L, 0L);
                }

                @Override
                public void onPreview(final List<OnlineSticker> stickerList) {
                    ThreadUtils.post(new UiTask() {
                        @Override
                        public void doTask() {
                            List<FeedItem> stickers = new ArrayList<>();
                            Iterator it = stickerList.iterator();
                            while (it.hasNext()) {
                                OnlineSticker os = (OnlineSticker) it.next();
                                // In audit mode each preview sticker gets the current time as its
                                // update time before it is wrapped.
                                if (ConfigLoader.getInstance().isAudit()) {
                                    os.setUpdateTime(new Date(System.currentTimeMillis()));
                                }
                                stickers.add(new SelectableOnlineStickerItem(os));
                            }
                            StickerListFragment.this.onPreviewLoaded(stickers);
                        }
                    }, 0L, 0L);
                }
            };
            // The request key is the fragment hash plus mode, added as ints before conversion; for
            // example a hash of 1000 with mode 3 gives "1003". The page argument is fixed at 1.
            OnlineStickerApi.loadTabStickers(String.valueOf(this.fragment.hashCode() + StickerListFragment.this.mode), this.reason, StickerListFragment.this.mode, tag, null, 1, StickerListFragment.this.needsRefresh, this.showLoading, this.force, stickerCallback);
        }
    }

    // Drops reported stickers, already downloaded ones and those by reported authors.
    final void removeDownloaded(List<FeedItem> stickerList) {
        // The reported ids, downloaded ids and reported users are each read once per call, not
        // once per item.
        Set<String> reportedIds = LocalStickerHelper.getReportStickerIds();
        List<String> downloaded = new ArrayList<>(Arrays.asList(KeyValueStore.getInstance().getStringArray("OnlineStickersDownloaded")));
        List<FeedItem> toRemove = new ArrayList<>();
        List<String> reportUsers = UserHelper.getReportedUsers();
        for (FeedItem feedItem : stickerList) {
            // Only sticker items backed by an OnlineSticker are checked; ad items and other feed
            // items always stay in the list.
            if (feedItem instanceof BaseStickerItem && feedItem.getValue() instanceof OnlineSticker) {
                BaseStickerItem item = (BaseStickerItem) feedItem;
                if (reportedIds.contains(item.getId())) {
                    toRemove.add(feedItem);
                } else if (downloaded.contains(item.getId())) {
                    toRemove.add(feedItem);
                } else if (!StringUtils.isEmpty(item.getAuthorId()) && reportUsers.contains(item.getAuthorId())) {
                    toRemove.add(feedItem);
                }
            }
        }
        // Matches are collected first and removed afterwards, because removing during the for-each
        // would throw ConcurrentModificationException.
        stickerList.removeAll(toRemove);
    }

    public StickerListFragment() {
        this.tags = new ArrayList<>();
        // Tag errors and previews are ignored; only a completed load reaches onTagsLoaded.
        this.tagCallback = new LoadCallback<OnlineTag>() {
            @Override
            public void onError(List<OnlineTag> cache, String error) {
            }

            @Override
            public void onLoaded(boolean refresh, boolean hasMore, final List<OnlineTag> tagList) {
                StickerListFragment.this.onTagsLoaded(tagList);
            }

            @Override
            public void onPreview(final List<OnlineTag> tagList) {
            }
        };
        this.itemListener = new StickerFeedAdapter.ItemListener<SelectableOnlineStickerItem>() {
            // Only the report action opens a dialog; every menu item is reported as handled.
            private boolean onMenuItemSelected(final SelectableOnlineStickerItem item, MenuItem menuItem) {
                if (menuItem.getItemId() == R.id.action_report) {
                    StickerListFragment.this.showReportDialog(item);
                    return true;
                }
                return true;
            }

            @Override
            public void onItemClick(View view, SelectableOnlineStickerItem item) {
                // The preload data carries the sticker URL and its large thumbnail so the detail
                // screen has something to show before its own load finishes.
                ZalteLinPreLoadData preLoadData = new ZalteLinPreLoadData(item.getValue().getUrl(), item.getValue().getThumbWithSize(OnlineSticker.ThumbSize.LARGE));
                OnlineSticker stk = item.getValue();
                ContentOpener.openStickerWithSize(AppContext.get(), item.getValue().getId(), null, null, preLoadData, false, StickerListFragment.this.getPortalName(), null, stk.getIsHD(), stk.getAnim(), stk.getAuthorTypeName());
                Analytics.logEventWithExtras("StickerList_Online_Item_Click", EventReporter.newBuilder().put("portal", StickerListFragment.this.getPortal()).put("author", item.getValue().getAuthorTypeName()).build());
            }

            @Override
            public void onItemAction(View view, final SelectableOnlineStickerItem item) {
                PopupMenu popupMenu = ViewUtils.showPopupMenu(view.getContext(), view, R.menu.sticker_detail);
                // A null popup means no menu was shown, so nothing is logged and no listener is
                // attached.
                if (popupMenu == null) {
                    return;
                }
                Analytics.logEventWithExtras("StickerList_Online_Item_Menu_Click", EventReporter.newBuilder().put("lang", String.valueOf(ConfigLoader.getInstance().getContentLang2())).build());
                popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemSelected(item, menuItem));
            }
        };
    }

    @Override
    public void setSelected(final boolean selected) {
        // The flag is written from a posted task, so an event that arrives before the task runs
        // still sees the old value.
        ThreadUtils.post(new UiTask() {
            @Override
            public void doTask() {
                StickerListFragment.this.visibleToUser = selected;
            }
        }, 0L, 0L);
    }

    /**
     * Builds the chip row for the tab's child tags; it returns null when there is no tab, no child
     * tags, or when inflating or casting throws, and a null result means no header is attached.
     */
    private View createTagHeader() {
        if (this.tab == null) {
            return null;
        }
        try {
            // Inflated against the RecyclerView with attachToRoot false, so layout params are
            // resolved but the view is added only by the adapter.
            View tagHeader = getLayoutInflater().inflate(R.layout.tag_header, (ViewGroup) this.recyclerView, false);
            List<String> tagList = this.tab.getChildTags();
            if (CollectionUtils.isEmpty(tagList)) {
                return null;
            }
            FlowLayout tagContainer = (FlowLayout) tagHeader.findViewById(R.id.tag_container);
            for (final String s : tagList) {
                View v = getLayoutInflater().inflate(R.layout.tag_item, (ViewGroup) tagHeader, false);
                // Each chip captures its own tag string, so a click opens that tag and not the
                // last one in the loop.
                v.setOnClickListener(view -> onTagClicked(s, view));
                ((TextView) v.findViewById(R.id.tag_tv)).setText(s);
                tagContainer.addView(v);
            }
            return tagHeader;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Hook for subclasses: returning true skips the default margin decoration when the
     * shared-spacing flag is off.
     */
    protected boolean hasCustomSpacing() {
        return false;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_list, container, false);
    }

    private void initViews(View rootView) {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        this.swipeRefresh = swipeRefreshLayout;
        swipeRefreshLayout.setOnRefreshListener(() -> onRefreshPulled());
        ViewUtils.setRefreshColors(this.swipeRefresh);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.sticker_list);
        this.recyclerView = recyclerView;
        // Must run before the layout manager and decoration are built, because both read
        // columnCount, which this may change.
        loadSlConfig();
        // A vertical staggered grid with columnCount spans.
        SafeStaggeredGridLayoutManager layoutManager = new SafeStaggeredGridLayoutManager(this.columnCount, 1);
        this.recyclerView.setLayoutManager(layoutManager);
        // With the flag on, the decoration's default spacing is used; otherwise a 12-unit margin
        // sized for columnCount is applied unless a subclass provides its own spacing.
        if (StickerFlags.isEnabled()) {
            this.recyclerView.addItemDecoration(new ItemSpacingDecoration());
        } else if (!hasCustomSpacing()) {
            int margin = ViewUtils.getDimenSize(R.dimen.common_12);
            this.recyclerView.addItemDecoration(new ItemSpacingDecoration(margin, this.columnCount));
        }
        this.adapter = new StickerSelectionAdapter(getLayoutInflater(), this.itemListener);
        SlConfig slConfig = this.slConfig;
        if (slConfig != null) {
            ((StickerSelectionAdapter) this.adapter).setUiStyle(slConfig.getUiStyle());
        }
        // Subclass hook that runs after the adapter exists and is styled, but before the footer,
        // header and RecyclerView are attached.
        onAdapterConfigured();
        this.adapter.setFooterListener(new FeedViewHolder.FooterActionListener() {
            @Override
            public void onMoreClick() {
                // Load-more requests force a fetch without showing the pull spinner.
                StickerListFragment.this.loadStickers("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int operate) {
                // Footer actions: 1 opens the store and logs a click, 2 loads more like
                // onMoreClick with a different reason, 3 only logs a show event; other codes do
                // nothing.
                if (operate == 1) {
                    StoreHelper.openStore(StickerListFragment.this.getActivity(), StoreHelper.getStoreUrl(), true);
                    Analytics.logEventWithParams("Footer_GP_Click", EventParams.of("portal", "StickerListOnline"));
                } else if (operate == 2) {
                    StickerListFragment.this.loadStickers("onMoreShow", false, true);
                } else if (operate == 3) {
                    Analytics.logEventWithParams("Footer_GP_Show", EventParams.of("portal", "StickerListOnline"));
                }
            }
        });
        this.tagHeader = createTagHeader();
        View view = this.tagHeader;
        if (view != null) {
            // The header starts hidden (GONE) and is shown later by updateHeaderVisibility or
            // scrollToFirstItem.
            view.setVisibility(8);
            this.adapter.setHeaderView(this.tagHeader);
        }
        this.recyclerView.setAdapter(this.adapter);
    }

    private void onTagClicked(String tag, View v) {
        Analytics.logEvent("StickerList_Online_Tag_Clicked");
        // The tag is passed as both the tag and the title argument.
        TagStickerActivity.start(getActivity(), tag, tag, "OnlineSticker");
    }

    /**
     * Jumps to adapter position 1 with zero offset, shows the header, and stores a tag on the
     * RecyclerView so updateHeaderVisibility does this only once per view.
     */
    private void scrollToFirstItem() {
        this.recyclerView.scrollToPosition(1);
        StaggeredGridLayoutManager layoutManager = (StaggeredGridLayoutManager) this.recyclerView.getLayoutManager();
        layoutManager.scrollToPositionWithOffset(1, 0);
        this.tagHeader.setVisibility(0);
        this.recyclerView.setTag(0);
    }

    final void maybeLoadTags() {
        // All three conditions must hold: the default style is enabled, no tags are held yet and
        // the mode is 10; the fragment's toString is used as the request key.
        if (StickerAssets.DEFAULT_STYLE.isEnabled() && CollectionUtils.isEmpty(this.tags) && this.mode == 10) {
            TagApi.loadTagList(toString(), true, true, this.tagCallback);
        }
    }

    // Re-inserts the ad items after the configured number of full rows, then after every interval of rows.
    final void insertAdItems(List<FeedItem> stickerList) {
        // Works on a copy, so the caller's list can be cleared and refilled at the end without
        // disturbing the loop.
        List<FeedItem> allItems = new ArrayList<>(stickerList);
        List<FeedItem> normalItem = new ArrayList<>();
        List<AdStickerItem> adItemList = new ArrayList<>();
        for (int index = 0; index < allItems.size(); index++) {
            FeedItem feedItem = allItems.get(index);
            if (feedItem instanceof AdStickerItem) {
                adItemList.add((AdStickerItem) feedItem);
            } else {
                normalItem.add(feedItem);
            }
        }
        // Every re-layout also filters, so stickers reported or downloaded since the last load
        // drop out here.
        removeDownloaded(normalItem);
        List<FeedItem> mergedItems = new ArrayList<>();
        FeedAdHelper.FeedAdConfig adConfig = FeedAdHelper.loadConfig("sticker_online");
        // column counts items in the current row; adCount counts completed rows plus inserted ads;
        // valueCount counts rows since the last ad.
        int column = 0;
        int adCount = 0;
        int valueCount = 0;
        for (int index = 0; index < normalItem.size(); index++) {
            mergedItems.add(normalItem.get(index));
            column++;
            // An ad can only follow a full row, so a trailing partial row never gets one; with no
            // config, no ads are put back.
            if (adConfig != null && column == this.columnCount) {
                adCount++;
                valueCount++;
                int start = adConfig.start;
                AdStickerItem adItem = null;
                // Example with 3 columns, start 2 and interval 3: rows 1 and 2 bring adCount to 2,
                // an ad goes after row 2 and adCount becomes 3; rows 3, 4 and 5 raise valueCount
                // to 3, so the next ad follows row 5, then row 8.
                if (adCount == start) {
                    if (!adItemList.isEmpty()) {
                        adItem = adItemList.remove(0);
                    }
                    // If no ad is left, valueCount is not reset, so the interval branch can place
                    // an ad on a later row once adCount passes start.
                    if (adItem != null) {
                        mergedItems.add(adItem);
                        adCount++;
                        valueCount = 0;
                    }
                } else if (adCount > start && valueCount == adConfig.interval) {
                    if (!adItemList.isEmpty()) {
                        adItem = adItemList.remove(0);
                    }
                    if (adItem != null) {
                        mergedItems.add(adItem);
                        adCount++;
                        column = 0;
                        valueCount = 0;
                        // The ad ends the row, so column is already cleared and the shared reset
                        // below is skipped.
                        continue;
                    }
                }
                // Reached after every full row that did not take the interval branch, including
                // the row that took the start ad.
                column = 0;
            }
        }
        // Ads beyond the available slots are not written back, so they leave the list until they
        // are supplied again.
        stickerList.clear();
        stickerList.addAll(mergedItems);
    }

    private void updateHeaderVisibility() {
        if (this.tagHeader == null) {
            return;
        }
        // Outside mode 4 the header is simply made visible; in mode 4 it stays hidden until the
        // one-time scroll reveals it.
        if (this.mode != 4) {
            this.tagHeader.setVisibility(0);
        } else if (this.recyclerView.getTag() == null && (this.recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager)) {
            // Posted so the scroll runs after the current layout pass, when the new items have
            // positions.
            this.recyclerView.post(() -> scrollToFirstItem());
        }
    }

    private void subscribeEvents() {
        // Drops any earlier subscription first, so calling this again does not leave two observers
        // that each refresh the list.
        disposeSubscriptions();
        // Must be assigned before subscribe, because onSubscribe adds the Disposable to this field
        // synchronously.
        this.disposables = new CompositeDisposable();
        EventBus.getInstance().toObservable(EventMessage.class).subscribe(new EventObserver<EventMessage>() {
            @Override
            public void onEvent(EventMessage it) {
                // Code 400 refreshes even when the tab is not selected, but waits until the
                // fragment is resumed; codes 100 (refresh) and 101 (scroll to top) apply only
                // while visibleToUser is true.
                if (it.getCode() == 400) {
                    FragmentExtensionKt.runWhenResumed(StickerListFragment.this, new Function0<Unit>() {
                        @Override
                        public Unit invoke() {
                            StickerListFragment.this.refreshList();
                            return Unit.INSTANCE;
                        }
                    });
                } else if (!StickerListFragment.this.visibleToUser) {
                } else {
                    switch (it.getCode()) {
                        case 100:
                            StickerListFragment.this.refreshList();
                            return;
                        case 101:
                            StickerListFragment.this.recyclerView.smoothScrollToPosition(0);
                            return;
                        default:
                            return;
                    }
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                StickerListFragment.this.disposables.add(d);
            }
        });
    }

    private void disposeSubscriptions() {
        CompositeDisposable compositeDisposable = this.disposables;
        if (compositeDisposable == null) {
            return;
        }
        // Setting the field to null afterwards lets a later subscribeEvents create a new
        // CompositeDisposable instead of adding to a disposed one.
        if (!compositeDisposable.isDisposed()) {
            this.disposables.clear();
            this.disposables.dispose();
        }
        this.disposables = null;
    }

    protected void loadSlConfig() {
        SlConfig slConfig = ConfigLoader.getInstance().getSlConfig(getPortalName());
        this.slConfig = slConfig;
        if (slConfig != null) {
            // Values below 2 fall back to 3 and values above 5 are capped; for example 1 gives 3,
            // 4 gives 4 and 8 gives 5.
            this.columnCount = slConfig.getSl_column_count() >= 2 ? Math.min(5, this.slConfig.getSl_column_count()) : 3;
        }
    }

    /**
     * Empty by default; subclasses adjust the adapter here before it is attached.
     */
    protected void onAdapterConfigured() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribed in onCreate and released in onDestroy, so bus events can arrive while the
        // view does not exist.
        subscribeEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped so the tag loader no longer holds a reference back to this fragment.
        this.tagCallback = null;
        disposeSubscriptions();
        StickerFeedAdapter<SelectableOnlineStickerItem> stickerFeedAdapter = this.adapter;
        if (stickerFeedAdapter != null) {
            // Clearing items and removing the footer listener ensures no load-more can be started
            // from a leftover view holder.
            stickerFeedAdapter.clearItems();
            this.adapter.notifyItemsChanged();
            this.adapter.setFooterListener(null);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isVisible() && isResumed() && getPortalName() != null) {
            Analytics.logEventWithExtras("StickerList_Show", EventReporter.singleEntryMap("portal", getPortalName()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ads are hidden while paused and shown again in onResume.
        this.adapter.hideAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Preloads the sdb1 placement each time the fragment resumes.
        AdManager.getInstance().preload(AdPlacementUtils.getPlacement("sdb1"));
        this.adapter.showAds();
        // The first visit (empty adapter) is tagged "FirstIn" and shows loading but does not
        // force; because the adapter is empty, PullLoadTask still makes the request.
        loadStickers(this.adapter.isEmpty() ? "FirstIn" : "onResume", true, false);
        maybeLoadTags();
        if (getPortalName() != null) {
            Analytics.logEventWithExtras("StickerList_Show", EventReporter.singleEntryMap("portal", getPortalName()));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTab(TabTag tab) {
        this.tab = tab;
    }

    public String getPortal() {
        // Used for analytics and falls back to an empty string whenever StringUtils.isEmpty
        // reports the portal name as empty.
        return StringUtils.isEmpty(getPortalName()) ? "" : getPortalName();
    }

    private void onRefreshPulled() {
        // A pull both shows the spinner and forces a network load.
        loadStickers("onPull", true, true);
    }

    private void loadStickers(final String reason, final boolean showLoading, final boolean force) {
        // Every load path goes through here, so each request is a separately posted task.
        ThreadUtils.post(new PullLoadTask(force, reason, showLoading), 0L, 0L);
    }

    final void onLoadError(final String reason, String error) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void doTask() {
                StickerListFragment.this.swipeRefresh.setRefreshing(false);
                // The footer shows state 0 when nothing is listed and 3 when earlier items remain.
                if (StickerListFragment.this.adapter.isEmpty()) {
                    StickerListFragment.this.adapter.setFooterState(0);
                } else {
                    StickerListFragment.this.adapter.setFooterState(3);
                }
            }
        }, 0L, 0L);
    }

    final void onPreviewLoaded(final List<FeedItem> mergedItems) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void doTask() {
                // A preview is used only to fill an empty list; once real items are present, later
                // previews are dropped.
                if (StickerListFragment.this.adapter != null && CollectionUtils.isEmpty(StickerListFragment.this.adapter.getItems())) {
                    Logger.debug("Style.Sticker", "onDataLoadPreview: count=" + mergedItems.size());
                    // The footer is set to 4 because a preview carries no paging information.
                    StickerListFragment.this.adapter.setFooterState(4);
                    StickerListFragment.this.updateHeaderVisibility();
                    StickerListFragment.this.adapter.clearItems();
                    StickerListFragment.this.adapter.addItems(mergedItems);
                    StickerListFragment.this.adapter.notifyItemsChanged();
                }
            }
        }, 0L, 0L);
    }

    final void setLoadingState(final String reason, final boolean loading) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void doTask() {
                // Stops or starts the pull spinner from the flag; the footer is always set to 2
                // while a request runs.
                StickerListFragment.this.swipeRefresh.setRefreshing(loading);
                StickerListFragment.this.adapter.setFooterState(2);
            }
        }, 0L, 0L);
    }

    final void onStickersLoaded(final String reason, final boolean refresh, final boolean hasMore, final List<FeedItem> mergedItems) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void doTask() {
                // The result may arrive after the view or activity is gone, so nothing is touched
                // in that case.
                if (StickerListFragment.this.getView() == null || !StickerListFragment.this.isAdded() || ViewUtils.isActivityDead(StickerListFragment.this.getActivity())) {
                    return;
                }
                StickerListFragment.this.swipeRefresh.setRefreshing(false);
                // The footer is 1 when the API reports more pages and 4 otherwise.
                StickerListFragment.this.adapter.setFooterState(hasMore ? 1 : 4);
                // A refresh that returns no items keeps the current list and only redraws it; an
                // empty append still runs the path below.
                if (!refresh || !mergedItems.isEmpty()) {
                    StickerListFragment.this.updateHeaderVisibility();
                    // FeedAdHelper receives the existing items when appending and an empty list on
                    // refresh, along with the new items and the column count.
                    FeedAdHelper.insertAds("sticker_online", refresh ? Collections.emptyList() : StickerListFragment.this.adapter.getItems(), mergedItems, StickerListFragment.this.columnCount);
                    if (!refresh) {
                        StickerListFragment.this.adapter.addItems(mergedItems);
                        StickerListFragment stickerListFragment = StickerListFragment.this;
                        // The whole list, not just the new page, is laid out again, because ad
                        // positions depend on row counts from the top.
                        stickerListFragment.insertAdItems(stickerListFragment.adapter.getItems());
                        // Only the appended range is announced, even though insertAdItems may have
                        // moved ads in the earlier rows.
                        StickerListFragment.this.adapter.notifyItemsAppended(mergedItems);
                        return;
                    }
                    StickerListFragment.this.adapter.clearItems();
                    StickerListFragment.this.adapter.addItems(mergedItems);
                    StickerListFragment stickerListFragment2 = StickerListFragment.this;
                    stickerListFragment2.insertAdItems(stickerListFragment2.adapter.getItems());
                    StickerListFragment.this.adapter.notifyItemsChanged();
                    return;
                }
                StickerListFragment.this.adapter.notifyItemsChanged();
            }
        }, 0L, 0L);
    }

    private void onTagsLoaded(final List<OnlineTag> tagList) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void doTask() {
                // An empty tag result leaves the held tags unchanged, so maybeLoadTags will keep
                // requesting.
                if (StickerListFragment.this.adapter != null && !CollectionUtils.isEmpty(tagList)) {
                    StickerListFragment.this.tags.clear();
                    StickerListFragment.this.tags.addAll(tagList);
                    StickerListFragment stickerListFragment = StickerListFragment.this;
                    // The list is re-laid out after tags change, which also refilters it.
                    stickerListFragment.insertAdItems(stickerListFragment.adapter.getItems());
                    StickerListFragment.this.adapter.notifyItemsChanged();
                }
            }
        }, 0L, 0L);
    }

    private void refreshList() {
        ThreadUtils.post(new UiTask() {
            @Override
            public void doTask() {
                // Scrolls to the top before forcing a reload, so the refreshed first page is
                // visible.
                StickerListFragment.this.recyclerView.smoothScrollToPosition(0);
                StickerListFragment.this.loadStickers("refresh", true, true);
            }
        }, 0L, 0L);
    }

    private void showReportDialog(final BaseStickerItem item) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void doTask() {
                Analytics.logEvent("StickerList_Online_Report_Show");
                final ConfirmDialog confirmDialog = new ConfirmDialog(StickerListFragment.this.getActivity());
                confirmDialog.setTitleText(StickerListFragment.this.getString(R.string.warning_tip));
                confirmDialog.setMessage(StickerListFragment.this.getString(R.string.report_pack_tip));
                // The dialog cannot be closed by back or outside touch; only cancel or confirm
                // dismisses it.
                confirmDialog.setCancelable(false);
                confirmDialog.setCancelClickListener(view -> onCancelClicked(confirmDialog, view));
                confirmDialog.setConfirmClickListener(view -> onSubmitClicked(confirmDialog, item, view));
                confirmDialog.show();
            }

            private void onCancelClicked(ConfirmDialog confirmDialog, View v) {
                confirmDialog.dismiss();
                Analytics.logEvent("StickerList_Online_Report_Cancel");
            }

            private void onSubmitClicked(ConfirmDialog confirmDialog, BaseStickerItem item, View view) {
                confirmDialog.dismiss();
                // The report is recorded before the item is removed; the re-layout that follows
                // then fills the ad slots again without that item.
                LocalStickerHelper.reportSticker(item.getId());
                StickerListFragment.this.adapter.removeItem(item);
                StickerListFragment stickerListFragment = StickerListFragment.this;
                stickerListFragment.insertAdItems(stickerListFragment.adapter.getItems());
                StickerListFragment.this.adapter.notifyItemsChanged();
                Analytics.logEvent("StickerList_Online_Report_Submit");
            }
        }, 0L, 0L);
    }
}
