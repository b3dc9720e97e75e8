/*
 * Shows a staggered grid of online stickers for one tab, with pull-to-refresh, a load-more footer,
 * ad items, a tag header and a per-item menu for report and block. Every load runs loadStickers,
 * then LoadTask, the sticker API, LoadCallback, then DataTask, PreviewTask or ErrorTask, and
 * finally showResult, showPreview or showLoadError, with each step posted through ThreadUtils. All
 * of these tasks read the adapter created in setupViews. Portal and tab are read when the view is
 * built, so they shape the layout and header only if they are set before onViewCreated. An event
 * bus subscription, held from onCreate until onDestroy, acts only while setSelected(true) is in
 * effect.
 */
package app.stickerlist;

import app.adapters.StickerFeedAdapter;
import app.analytics.EventReporter;
import app.config.ConfigLoader;
import app.deeplink.ContentOpener;
import app.helpers.LocalStickerHelper;
import app.helpers.UserHelper;
import app.sticker.CollectionUtils;
import app.sticker.ItemSpacingDecoration;
import text.StringUtils;
import app.sticker.ViewUtils;
import app.sticker.list.AdStickerItem;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.PlaceholderStickerItem;
import app.sticker.list.SelectableOnlineStickerItem;
import app.sticker.list.StickerItemBase;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.internal.FlowLayout;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.stickers.TabTag;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinPreLoadData;
import com.bratelio.sticker.moudle.tag.TagStickerActivity;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import kotlin.Unit;

import db.AppContext;

import storage.KeyValueStore;

import feed.base.FeedItem;
import feed.ads.FeedAdHelper;

import tasks.UiTask;

import store.StoreHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import admanager.AdManager;

import analytics.Analytics;
import app.analytics.EventParams;

import placement.AdPlacementUtils;

import dialogs.ConfirmDialog;

import logging.Logger;

public class StickerListFragment extends StickerItemBase {

    /**
     * Passed to the sticker API, and used to choose the search analytics event when an item is
     * clicked.
     */
    boolean animated;
    /**
     * Added to the fragment hash to form the request key, and passed to the API. Mode 1, together
     * with missing user info, turns on arrangeList.
     */
    int mode = 0;
    /**
     * Supplies the API tag and the header's child tags; when null, the tag is empty and there is
     * no header.
     */
    TabTag tab;
    /**
     * Created in setupViews and package-private, so LoadTask and the result tasks can read and
     * update its items.
     */
    StickerFeedAdapter<SelectableOnlineStickerItem> adapter;

    private String source;
    private String portal;
    private RecyclerView recycler;

    /**
     * Holds the event bus subscription; registerEvents creates it, and unregisterEvents disposes
     * it and sets it to null.
     */
    private CompositeDisposable disposables;
    /**
     * Set by setSelected; while it is false, bus messages 200 and 201 are ignored.
     */
    private boolean visible = false;
    /**
     * Hidden when created, and shown by the first preview or by the first result that is not a
     * forced empty one.
     */
    private View tagHeader;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * A click opens the sticker with its URL and large thumbnail preloaded, then logs an event
     * that depends on the portal. The action button opens the menu dialog for report or block.
     */
    private StickerFeedAdapter.ItemListener<SelectableOnlineStickerItem> itemListener = new StickerFeedAdapter.ItemListener<SelectableOnlineStickerItem>() {
        @Override
        public void onItemClick(View view, SelectableOnlineStickerItem item) {
            ZalteLinPreLoadData localData = new ZalteLinPreLoadData(item.getValue().getUrl(), item.getValue().getThumbWithSize(OnlineSticker.ThumbSize.LARGE));
            final OnlineSticker onlineSticker = item.getValue();
            ContentOpener.openStickerWithSize(
                    AppContext.getContext(),
                    item.getValue().getId(),
                    null,
                    null,
                    localData,
                    false,
                    getSourceName(),
                    null,
                    onlineSticker.getIsHD(),
                    onlineSticker.getAnim(),
                    onlineSticker.getAuthorTypeName());
            // The search recommend portal logs separate animated and static events with no
            // parameters; every other portal logs one event carrying the portal and the author
            // type.
            if ("portal_search_recommend".equals(portal)) {
                if (isAnimated()) {
                    Analytics.logEvent("Search_AnimateList_Item_Click");
                } else {
                    Analytics.logEvent("Search_StaticList_Item_Click");
                }
            } else {
                Analytics.logEventWithParams("StickerList_Online_Item_Click", EventReporter.newBuilder()
                        .put("portal", getSourceName())
                        .put("author", item.getValue().getAuthorTypeName()).build());
            }
        }

        @Override
        public void onItemAction(View view, SelectableOnlineStickerItem item) {
            // Items that have no sticker get no menu.
            if (item.getValue() == null) {
                return;
            }
            OnlineSticker sticker = item.getValue();
            Analytics.logEventWithParams("StickerList_Online_Item_Menu_Click", EventReporter.newBuilder()
                    .put("lang", String.valueOf(ConfigLoader.getInstance().getContentLang2())).build());
            StickerMenuDialog dialog = StickerMenuDialog.FACTORY.create(false, false, true, true);
            // Report goes through a confirm dialog in showReportDialog before anything is stored
            // or removed.
            dialog.setOnReportListener(() -> {
                showReportDialog(item);
                return Unit.INSTANCE;
            });
            // Blocking adds the sticker id to "report_sticker_ids", then takes the item out of the
            // adapter and logs the submit.
            dialog.setOnBlockListener(() -> {
                KeyValueStore.getDefault().appendToArray("report_sticker_ids", sticker.getId());
                dialog.dismissAllowingStateLoss();
                adapter.removeItem(item);
                Analytics.logEvent("StickerList_Online_Block_Submit");
                return Unit.INSTANCE;
            });
            dialog.show(getChildFragmentManager(), "sticker_menu");

        }
    };

