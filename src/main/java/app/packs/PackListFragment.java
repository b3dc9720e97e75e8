/*
 * Fragment showing pages of online sticker packs in a pull-to-refresh list. Loads start from
 * lifecycle, pull, reload-button, footer and event-bus triggers through loadPacks, which posts a
 * PackLoadTask. That task's callback tasks call back into filterPacks and then showPreview,
 * showLoadError or showLoadedPacks. These update the adapter, footer state and analytics on the UI
 * thread. Row actions from the adapter open, report, like or share a pack. pageIndex and
 * includeCache are read by each load, and portal is copied into the adapter when the views are
 * built, so all three need setting before then.
 */
package app.packs;

import app.deeplink.ContentOpener;
import app.helpers.ShareHelper;
import app.helpers.UserHelper;
import app.helpers.WhatsAppHelper;
import app.api.OnlinePackApi;
import app.analytics.EventReporter;
import app.share6.DynamicLinkUtils;
import app.sticker3.UgcPackHelper;
import app.sticker.DebugUtils;
import text.StringUtils;
import app.sticker.ViewUtils;
import app.sticker.list.OnlineStickerPackItem;
import app.sticker.list.StickerItemBase;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import com.calrolin.common.utils.DpUtils;
import app.sticker.ThreadUtils;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.widgets.DividerDecoration;

import db.AppContext;

import storage.KeyValueStore;

import feed.ads.FeedAdHelper;
import feed.adapter.PackBaseAdapter;
import feed.base.FeedItem;

import app.task.BackgroundTask;
import tasks.UiTask;

import store.StoreHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import admanager.AdManager;

import analytics.Analytics;
import app.analytics.EventParams;

import placement.AdPlacementUtils;

import dialogs.ConfirmDialog;
import dialogs.ToastHelper;

import logging.Logger;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The fragment for online sticker packs list
 */
public class PackListFragment extends StickerItemBase {

    static final Integer[] categoryIds = new Integer[]{2, 107, 4, 8, 7, 109, 108, 9, 6, 1, 0, 3, 110};

    TextView reloadButton;
    PackListAdapter adapter;
    /**
     * pageIndex is sent to the pack API as the tab and is part of the request key. It names the
     * analytics events, such as Packs_Online_S2_Succ for page 2, and page 2 alone gets the compose
     * item.
     */
    int pageIndex = 0;
    /**
     * Passed to the pack API on every request; setIncludeCache and setAnimated both write it.
     */
    boolean includeCache = false;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private AVLoadingIndicatorView loadingIndicator;
    private String source;
    private String portal;
    private CompositeDisposable pendingDisposable;
    /**
     * Written only by setSelected; while it is false, event-bus messages are ignored.
     */
    private boolean visible = false;

    private final PackBaseAdapter.PackAdCallback<OnlineStickerPackItem> packClickListener = new PackBaseAdapter.PackAdCallback<OnlineStickerPackItem>() {

        @Override
        public void onAdLoaded(OnlineStickerPackItem adItem) {
            // Do nothing.
        }

        @Override
        public void onAdError(int action, OnlineStickerPackItem adItem) {
            // Row actions arrive through onAdError. Code 3 opens the report dialog, and codes 4
            // and 2 go straight to applyPackAction. Any other code counts as a download click and
            // opens the pack.
            if (action == 3) {
                showReportDialog(adItem);
            } else if (action == 4 || action == 2) {
                applyPackAction(action, adItem);
            } else {
                trackItemClick(adItem.getValue(), "download");
            }
        }

        @Override
        public void onAdDismissed(OnlineStickerPackItem adItem) {
            // A plain row tap opens the pack and is logged with click set to item.
            trackItemClick(adItem.getValue(), "item");
        }

        // Opens the pack first, then logs under the search event for the search recommend portal,
        // or under the online event with portal and author otherwise.
        private void trackItemClick(OnlineStickerPack pack, String click) {
            ContentOpener.openPackItem(getActivity(), pack, getPortalName());
            if ("portal_search_recommend".equals(portal)) {
                Analytics.logEvent("Search_PackList_Item_Click", EventReporter.newBuilder().put("click", click).build());
            } else {
                Analytics.logEvent("Packs_Online_Item_Click", EventReporter.newBuilder().put("click", click).put("portal", getPortalName()).put("author", pack.getAuthorTypeName()).build());
            }
        }
    };

