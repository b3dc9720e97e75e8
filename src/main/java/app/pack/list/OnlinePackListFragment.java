/*
 * Shows a pull-to-refresh list of online sticker packs, with an optional header banner of animated
 * stickers. Loads run as LoadTask, whose PackLoadCallback posts preview, success or failure tasks;
 * these convert and filter the packs and call back into showPreview, showPacks or showLoadError
 * here, each of which posts its UI work through ThreadUtils. The adapter is built in onViewCreated
 * and must exist before onResume starts the first load. An event bus subscription made in onCreate
 * lets other screens ask for a scroll to top or a refresh, and it is disposed in onDestroy.
 */
package app.pack.list;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.StickerFeedAdapter;
import app.adapters.StickerWrapperAdapter;
import app.analytics.EventReporter;
import app.api.OnlinePackApi;
import app.api.OnlineStickerApi;
import app.config.ConfigLoader;
import app.deeplink.ContentOpener;
import app.helpers.UserHelper;
import app.helpers.WhatsAppHelper;
import app.share6.DynamicLinkUtils;
import app.sticker.DebugUtils;
import text.StringUtils;
import app.sticker.ViewUtils;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.OnlineStickerPackItem;
import app.sticker.list.OnlineStickerVariantItem;
import app.sticker.list.TitleItem;
import app.sticker3.UgcPackHelper;
import app.tab.TabHolderBase;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import kotlin.Unit;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import app.sticker.ThreadUtils;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.PlConfig;
import com.bratelio.sticker.utils.extensions.FragmentExtensionKt;

import db.AppContext;

import storage.KeyValueStore;

import feed.adapter.PackBaseAdapter;
import feed.ads.FeedAdHelper;
import feed.base.FeedItem;

import app.task.BackgroundTask;
import tasks.UiTask;

import store.StoreHelper;

import listeners.PackPageListener;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import callback.LoadCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.xml.sax.XMLReader;

import admanager.AdManager;

import analytics.Analytics;
import app.analytics.EventParams;

import placement.AdPlacementUtils;

import dialogs.ConfirmDialog;
import dialogs.ToastHelper;

import sticker.base.StickerAssets;

import recycler.RecyclerHelper;

import logging.Logger;

import com.facebook.drawee.backends.pipeline.Fresco;

/**
 * Subclasses can hide the banner, supply a portal tag and decorate the adapter through the three
 * protected hooks, which here show the banner, return null and do nothing.
 */