    /**
     * Builds the list once per view. The search recommend portal gets 3 columns, common_15 spacing
     * and ad style 1; every other portal gets 2 columns and common_20 spacing.
     */
    private void setupViews(View view) {
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(() -> StickerListFragment.this.onPull());
        ViewUtils.setRefreshColors(swipeRefresh);

        final boolean showAds = "portal_search_recommend".equals(portal);
        recycler = (RecyclerView) view.findViewById(R.id.sticker_list);
        final int column = showAds ? 3 : 2;
        SafeStaggeredGridLayoutManager layoutManager = new SafeStaggeredGridLayoutManager(column, StaggeredGridLayoutManager.VERTICAL);
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recycler.setLayoutManager(layoutManager);
        int sparing = ViewUtils.getDimenSize(showAds ? R.dimen.common_15 : R.dimen.common_20);
        recycler.addItemDecoration(new ItemSpacingDecoration(sparing, column));
        adapter = new StickerFeedAdapter<>(getLayoutInflater(), itemListener);
        if (showAds) {
            adapter.setAdStyle(1);
        }
        adapter.setFooterActionListener(new FeedViewHolder.FooterActionListener() {
            @Override
            public void onMoreClick() {
                // Load more passes loading false and refresh true, so LoadTask always calls the
                // API but the pull spinner stays off. Footer type 2 does the same.
                loadStickers("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int type) {
                // Footer type 1 opens the store and logs a click, type 2 loads more, and type 3
                // only logs that the footer was shown; other values are ignored.
                switch (type) {
                    case 1:
                        // open the store page
                        StoreHelper.openStore(getActivity(), StoreHelper.getStorePackage(), true);
                        Analytics.logEventWithExtras("Footer_GP_Click", EventParams.of("portal", "StickerListOnline"));
                        break;
                    case 2:
                        loadStickers("onMoreShow", false, true);
                        break;
                    case 3:
                        Analytics.logEventWithExtras("Footer_GP_Show", EventParams.of("portal", "StickerListOnline"));
                        break;
                    default:
                        break;
                }

            }
        });
        // Runs after recycler is assigned, because the header is inflated with recycler as its
        // parent. A null header leaves the adapter without one.
        tagHeader = createTagHeader();
        if (tagHeader != null) {
            tagHeader.setVisibility(View.GONE);
            adapter.setHeaderView(tagHeader);
        }
        recycler.setAdapter(adapter);
    }

    private void onTagClicked(String tagName, View view) {
        Analytics.logEvent("StickerList_Online_Tag_Clicked");
        TagStickerActivity.start(getActivity(), tagName, tagName, "OnlineSticker");
    }

    /**
     * Reorders the given list in place, for mode 1 when user info is missing. Stickers keep their
     * order, and each ad goes back to the index it had once the placeholder was taken out. One
     * placeholder is then placed after the second ad, or at index 10. Items that are neither ads
     * nor sticker items are left out of the result.
     */
    private void arrangeList(List<FeedItem> items) {
        if (mode != 1 || UserCenter.getInstance().getMissingInfoType() == null) {
            return;
        }
        List<FeedItem> listCopy = new ArrayList<>(items);
        List<FeedItem> stickers = new ArrayList<>();
        List<FeedItem> ads = new ArrayList<>();
        List<Integer> positionList = new ArrayList<>();
        PlaceholderStickerItem placeholderStickerItem = null;
        for (int n = 0; n < listCopy.size(); n++) {
            FeedItem feedItem = listCopy.get(n);
            if (feedItem instanceof PlaceholderStickerItem) {
                placeholderStickerItem = (PlaceholderStickerItem) feedItem;
                break;
            }
        }
        if (placeholderStickerItem != null) {
            listCopy.remove(placeholderStickerItem);
        }
        for (int n = 0; n < listCopy.size(); n++) {
            FeedItem feedItem = listCopy.get(n);
            if (feedItem instanceof AdStickerItem) {
                //is ad item
                positionList.add(n);
                ads.add(feedItem);
            } else if (feedItem instanceof BaseStickerItem) {
                //is sticker item
                stickers.add(feedItem);
            }
        }
        List<FeedItem> newList = new ArrayList<>();
        //add stickers
        for (int n = 0; n < stickers.size(); n++) {
            newList.add(stickers.get(n));
        }
        //insert ads
        Iterator<FeedItem> adsIterator = ads.iterator();
        // Positions are recorded in ascending order, so inserting the ads in that order puts each
        // one at its recorded index. For example, ads at 4 and 9 among 20 stickers end up at 4 and
        // 9 in a 22-item list.
        for (int n = 0; n < positionList.size(); n++) {
            if (adsIterator.hasNext()) {
                newList.add(positionList.get(n), adsIterator.next());
            }
        }
        // A new "sticker" placeholder is created when the list had none, but it is added only if
        // one of the two conditions below holds.
        if (placeholderStickerItem == null) {
            //add placeholder
            placeholderStickerItem = new PlaceholderStickerItem("sticker");
        }
        // With two or more ads, the placeholder goes three slots after the second ad, capped at
        // the end of the list: a second ad at 9 in 22 items gives index 12. With fewer ads, it
        // goes at index 10 only when there are more than 10 stickers; otherwise no placeholder is
        // kept.
        if (positionList.size() >= 2) {
            newList.add(Math.min(positionList.get(1) + 3, newList.size()), placeholderStickerItem);
        } else if (stickers.size() > 10) {
            newList.add(10, placeholderStickerItem);
        }
        // Clears and refills the list that was passed in, so the caller's list, the adapter's own
        // in showResult, is the one that changes.
        items.clear();
        items.addAll(newList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_sticker_list, container, false);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing in onCreate keeps the subscription across view recreation, until onDestroy.
        registerEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        if (adapter != null) {
            // Also detaches the footer listener, whose anonymous class refers to this fragment.
            adapter.release();
            adapter.notifyDataChanged();
            adapter.setFooterActionListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.hideAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        AdManager.getInstance().loadPlacement(AdPlacementUtils.getPlacementCode("sdb1"));
        adapter.showAds();
        // The load is not forced, so a non-empty adapter is only re-filtered by LoadTask and newly
        // downloaded or reported stickers disappear without a network call. An empty adapter
        // reports "FirstIn" and loads from the API.
        loadStickers(adapter.isEmpty() ? "FirstIn" : "onResume", true, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
    }

    private void onPull() {
        // A pull forces a load and leaves the spinner on until a result or an error stops it.
        loadStickers("onPull", true, true);
    }

    /**
     * reason, loading and refresh become LoadTask's reason, showLoading and forceRefresh; the
     * constructor takes them in a different order.
     */
    private void loadStickers(String reason, boolean loading, boolean refresh) {
        ThreadUtils.post(new LoadTask(this, refresh, reason, loading), 0L, 0L);
    }

    final void showLoadError(String reason, String error) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void run() {
                // Stops the spinner. The adapter state is 0 when nothing is listed and 3 when
                // earlier items stay on screen.
                swipeRefresh.setRefreshing(false);
                if (adapter.isEmpty()) {
                    adapter.updateState(0);
                } else {
                    adapter.updateState(3);
                }
            }
        }, 0L, 0L);
    }