    private void initViews(View view) {
        loadingIndicator = view.findViewById(R.id.avi);
        refreshLayout = view.findViewById(R.id.swipeContainer);
        recyclerView = view.findViewById(R.id.sticker_pack_list);

        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        ViewUtils.setRefreshColors(refreshLayout);

        this.adapter = new PackListAdapter(getLayoutInflater(), packClickListener);
        adapter.setPortal(portal);
        adapter.setRecommend(DebugUtils.isDebugModeOn());
        adapter.setFooterActionListener(new FeedViewHolder.FooterActionListener() {
            @Override
            public void onMoreClick() {
                // force is true here, and PackLoadTask receives it as its refresh flag. The
                // request therefore always goes to the API rather than reusing the rows already
                // shown.
                loadPacks("OnMoreClick", false, true);
            }

            @Override
            public void onFooterAction(int action) {
                switch (action) {
                    case 1:
                        StoreHelper.openStore(getActivity(), StoreHelper.getStoreUrl(), true);
                        Analytics.trackEvent("Footer_GP_Click", EventParams.of("portal", "PackListOnline"));
                        break;
                    case 3:
                        Analytics.trackEvent("Footer_GP_Show", EventParams.of("portal", "PackListOnline"));
                        break;
                    case 2:
                        loadPacks("onMoreShow", false, true);
                        break;
                    default:
                        break;
                }
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The search recommend portal shows rows without dividers; other portals get a light grey
        // divider built with two 15 dp measures.
        if (!"portal_search_recommend".equals(portal)) {
            DividerDecoration dividerDecoration = new DividerDecoration(new ColorDrawable(Color.parseColor("#FFE2E2E2")),
                    DpUtils.dpToPx(15.0F), DpUtils.dpToPx(15.0F));
            recyclerView.addItemDecoration(dividerDecoration);
        }

        reloadButton = view.findViewById(R.id.reload_btn);
        reloadButton.setOnClickListener(this::onReloadClick);
        // The reload button starts hidden and appears only when a load fails while rows are
        // listed.
        reloadButton.setVisibility(View.GONE);

        // The list stays invisible until a preview, a loaded page, or an error on an empty list
        // shows it.
        refreshLayout.setVisibility(View.INVISIBLE);
    }

    private void applyPackAction(final int action, final OnlineStickerPackItem adItem) {
        OnlineStickerPack itemPack = adItem.getValue();
        // Only codes 2, 3 and 4 have branches here. Code 3 arrives only after the report dialog is
        // confirmed.
        switch (action) {
            case 3: {
                OnlinePackApi.operatePack(itemPack.getIdentifier(), OnlinePackApi.PackOperation.fromCode(action));
                adapter.removeItem(adItem);
                break;
            }
            case 2: {
                Analytics.logEvent("Packs_Online_Like_Click");
                // Likes toggle locally. A pack already liked has its count lowered by one without
                // a server call; otherwise the like is sent and the count rises, so 10 becomes 11.
                boolean isLiked = UgcPackHelper.isPackInType(itemPack.getIdentifier(), action);
                if (!isLiked) {
                    OnlinePackApi.operatePack(itemPack.getIdentifier(), OnlinePackApi.PackOperation.fromCode(action));
                }
                long lCount = itemPack.getlCount();
                lCount = isLiked ? lCount - 1 : lCount + 1;
                itemPack.setlCount(lCount);
                adapter.refreshItem(adItem);
                break;
            }
            // The share count rises by one, and the link work runs in the background through
            // sharePack.
            case 4: {
                Analytics.logEvent("Packs_Online_Share_Click");
                adapter.refreshItem(adItem);
                long sCount = itemPack.getsCount();
                itemPack.setsCount(sCount + 1);
                sharePack(itemPack);
                ShareHelper.recordShareForPack(itemPack.getIdentifier());
                break;
            }
        }
        // This runs after the branch for every code, so isPackInType in the like branch sees the
        // state from before this click.
        UgcPackHelper.markPackUsage(itemPack.getIdentifier(), action);
    }

    private void subscribeEvents() {
        // Disposing first keeps a single subscription if this is called again. The observer's
        // Disposable is added on subscribe, so disposeEvents in onDestroy ends it.
        disposeEvents();
        pendingDisposable = new CompositeDisposable();
        EventBus.getDefault().observe(EventMessage.class)
                .subscribe(new EventObserver<EventMessage>() {
                    @Override
                    public void onEvent(EventMessage event) {
                        // Code 100 scrolls up and forces a reload; code 101 only scrolls up; other
                        // codes do nothing.
                        if (!visible) {
                            return;
                        }
                        int code = event.getCode();
                        switch (code) {
                            case 100:
                                scrollToTopAndRefresh();
                                break;

                            case 101:
                                recyclerView.smoothScrollToPosition(0);
                                break;
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        pendingDisposable.add(d);
                    }
                });
    }

    private void disposeEvents() {
        if (pendingDisposable == null) {
            return;
        }
        // The field is set to null afterwards, so a later subscribeEvents builds a fresh container
        // instead of adding to a disposed one.
        if (!pendingDisposable.isDisposed()) {
            pendingDisposable.clear();
            pendingDisposable.dispose();
        }
        pendingDisposable = null;
    }

    /**
     * Removes pack items in place from the given list, which PackLoadTask passes as the adapter's
     * own list. An item is removed if it was reported, is installed, or has a reported author.
     * Removals are collected first and applied in one removeAll, so the loop never changes the
     * list it walks. Items of other types are kept untouched.
     */
    final void filterPacks(List<FeedItem> items) {
        List<String> reportedPacks = Arrays.asList(KeyValueStore.getInstance().getStringArray("report_pack_ids"));
        List<FeedItem> removePacks = new ArrayList<>();
        List<String> localPacks = UgcPackHelper.getInstalledPacks();
        List<String> reportedUsers = UserHelper.getReportedUsers();
        for (FeedItem feedItem : items) {
            if (feedItem instanceof OnlineStickerPackItem && (feedItem.getValue() instanceof OnlineStickerPack)) {
                OnlineStickerPack item = (OnlineStickerPack) feedItem.getValue();
                String identifier = item.getIdentifier();
                // Items with this fixed identifier are kept without any of the checks below.
                if (StringUtils.isEqual(identifier, "ads_09a6440c-4023-476f-86fc-144826eb5cff")) {
                    continue;
                }
                if (reportedPacks.contains(identifier)) {
                    removePacks.add(feedItem);
                    continue;
                } else if (localPacks.contains(identifier)) {
                    removePacks.add(feedItem);
                    continue;
                }
                // A pack without an author id is kept, since the reported-user check needs one.
                if (item.getAuthorInfo() == null || StringUtils.isEmpty(item.getAuthorInfo().getId())) {
                    continue;
                }
                if (reportedUsers.contains(item.getAuthorInfo().getId())) {
                    removePacks.add(feedItem);
                }
            }
        }
        items.removeAll(removePacks);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        subscribeEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The footer listener is cleared because the anonymous listener holds a reference to this
        // fragment.
        disposeEvents();
        if (adapter != null) {
            adapter.clear();
            adapter.release();
            adapter.setFooterActionListener(null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ad loading stops on pause and restarts in onResume, so it runs only while the fragment
        // is resumed.
        adapter.stopAdLoading();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This load is not forced, so when the adapter already has rows, PackLoadTask only
        // re-filters them, dropping for example a pack installed meanwhile, and makes no request.
        loadPacks("FirstIn", true, false);
        adapter.startAdLoading();
        AdManager.getInstance().preload(AdPlacementUtils.getPlacement("pdb1"));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_online_pack_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void onPullRefresh() {
        loadPacks("onPull", true, true);
    }

    private void onReloadClick(View view) {
        loadPacks("Reload", true, true);
    }

    /**
     * Load packs
     *
     * @param showLoading should enable loading
     */
    private void loadPacks(String action, boolean showLoading, boolean force) {
        // force becomes PackLoadTask's refresh flag. The task is posted through ThreadUtils.postUi
        // rather than run inline.
        ThreadUtils.postUi(new PackLoadTask(this, force, showLoading, action), 0L, 0L);
    }

    final void showLoadError(final String action, final String error) {
        ThreadUtils.postUi(new UiTask() {
            @Override
            public void execute() {
                loadingIndicator.hide();
                // The event name embeds the page index; for example, page 2 logs
                // Packs_Online_S2_Failed.
                Analytics.logEvent("Packs_Online_S" + pageIndex + "_Failed", EventReporter.newBuilder()
                        .put("action", action).put("error", error).build());
                // With items already listed, the reload button is shown and the footer gets state
                // 0. On an empty list the list is shown and the footer gets state 3 instead.
                if (adapter.hasItems()) {
                    reloadButton.setVisibility(View.VISIBLE);
                    adapter.setFooterState(0);
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    reloadButton.setVisibility(View.INVISIBLE);
                    adapter.setFooterState(3);
                }
                refreshLayout.setRefreshing(false);
            }
        }, 0L, 0L);
    }

    final void showPreview(final List<FeedItem> items) {
        ThreadUtils.postUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("Main.Pack.Online", "onDataLoadPreview: count=" + items.size());
                loadingIndicator.hide();
                Analytics.logEvent("Packs_Online_S" + pageIndex + "_Succ", EventReporter.newBuilder().put("action", "preview").build());

                refreshLayout.setVisibility(View.VISIBLE);
                // A preview replaces all rows and gets footer state 4, the same state a page
                // without more gets. The refresh spinner is left as it is.
                adapter.setFooterState(4);
                adapter.clear();
                adapter.addItems(items);
                adapter.notifyDataSetChanged();
            }
        }, 0L, 0L);
    }

    /**
     * The footer state is 1 when more pages exist and 4 otherwise, and the spinner is stopped
     * either way.
     */
    final void showLoadedPacks(final String action, final boolean refresh, final boolean hasMore, final List<FeedItem> items) {
        ThreadUtils.postUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("Main.Pack.Online", "onDataLoadSucc: count=" + items.size() + "; hadMore=" + hasMore);
                loadingIndicator.hide();
                Analytics.logEvent("Packs_Online_S" + pageIndex + "_Succ", EventReporter.newBuilder()
                        .put("action", action).build());
                refreshLayout.setVisibility(View.VISIBLE);
                adapter.setFooterState(hasMore
                        ? 1
                        : 4);
                refreshLayout.setRefreshing(false);
                // A refresh that returns nothing keeps the old rows; they are redrawn, not
                // cleared.
                if (refresh && items.isEmpty()) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                // Ads are placed into the new items. On a refresh they get an empty list as the
                // existing rows, and on an append they get the adapter's current rows.
                if ("portal_search_recommend".equals(portal)) {
                    FeedAdHelper.insertAds("search_online", refresh ? Collections.emptyList(): adapter.getItems(), items, 1);
                } else {
                    FeedAdHelper.insertAds("pack_online", refresh ? Collections.emptyList(): adapter.getItems(), items, 1);
                }
                if (!refresh) {
                    adapter.addItems(items);
                    adapter.appendItems(items);
                } else {
                    adapter.clear();
                    adapter.addItems(items);
                    adapter.notifyDataSetChanged();
                }
            }
        }, 0L, 0L);
    }

    final void setLoading(final boolean loading) {
        ThreadUtils.postUi(new UiTask() {
            @Override
            public void execute() {
                refreshLayout.setRefreshing(loading);
                // Footer state 2 is set for every load that reaches the API, whether or not the
                // spinner is shown.
                adapter.setFooterState(2);
            }
        }, 0L, 0L);
    }

    /**
     * Scroll to the very top of the list. Then reload packs
     */
    private void scrollToTopAndRefresh() {
        ThreadUtils.postUi(new UiTask() {
            @Override
            public void execute() {
                recyclerView.smoothScrollToPosition(0);
                // A forced load with the spinner, so the list is requested again even when rows
                // exist.
                loadPacks("refresh", true, true);
            }
        }, 0L, 0L);
    }

    /**
     * Runs on a background thread. A share link already stored on the pack is shared at once.
     * Otherwise a dynamic link is generated and stored on the pack only when generation reports
     * success, so later shares reuse it. When generation fails, the pack's existing link value is
     * shared anyway.
     */
    private void sharePack(OnlineStickerPack pack) {
        ThreadUtils.postBackground(new BackgroundTask() {
            @Override
            public void run() {
                showLoadingDialog(500L, AppContext.get().getResources().getString(R.string.making_link));

                if (!TextUtils.isEmpty(pack.getShareLink())) {
                    WhatsAppHelper.shareWhatsAppLinkWithTracking(AppContext.get(), pack.getShareLink(), new Pair<>("pack", pack.getShortId()));
                    dismissLoadingDialog();
                    return;
                }

                String identifier = pack.getIdentifier();
                Pair<Boolean, String> packUrl = DynamicLinkUtils.generateShareLink(DynamicLinkUtils.LinkType.PACK, identifier, pack.getShortId());
                // packUrl.first is the success flag and packUrl.second the generated link.
                if (packUrl.first) {
                    pack.setShareLink(packUrl.second);
                }
                WhatsAppHelper.shareWhatsAppLinkWithTracking(AppContext.get(), pack.getShareLink(), new Pair<>("pack", pack.getShortId()));
                dismissLoadingDialog();
            }
        }, 0L);
    }

    private void dismissLoadingDialog() {
        ThreadUtils.postUi(new UiTask() {
            @Override
            public void execute() {
                ToastHelper.dismissDelayed(getActivity(),500L);
            }
        }, 0L, 0L);

    }
    private void showLoadingDialog(long delay, String message) {
        ThreadUtils.postUi(new UiTask() {
            @Override
            public void execute() {
                // The toast lasts up to 5000 ms. Cancelling it logs a share cancel and asks for a
                // delayed dismiss.
                ToastHelper.showToast(getActivity(), message, false, 5000L, () -> onCancel());
            }

            private void onCancel() {
                try {
                    Analytics.logEvent("Packs_Share_Cancel");
                    dismissLoadingDialog();
                } catch (Exception e) {
                }
            }
        }, 0L, 0L);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * setIncludeCache and setAnimated write the same flag, so whichever runs last decides the next
     * request.
     */
    public void setIncludeCache(boolean includeCache) {
        this.includeCache = includeCache;
    }

    public void setSource(String source) {
        super.setSource(source);
        this.source = source;
    }

    public void setPortal(String portal) {
        // The adapter gets the portal only in initViews, so a portal set after the views exist
        // does not reach the rows.
        super.setPortal(portal);
        this.portal = portal;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * The list type is the tab sent to the pack API, the same value as the page index.
     */
    @Override
    public void setListType(int listType) {
        super.setListType(listType);
        this.pageIndex = listType;
    }

    /**
     * Animated tabs ask the pack API for animated packs (its loadAnim flag).
     */
    public void setAnimated(boolean animated) {
        this.includeCache = animated;
    }

    /**
     * The dialog cannot be cancelled by tapping outside it. Only the positive button sends the
     * report, as action 3, and removes the row; the negative button only logs.
     */
    public void showReportDialog(OnlineStickerPackItem adItem) {
        ThreadUtils.postUi(new UiTask() {
            @Override
            public void execute() {
                Analytics.logEvent("Packs_Online_Report_Show");
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitle(getString(R.string.warning_tip));
                dialog.setMessage(getString(R.string.report_pack_tip));
                dialog.setCancelable(false);
                dialog.setNegativeButton(view -> cancelReport(dialog, view));
                dialog.setPositiveButton((view -> submitReport(dialog, adItem, view)));
                dialog.show();
            }

            private void submitReport(ConfirmDialog dialog, OnlineStickerPackItem adItem, View view) {
                dialog.dismiss();
                applyPackAction(3, adItem);
                Analytics.logEvent("Packs_Online_Report_Submit");
            }

            private static void cancelReport(ConfirmDialog dialog, View view) {
                dialog.dismiss();
                Analytics.logEvent("Packs_Online_Report_Cancel");
            }
        }, 0L, 0L);
    }

    @Override
    public void setSelected(boolean selected) {
        // Only event-bus handling checks this flag; loads and ad loading follow onResume and
        // onPause instead.
        this.visible = selected;
    }
}