public class OnlinePackListFragment extends TabHolderBase {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView packList;
    /**
     * Package-visible so LoadTask can check and re-filter its items; it is created in initViews,
     * so it is null until the view exists.
     */
    StickerWrapperAdapter adapter;
    /**
     * Stays null unless setupBanner runs, and showAnimPacks checks for that before filling it.
     */
    private StickerFeedAdapter bannerAdapter;
    private AVLoadingIndicatorView loadingView;
    /**
     * Holds the event bus subscription; it is replaced on each registerEvents call and set to null
     * once disposed.
     */
    private CompositeDisposable disposables;
    /**
     * Sent to the pack API and built into analytics names, so the default 3 logs events such as
     * Packs_Online_S3_Succ.
     */
    int sceneType = 3;
    /**
     * Passed unchanged to the pack API by LoadTask.
     */
    boolean autoLoad = false;
    /**
     * Ad style that replaces the config style when above zero; the value -1 keeps the config
     * value.
     */
    private int uiStyleOverride = -1;
    /**
     * Set by setSelected; while it is false, every event code except 400 is ignored.
     */
    private boolean isVisibleToUser = false;
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_style_pack_list, container, false);
    }

    public void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    public void setSceneType(int sceneType) {
        this.sceneType = sceneType;
    }

    /**
     * Returning true makes addBannerHeader skip the whole header, so setupBanner never runs and
     * bannerAdapter stays null.
     */
    protected boolean isBannerHidden() {
        return false;
    }

    /**
     * Forwarded by LoadTask to the pack API.
     */
    protected String getPortalTag() {
        return null;
    }


    /**
     * Removes, in place, each pack item whose identifier is in the stored report list or among
     * installed packs, or whose author id is among reported users. Items that are not online pack
     * items, such as ads or titles, stay. Matches are collected first and removed after the loop,
     * because removing inside the for-each would throw ConcurrentModificationException.
     */
    final void filterBlockedPacks(final List<FeedItem> packs) {
        String[] reportList = KeyValueStore.getInstance().getStringArray("report_pack_ids");
        List<FeedItem> remove = new ArrayList<>();
        List<String> installed = UgcPackHelper.getInstalledPacks();
        List<String> blockedUsers = UserHelper.getReportedUsers();
        for (FeedItem pack : packs) {
            if (pack instanceof OnlineStickerPackItem && pack.getValue() instanceof OnlineStickerPack) {
                OnlineStickerPack sticker = ((OnlineStickerPack) pack.getValue());
                String id = sticker.getIdentifier();
                // One fixed identifier is always kept, whatever the lists hold.
                if (StringUtils.isEqual(id, "ads_09a6440c-4023-476f-86fc-144826eb5cff")) {
                    continue;
                }
                if (Arrays.asList(reportList).contains(id) || installed.contains(id)) {
                    remove.add(pack);
                } else {
                    // The author check needs an author with a non-empty id; packs without one are
                    // kept.
                    if (sticker.getAuthorInfo() != null) {
                        if (!StringUtils.isEmpty(sticker.getAuthorInfo().getId())) {
                            if (blockedUsers.contains(sticker.getAuthorInfo().getId())) {
                                remove.add(pack);
                            }
                        }
                    }
                }
            }
        }
        packs.removeAll(remove);
    }

    private void setupBanner(View view) {
        // Without the style UI the header stays as inflated: the animation area is not shown and
        // bannerAdapter stays null.
        if (!StickerAssets.Style.hasStyleUI()) return;
        View animWrapper = view.findViewById(R.id.anim_banner);
        view.findViewById(R.id.anim_container).setVisibility(View.VISIBLE);
        animWrapper.setVisibility(View.VISIBLE);
        TextView banner = view.findViewById(R.id.banner_tv);
        // Every image in the banner text is drawn as the same arrow drawable, whatever its source,
        // and the tag handler leaves unknown tags alone.
        banner.setText(Html.fromHtml(banner.getText().toString(), this::loadBannerDrawable, OnlinePackListFragment::handleHtmlTag));

        SimpleDraweeView drawee = view.findViewById(R.id.banner_image);
        // Plays the bundled animated banner from the app assets and starts it automatically.
        DraweeController controller = Fresco.newDraweeControllerBuilder().setAutoPlayAnimations(true).setUri("asset:///anim_banner.webp").build();
        drawee.setController(controller);

        RecyclerView list = view.findViewById(R.id.anim_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        // Tapping a sticker in the horizontal strip opens it by id.
        bannerAdapter = new StickerFeedAdapter(getLayoutInflater(), new StickerFeedAdapter.ItemListener() {
            @Override
            public void onItemClick(@NonNull View view, BaseStickerItem position) {
                Analytics.logEvent("Main_Anim_Pack_Header_Item_Click");
                ContentOpener.openSticker(view.getContext(), position.getId(), false, "online");
            }

            @Override
            public void onItemAction(View view, BaseStickerItem position) {

            }
        });
        list.setAdapter(bannerAdapter);

        // The more button and the whole animation area both switch the parent to the animate tab.
        view.findViewById(R.id.more_btn).setOnClickListener(this::onBannerClick);
        animWrapper.setOnClickListener(this::onBannerClick);
    }

    private Drawable loadBannerDrawable(String source) {
        Drawable drawable = ContextCompat.getDrawable(requireContext(), R.drawable.banner_arrow_right);
        // An Html image span draws its drawable within the drawable's bounds, so the bounds are
        // set to the intrinsic size; without them the arrow would not show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    private void onBannerClick(View view) {
        Analytics.logEvent("Main_Anim_Pack_Header_Banner_Click");
        // Only a parent that implements PackPageListener can switch tabs; with any other parent
        // the click only logs the event.
        Fragment fragment = getParentFragment();
        if (fragment instanceof PackPageListener) {
            ((PackPageListener) fragment).selectTab("animate");
        }
    }

    /**
     * Fills the banner strip, and does so only when the style UI is on. Preview and final results
     * are both mapped to variant items and replace the strip's content, while errors leave the
     * strip unchanged.
     */
    final void loadAnimPacks(String action, boolean showLoading, boolean force) {
        if (!StickerAssets.Style.hasStyleUI()) {
            return;
        }
        OnlineStickerApi.loadTabStickers(String.valueOf(hashCode()), action, 1, null, null, 1, true, showLoading, force, new LoadCallback<OnlineSticker>() {
            @Override
            public void onPreview(List<OnlineSticker> list) {
                List<BaseStickerItem> items = new ArrayList<>();
                for (OnlineSticker sticker : list) {
                    items.add(new OnlineStickerVariantItem(sticker));
                }
                showAnimPacks(items);
            }

            @Override
            public void onSuccess(boolean showLoading, boolean hasMore, List<OnlineSticker> list) {
                List<BaseStickerItem> items = new ArrayList<>();
                for (OnlineSticker sticker : list) {
                    items.add(new OnlineStickerVariantItem(sticker));
                }
                showAnimPacks(items);
            }

            @Override
            public void onError(List<OnlineSticker> list, String reason) {
            }
        });
    }


    /**
     * Receives item actions from the adapter. onAdError dispatches on an action code: 3 opens the
     * report dialog, 2 and 4 go to handlePackAction, and any other code opens the pack.
     * onAdDismissed also opens the pack.
     */
    private final PackBaseAdapter.PackAdCallback<OnlineStickerPackItem> itemListener = new PackBaseAdapter.PackAdCallback<OnlineStickerPackItem>() {

        @Override
        public void onAdLoaded(OnlineStickerPackItem item) {

        }

        @Override
        public void onAdError(int action, OnlineStickerPackItem item) {
            if (action == 3) {
                reportPack(item);
            } else if (action == 2 || action == 4) {
                handlePackAction(action, item);
            } else {
                openPack(item.getValue(), "download");
            }
        }

        @Override
        public void onAdDismissed(OnlineStickerPackItem content) {
            openPack(content.getValue(), "item");
        }

        // Opens the pack and logs the click with the pack's author type.
        private void openPack(OnlineStickerPack sticker, String reason) {
            ContentOpener.openPackItem(getActivity(), sticker, "online_list");
            Analytics.logEventWithMap("Packs_Online_Item_Click", EventReporter.newBuilder().put("portal", "for_you").put("author", sticker.getAuthorTypeName()).build());
        }
    };


    /**
     * Applies a like, report or share to one pack, updates the list, then records the action with
     * UgcPackHelper. For code 2, a pack already marked with that code counts as an undo: a count
     * of 10 becomes 9 and no request is sent. Otherwise the request is sent and the count becomes
     * 11.
     */
    private void handlePackAction(int action, OnlineStickerPackItem stickerPackItem) {
        final OnlineStickerPack pack = stickerPackItem.getValue();
        if (action == 2) {
            Analytics.logEvent("Packs_Online_Like_Click");
            boolean isUnLike = UgcPackHelper.isPackInType(pack.getIdentifier(), action);
            if (!isUnLike) {
                OnlinePackApi.operatePack(pack.getIdentifier(), OnlinePackApi.PackOperation.fromCode(action));
            }
            long count = pack.getlCount();
            count = isUnLike ? count - 1 : count + 1;
            pack.setlCount(count);
            adapter.updateItem(stickerPackItem);
        } else if (action == 3) {
            // The report is sent before the item leaves the list.
            OnlinePackApi.operatePack(pack.getIdentifier(), OnlinePackApi.PackOperation.fromCode(action));
            adapter.removeItem(stickerPackItem);
        } else if (action == 4) {
            Analytics.logEvent("Packs_Online_Share_Click");
            adapter.updateItem(stickerPackItem);
            // sharePack only schedules background work, so the operation request below goes out
            // without waiting for the share to finish.
            pack.setsCount(pack.getsCount() + 1);
            sharePack(pack);
            OnlinePackApi.operatePack(pack.getIdentifier(), OnlinePackApi.PackOperation.fromCode(action));
        }
        // Runs for every code, including 3 from the report dialog.
        UgcPackHelper.markPackUsage(pack.getIdentifier(), action);
    }

    private void addBannerHeader() {
        if (isBannerHidden()) {
            return;
        }
        View headerView;
        headerView = LayoutInflater.from(requireContext()).inflate(R.layout.header_style_pack, null);

        setupBanner(headerView);

        // The banner header sits above the packs as the adapter's header view.
        adapter.setHeaderView(headerView);
    }

    /**
     * Builds the list views and the adapter. It runs from onViewCreated, so onResume and later
     * loads find adapter and packList already set.
     */
    private void initViews(View view) {
        loadingView = view.findViewById(R.id.avi);
        refreshLayout = view.findViewById(R.id.swipeContainer);
        packList = view.findViewById(R.id.sticker_pack_list);
        refreshLayout.setOnRefreshListener(this::onPullRefresh);
        ViewUtils.setRefreshColors(refreshLayout);

        adapter = new StickerWrapperAdapter(getLayoutInflater(), itemListener);

        // The config style is applied first, and a positive override then replaces it.
        PlConfig plConfig = ConfigLoader.getInstance().getPlUiConfig();
        if (plConfig != null) {
            adapter.setAdStyle(plConfig.getUiStyle());
        }
        final int uiStyle = uiStyleOverride;
        if (uiStyle > 0) {
            adapter.setAdStyle(uiStyle);
        }
        decorateAdapter(adapter);
        // Debug mode turns on the adapter's limit.
        adapter.setLimitEnabled(DebugUtils.isDebugModeOn());
        adapter.setFooterActionListener(new FeedViewHolder.FooterActionListener() {
            @Override
            public void onFooterAction(int action) {
                // Footer code 2 loads the next page without a refresh and with force, code 1 opens
                // the store page and logs a click, and code 3 only logs that the footer was shown.
                switch (action) {
                    case 2:
                        loadPacks("onMoreShow", false, true);
                        break;
                    case 1:
                        StoreHelper.openGooglePlay(getActivity(), StoreHelper.getGpUrl(), true);
                        Analytics.logEventWithParams("Footer_GP_Click", EventParams.of("portal", "PackListOnline"));
                        break;
                    case 3:
                        Analytics.logEventWithParams("Footer_GP_Show", EventParams.of("portal", "PackListOnline"));
                        break;
                }
            }

            @Override
            public void onMoreClick() {
                loadPacks("OnMoreClick", false, true);
            }
        });
        packList.setAdapter(adapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        packList.setLayoutManager(layoutManager);

        // The list stays invisible until a preview or a result makes it visible, or an error
        // arrives while the list is empty.
        refreshLayout.setVisibility(View.INVISIBLE);
        packList.setPadding(0, 0, 0, 0);
        addBannerHeader();
    }

    /**
     * Subclass hook, run after the ad style is set and before the footer listener and the list are
     * attached.
     */
    protected void decorateAdapter(StickerWrapperAdapter adapter) {
    }

    /**
     * Shows or hides the pull spinner, and sets footer state 2 in both cases.
     */
    final void setRefreshingState(final boolean loading) {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(loading);
                adapter.setFooterState(2);
            }
        }, 0, 0);
    }

    private static void handleHtmlTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
    }

    /**
     * A pull sets refreshing and force, so LoadTask always calls the API instead of only
     * re-filtering.
     */
    private void onPullRefresh() {
        loadPacks("onPull", true, true);
    }

    /**
     * Each request becomes a new LoadTask queued through ThreadUtils, so it runs later rather than
     * inside the caller.
     */
    private void loadPacks(final String action, final boolean refreshing, final boolean forceLoad) {
        ThreadUtils.postDelayed(new LoadTask(this, forceLoad, action, refreshing), 0, 0);
    }

    final void showLoadError(final String action, final String error) {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                loadingView.hide();
                // With the default scene type 3, this logs Packs_Online_S3_Failed with the action
                // and the error.
                Analytics.logEventWithMap("Packs_Online_S" + sceneType + "_Failed", EventReporter.newBuilder().put("action", action).put("error", error).build());
                // With items present, footer state 0 is used. An empty list is shown with state 3.
                if (adapter.hasItems()) {
                    adapter.setFooterState(0);
                } else {
                    // Only an empty list makes the hidden list visible here, so that the
                    // empty-state footer can be seen.
                    refreshLayout.setVisibility(View.VISIBLE);
                    adapter.setFooterState(3);
                }
                refreshLayout.setRefreshing(false);
            }

        }, 0, 0);
    }

    /**
     * Replaces the whole list with a preview batch and sets footer state 4, as showPacks does when
     * no more pages exist.
     */
    final void showPreview(final List<FeedItem> res) {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                Logger.debug("Main.Pack.Online", "onDataLoadPreview: count=" + res.size());
                loadingView.hide();
                Analytics.logEventWithMap("Packs_Online_S" + sceneType + "_Succ", EventReporter.newBuilder().put("action", "preview").build());
                refreshLayout.setVisibility(View.VISIBLE);
                adapter.setFooterState(4);
                adapter.release();
                adapter.addItems(res);
                adapter.notifyDataSetChanged();
            }
        }, 0, 0);
    }

    /**
     * Shows a page of packs: a refresh replaces the list and any other result is appended. Footer
     * state is 1 when more pages exist and 4 otherwise.
     */
    final void showPacks(final String action, final boolean isRefresh, final boolean hasMore, final List<FeedItem> packs) {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                Logger.debug("Main.Pack.Online", "onDataLoadSucc: count=" + packs.size() + "; hadMore=" + hasMore);
                loadingView.hide();
                Analytics.logEventWithMap("Packs_Online_S" + sceneType + "_Succ", EventReporter.newBuilder().put("action", action).build());
                refreshLayout.setVisibility(View.VISIBLE);
                adapter.setFooterState(hasMore ? 1 : 4);
                refreshLayout.setRefreshing(false);
                // An empty refresh clears the list and skips the ad and title steps.
                if (isRefresh && packs.isEmpty()) {
                    adapter.release();
                    adapter.notifyDataSetChanged();
                    return;
                }
                // insertAds gets the items already shown when appending, and an empty list on a
                // refresh, whose old items are about to be dropped.
                FeedAdHelper.insertAds("pack_online", isRefresh ? Collections.emptyList() : adapter.getItems(), packs, 1);
                // This groups as (tab Pack and config value 1) or debug mode, since && binds
                // tighter than ||. A TitleItem goes right after the third pack item: for pack, ad,
                // pack, pack it is inserted at index 4, and a list with fewer than three packs
                // gets none.
                if (Objects.equals(getTabName(), "Pack") && ConfigLoader.getInstance().getPackListMakePack() == 1 || DebugUtils.isDebugMode()) {
                    int count = 0;
                    for (int i = 0; i < packs.size(); i++) {
                        if (packs.get(i) instanceof OnlineStickerPackItem) {
                            count++;
                        }

                        if (count == 3) {
                            packs.add(i + 1, new TitleItem(""));
                            break;
                        }
                    }
                }
                // Appended items are added and then updated in place, while a refresh releases the
                // old items and redraws everything.
                if (!isRefresh) {
                    adapter.addItems(packs);
                    adapter.updateItems(packs);
                } else {
                    adapter.release();
                    adapter.addItems(packs);
                    adapter.notifyDataSetChanged();
                }
            }

        }, 0, 0);
    }
    
    /**
     * bannerAdapter is null when the banner was never set up, and then results for it are dropped.
     */
    private void showAnimPacks(final List list) {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                if (bannerAdapter == null) {
                    return;
                }
                bannerAdapter.release();
                bannerAdapter.addItems(list);
                bannerAdapter.notifyDataSetChanged();
            }
        }, 0, 0);

    }

    /**
     * Used by event codes 100 and 400: scrolls to the top and starts a forced refresh.
     */
    private void scrollToTopAndRefresh() {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                packList.smoothScrollToPosition(0);
                loadPacks("refresh", true, true);
            }
        }, 0, 0);
    }

    /**
     * Runs off the UI thread: shows a progress toast, shares through WhatsApp with the pack's
     * short id for tracking, then hides the toast. A stored share link is reused; otherwise one is
     * generated. When generation succeeds (pair.first true), the link is kept on the pack so later
     * shares skip that step.
     */
    private void sharePack(final OnlineStickerPack pack) {
        ThreadUtils.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                showShareLoading(500L, AppContext.getContext().getResources().getString(R.string.making_link));
                if (!TextUtils.isEmpty(pack.getShareLink())) {
                    WhatsAppHelper.shareWhatsAppLinkWithTracking(AppContext.getContext(), pack.getShareLink(), new Pair<>("pack", pack.getShortId()));
                    hideShareProgress();
                    return;
                }
                Pair pair = DynamicLinkUtils.generateShareLink(DynamicLinkUtils.LinkType.PACK, pack.getIdentifier(), pack.getShortId());
                if ((Boolean) pair.first) {
                    pack.setShareLink((String) pair.second);
                }
                WhatsAppHelper.shareWhatsAppLinkWithTracking(AppContext.getContext(), pack.getShareLink(), new Pair<>("pack", pack.getShortId()));
                hideShareProgress();
            }
        }, 0);
    }

    /**
     * Dismisses the loading toast through a UI task, so the background share can call it.
     */
    private void hideShareProgress() {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                ToastHelper.dismissLoading(getActivity(), 500L);
            }
        }, 0, 0);
    }

    /**
     * The callback passed with the toast logs a cancel and hides the toast; any exception it
     * throws is swallowed.
     */
    private void showShareLoading(final long delay, final String title) {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                ToastHelper.showWithCallback(getActivity(), title, false, 5000, () -> cancelShare());
            }

            private void cancelShare() {
                try {
                    Analytics.logEvent("Packs_Share_Cancel");
                    hideShareProgress();
                } catch (Exception e) {
                }
            }
        }, 0, 0);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, not in view setup, keeps the subscription for the fragment's whole
        // life until onDestroy.
        registerEvents();
    }

    private void registerEvents() {
        // Disposes any earlier subscription first, so a second call does not leave two observers.
        unregisterEvents();

        disposables = new CompositeDisposable();
        EventBus.getInstance().observe(EventMessage.class).subscribe(new EventObserver<EventMessage>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                // Collecting the Disposable is what lets unregisterEvents stop this observer.
                disposables.add(disposable);
            }

            @Override
            public void onEvent(EventMessage message) {
                // Code 400 is handled even when the tab is not selected, but waits until the
                // fragment is resumed. Codes 100 and 101 act only on the selected tab: 100 with a
                // refresh and 101 with a scroll alone.
                if (message.getCode() == 400) {
                    FragmentExtensionKt.runWhenResumed(OnlinePackListFragment.this, () -> {
                        scrollToTopAndRefresh();
                        return Unit.INSTANCE;
                    });
                    return;
                }
                if (!isVisibleToUser) {
                    return;
                }
                switch (message.getCode()) {
                    case 100:
                        scrollToTopAndRefresh();
                        break;
                    case 101:
                        packList.smoothScrollToPosition(0);
                        break;
                }
            }
        });
    }

    /**
     * Tracks tab selection for event handling. Before the view exists packList is null, so only
     * the flag is stored; selection attaches the list to RecyclerHelper and deselection detaches
     * it.
     */
    @Override
    public void setSelected(boolean selected) {
        isVisibleToUser = selected;
        RecyclerView recyclerView = packList;
        if (recyclerView == null) {
            return;
        }
        if (selected) {
            RecyclerHelper.attach(recyclerView, null);
        } else {
            RecyclerHelper.detach(recyclerView, null);
        }
    }

    /**
     * Clears and then disposes the subscriptions once, and drops the field, so repeated calls do
     * nothing.
     */
    private void unregisterEvents() {
        CompositeDisposable disposables = this.disposables;
        if (disposables == null) {
            return;
        }
        if (!disposables.isDisposed()) {
            disposables.clear();
            disposables.dispose();
        }
        this.disposables = null;
    }

    /**
     * Releases the adapter's items, notifies it, and removes the footer listener so that later
     * footer actions no longer reach this fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEvents();
        PackBaseAdapter adapter = this.adapter;
        if (adapter != null) {
            adapter.release();
            this.adapter.notifyDataChanged();
            this.adapter.setFooterActionListener(null);
        }
    }

    /**
     * Logs a list show only when the fragment becomes visible while resumed.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden() && isVisible() && isResumed()) {
            Analytics.logEventWithParams("PackList_Show", EventParams.of("portal", "foryou"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        adapter.stopAdLoading();
    }

    /**
     * Each resume queues a load with refreshing true and no force: the first time, the empty
     * adapter makes it a real load, and later times only re-filter the list. It then restarts ad
     * loading, which onPause stops, and preloads an ad placement.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadPacks("FirstIn", true, false);
        adapter.startAdLoading();
        AdManager.getInstance().preload(AdPlacementUtils.placement("pdb1"));

        Analytics.logEventWithParams("PackList_Show", EventParams.of("portal", "foryou"));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    /**
     * Asks for confirmation in a dialog made non-cancelable. Only the confirm button reports the
     * pack, through handlePackAction with code 3, which removes it from the list.
     */
    public void reportPack(final OnlineStickerPackItem pack) {
        ThreadUtils.postDelayed(new UiTask() {
            @Override
            public void run() {
                Analytics.logEvent("Packs_Online_Report_Show");
                final ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText(getString(R.string.warning_tip));
                dialog.setMessage(getString(R.string.report_pack_tip));
                dialog.setCancelable(false);
                dialog.setCancelClickListener(v -> {
                    dialog.dismiss();
                    Analytics.logEvent("Packs_Online_Report_Cancel");
                });
                dialog.setConfirmClickListener(v -> {
                    dialog.dismiss();
                    handlePackAction(3, pack);
                    Analytics.logEvent("Packs_Online_Report_Submit");
                });
                dialog.show();
            }
        }, 0, 0);
    }

}