    final void showPreview(final List<FeedItem> items) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void run() {
                Logger.info("Main.Sticker.Online", "onDataLoadPreview: count=" + items.size());
                if (tagHeader != null) {
                    tagHeader.setVisibility(View.VISIBLE);
                }
                if (adapter == null) {
                    return;
                }
                // A preview is dropped once the adapter holds any items, so it never overwrites a
                // result that is already shown.
                if (!CollectionUtils.isEmpty(adapter.getItems())) {
                    return;
                }
                // Shows the preview with state 4 and a full redraw; a later showResult then
                // appends to these items or replaces them.
                adapter.updateState(4);
                adapter.release();
                adapter.addItems(items);
                adapter.notifyDataChanged();
            }
        }, 0L, 0L);
    }

    /**
     * Removes from the given list, in place, online sticker items whose id is reported or stored
     * under "OnlineStickersDownloaded", and items whose non-empty author id belongs to a reported
     * user. Items of other kinds stay.
     */
    final void filterDownloaded(List<FeedItem> items) {
        Set<String> reportedStickers = LocalStickerHelper.getReportStickerIds();
        List<String> downloads = new ArrayList<>(Arrays.asList(KeyValueStore.getDefault().getStringArray("OnlineStickersDownloaded")));
        // Matches are collected and removed after the loop, because removing inside the for-each
        // would throw ConcurrentModificationException.
        List<FeedItem> removedItems = new ArrayList<>();
        List<String> reportedUsers = UserHelper.getReportedUsers();
        for (FeedItem item : items) {
            if (item instanceof BaseStickerItem && item.getValue() instanceof OnlineSticker) {
                BaseStickerItem stickerItem = (BaseStickerItem) item;
                if (reportedStickers.contains(stickerItem.getId())) {
                    removedItems.add(item);
                    continue;
                }
                if (downloads.contains(stickerItem.getId())) {
                    removedItems.add(item);
                    continue;
                }
                if (!StringUtils.isEmpty(stickerItem.getAuthorId()) && reportedUsers.contains(stickerItem.getAuthorId())) {
                    removedItems.add(item);
                }
            }
        }
        items.removeAll(removedItems);
    }

    final void showLoading(String reason, boolean show) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void run() {
                // The spinner follows the show flag, and updateState(2, true) runs in either case.
                swipeRefresh.setRefreshing(show);
                adapter.updateState(2, true);
            }
        }, 0L, 0L);
    }

    final void showResult(String reason, boolean force, boolean next, final List<FeedItem> items) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                // The state is 1 when the API reports more pages and 4 when it does not.
                adapter.updateState(next ? 1 : 4);
                // A forced load that returns no items keeps the current list untouched and only
                // redraws it.
                if (force && items.isEmpty()) {
                    adapter.notifyDataChanged();
                    return;
                }
                if (tagHeader != null) {
                    tagHeader.setVisibility(View.VISIBLE);
                }
                final boolean showAds = "portal_search_recommend".equals(portal);
                if (showAds) {
                    // Ads are placed using the existing items as context, or no items on a forced
                    // load, because that load replaces the list. The last argument equals the
                    // grid's column count from setupViews.
                    FeedAdHelper.insertAds("search_online", force ? Collections.emptyList() : adapter.getItems(), items, 3);
                } else {
                    FeedAdHelper.insertAds("sticker_online", force ? Collections.emptyList() : adapter.getItems(), items, 2);
                }
                // Append path: when arrangeList may have reordered the whole list, a full redraw
                // is needed; otherwise only the appended items are announced. The condition
                // repeats arrangeList's own guard.
                if (!force) {
                    adapter.addItems(items);
                    if (!showAds) {
                        arrangeList(adapter.getItems());
                    }
                    if (!showAds && mode == 1 && UserCenter.getInstance().getMissingInfoType() != null) {
                        adapter.notifyDataChanged();
                    } else {
                        adapter.notifyAppended(items);
                    }
                } else {
                    // The forced path replaces the list: it releases the adapter, refills and
                    // rearranges it, then redraws everything.
                    adapter.release();
                    adapter.addItems(items);
                    if (!showAds) {
                        arrangeList(adapter.getItems());
                    }
                    adapter.notifyDataChanged();
                }
            }
        }, 0L, 0L);
    }

    private void registerEvents() {
        // Drops any earlier subscription first, so repeated calls do not stack handlers.
        unregisterEvents();
        disposables = new CompositeDisposable();
        EventBus.getDefault().ofType(EventMessage.class).subscribe(new EventObserver<EventMessage>() {
            @Override
            public void onSubscribe(Disposable d) {
                // Keeps the disposable so that unregisterEvents can cancel the subscription.
                disposables.add(d);
            }

            @Override
            public void onNext(EventMessage msg) {
                if(!visible){
                    return;
                }
                // Type 200 scrolls to the top and forces a refresh with the spinner, type 201 only
                // scrolls, and all other types are ignored.
                switch (msg.getType()) {
                    case 200:
                        scrollToTopAndRefresh();
                        break;
                    case 201:
                        recycler.smoothScrollToPosition(0);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void unregisterEvents() {
        if (disposables == null) {
            return;
        }
        // Disposes only once; the field is set to null either way, so registerEvents starts fresh.
        if (!disposables.isDisposed()) {
            disposables.clear();
            disposables.dispose();
        }
        disposables = null;
    }

    private void scrollToTopAndRefresh() {
        ThreadUtils.post(new UiTask() {
            @Override
            public void run() {
                recycler.smoothScrollToPosition(0);
                loadStickers("refresh", true, true);
            }
        }, 0L, 0L);
    }

    /**
     * Returns null when no tab is set, when the tab has no child tags, or when inflation throws.
     * Each child tag becomes a "#tag" item that opens the tag sticker screen.
     */
    private View createTagHeader() {
        if (tab == null) {
            return null;
        }
        try {
            // Inflated with recycler as the parent only for layout parameters (attach is false),
            // so recycler must already be set.
            View v = getLayoutInflater().inflate(R.layout.tag_header, recycler, false);
            List<String> childTags = tab.getChildTags();
            if (CollectionUtils.isEmpty(childTags)) {
                return null;
            }
            final FlowLayout tagListView = v.findViewById(R.id.tag_container);
            for (final String tag : childTags) {
                View view = getLayoutInflater().inflate(R.layout.tag_item, (ViewGroup) v, false);
                view.setOnClickListener((view1) -> {
                    StickerListFragment.this.onTagClicked(tag, view1);
                });
                TextView tagTv = view.findViewById(R.id.tag_tv);
                tagTv.setText("#" + tag);
                tagListView.addView(view);
            }
            return v;
        } catch (Exception e) {
            return null;
        }
    }

    private void showReportDialog(BaseStickerItem item) {
        ThreadUtils.post(new UiTask() {
            @Override
            public void run() {
                Analytics.logEvent("StickerList_Online_Report_Show");
                final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setTitle(getString(R.string.warning_tip));
                confirmDialog.setMessage(getString(R.string.report_pack_tip));
                // The dialog cannot be dismissed by back or an outside tap. Confirming reports the
                // id through LocalStickerHelper and removes the item from the adapter.
                confirmDialog.setCancelable(false);
                confirmDialog.setNegativeClickListener((v) -> {
                    confirmDialog.dismiss();
                    Analytics.logEvent("StickerList_Online_Report_Cancel");
                });
                confirmDialog.setPositiveClickListener((v) -> {
                    confirmDialog.dismiss();
                    LocalStickerHelper.reportSticker(item.getId());
                    adapter.removeItem(item);
                    Analytics.logEvent("StickerList_Online_Report_Submit");
                });
                confirmDialog.show();
            }
        }, 0L, 0L);
    }

    public boolean isAnimated() {
        return animated;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Unboxes the Boolean, so passing null throws NullPointerException.
     */
    public void setAnimated(Boolean animated) {
        this.animated = animated;
    }

    public void setSource(String source) {
        super.setSource(source);
        this.source = source;
    }

    /**
     * Read when the view is built (columns, spacing, ad style), on each result (ad slot and
     * arrangeList) and on each item click (analytics).
     */
    public void setPortal(String portal) {
        super.setPortal(portal);
        this.portal = portal;
    }

    /**
     * Part of the request key and of arrangeList's guard, so a change takes effect from the next
     * load.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTab(TabTag tab) {
        this.tab = tab;
    }

    @Override
    public void setSelected(boolean isSelected) {
        this.visible = isSelected;
    }
}
