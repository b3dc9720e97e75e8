/*
 * Shows a paged list of sticker packs queried from the device and turns a chosen one into a
 * StickerPack for import. Until the StickerPrefs connected flag is set, a connect container with a
 * scan button replaces the list; a granted notification permission shows a spinner and sets that
 * flag 800 ms later, then loads. loadData queries on a background thread, 12 packs at a time after
 * the last pack already in the adapter, and onDataLoaded applies the result on the UI thread by
 * replacing or appending items. Bus events are handled only while setSelected has marked the
 * fragment active. When the adapter reports onAdLoaded for an item, importPack builds the pack and
 * opens its detail page.
 */
package app.packs;

import app.sticker.BitmapUtils;
import app.sticker.CollectionUtils;
import app.sticker.ToastUtils;
import app.sticker.ViewUtils;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import com.calrolin.common.utils.DpUtils;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;

import fe.AndroidVersion;

import feed.adapter.PackBaseAdapter;

import app.task.BackgroundTask;
import tasks.UiTask;

import store.StoreHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import feed.base.FeedItem;

import app.helpers.NotificationUtils;

import analytics.Analytics;
import app.analytics.EventParams;

import tf.LocalPack;
import tf.LocalSticker;

import app.deeplink.ContentOpener;

import app.sticker.list.LinkItem;

import app.sticker3.StickerPrefs;

import logging.Logger;

public class WaPackListFragment extends app.sticker.list.StickerItemBase {

    /**
     * Written only by setSelected; while false, every bus event is dropped.
     */
    private boolean active = false;
    private RecyclerView packRecycler;
    private PackListAdapter2 packAdapter;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Holds the event bus subscription: subscribeEvents creates it, and releaseLoader disposes it
     * and sets it to null.
     */
    private io.reactivex.disposables.CompositeDisposable packLoader;
    /**
     * Adapter callback in which only onAdLoaded acts, by importing that item's pack; dismissal
     * does nothing and errors are just logged.
     */
    private PackBaseAdapter.PackAdCallback<LinkItem> packListener = new PackBaseAdapter.PackAdCallback<LinkItem>() {
        @Override
        public void onAdDismissed(LinkItem item) {
        }

        @Override
        public void onAdLoaded(LinkItem item) {
            importPack(item.getPack());
        }

        @Override
        public void onAdError(int e, LinkItem item) {
            Logger.debug("WAPackListFragment", "onItemOperate: ");
        }
    };

    /**
     * Releases any earlier container first, so calling this again still leaves exactly one bus
     * subscription.
     */
    private void subscribeEvents() {
        releaseLoader();
        packLoader = new io.reactivex.disposables.CompositeDisposable();

        EventBus.getInstance().toObservable(EventMessage.class)
                .subscribe(new EventObserver<EventMessage>() {
                    @Override
                    public void onEvent(EventMessage message) {
                        if (!active) {
                            return;
                        }
                        // Type 100 scrolls to the top and reloads from the first page; type 101
                        // only scrolls; all other types are ignored.
                        switch (message.getType()) {
                            case 100: {
                                scrollToTopAndReload();
                                break;
                            }
                            case 101: {
                                packRecycler.smoothScrollToPosition(0);
                                break;
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {
                        // Adding the disposable here is what lets releaseLoader cancel the
                        // subscription later.
                        packLoader.add(disposable);
                    }

                });

    }

    /**
     * Does nothing when there is no container; otherwise clears and disposes it and nulls the
     * field so subscribeEvents can build a fresh one.
     */
    private void releaseLoader() {
        if (packLoader == null) {
            return;
        }

        if (!packLoader.isDisposed()) {
            packLoader.clear();
            packLoader.dispose();
        }
        packLoader = null;
    }

    /**
     * Must run before any loadData, because the load and UI tasks use swipeRefresh and packAdapter
     * without null checks.
     */
    private void initViews(View view) {
        view.findViewById(R.id.reload_btn).setVisibility(View.GONE);
        view.findViewById(R.id.avi).setVisibility(View.GONE);

        swipeRefresh = view.findViewById(R.id.swipeContainer);
        packRecycler = view.findViewById(R.id.sticker_pack_list);
        packRecycler.setVisibility(View.VISIBLE);
        swipeRefresh.setOnRefreshListener(this::onPullRefresh);
        ViewUtils.setRefreshColors(swipeRefresh);

        packAdapter = new PackListAdapter2(getLayoutInflater(), packListener);
        packAdapter.setFooterListener(new FeedViewHolder.FooterActionListener() {
            @Override
            public void onFooterEvent(int state) {
                // State 1 opens the store page and logs a click, 2 loads the next page, and 3 only
                // logs that the footer was shown.
                switch (state) {
                    case 1: {
                        StoreHelper.openStore(getActivity(), StoreHelper.getDefaultPackage(), true);
                        Analytics.logEvent("Footer_GP_Click", EventParams.of("portal", "PackListWA"));
                        break;
                    }
                    case 2: {
                        loadData("onMoreShow", false, true);
                        break;
                    }
                    case 3: {
                        Analytics.logEvent("Footer_GP_Show", EventParams.of("portal", "PackListWA"));
                        break;
                    }
                }
            }

            @Override
            public void onMoreClick() {
                loadData("OnMoreClick", false, true);
            }
        });
        packRecycler.setAdapter(packAdapter);

        LinearLayoutManager manager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        packRecycler.setLayoutManager(manager);

        // Exactly one of the list and the connect container is visible, picked by the same
        // connected flag.
        swipeRefresh.setVisibility(StickerPrefs.isConnected() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.connect_container)
                .setVisibility(StickerPrefs.isConnected() ? View.GONE : View.VISIBLE);

        // Only an unconnected screen wires the scan button; after connecting, the container stays
        // hidden.
        if (!StickerPrefs.isConnected()) {
            view.findViewById(R.id.scan_btn).setOnClickListener((btn) -> onScanClick(view, btn));
        }
    }

    /**
     * The flag must be set before loadData, because loadData returns at once while unconnected.
     */
    private void onConnected(View view) {
        Analytics.logSimpleEvent("StickerList_Connect_Click");
        view.findViewById(R.id.connect_container).setVisibility(View.GONE);
        StickerPrefs.setConnected();
        swipeRefresh.setVisibility(StickerPrefs.isConnected() ? View.VISIBLE : View.GONE);
        loadData("onCreate", true, false);
    }

    /**
     * Continues only if NotificationUtils.hasPermission() reports permission; otherwise the scan
     * button stays and nothing loads.
     */
    private void showScanProgress(View view, Boolean granted) throws Exception {
        if (!NotificationUtils.hasPermission()) { // 一直没获得权限
            return;
        }

        view.findViewById(R.id.scan_btn).setVisibility(View.GONE);
        AVLoadingIndicatorView progressView = view.findViewById(R.id.scan_progressing);
        progressView.setVisibility(View.VISIBLE);
        progressView.smoothToShow();
        // Keeps the spinner on screen for 800 ms before onConnected hides the connect container
        // and starts the first load.
        ThreadUtils.postDelayed(() -> onConnected(view), 800);
    }

    private void onScanClick(View view, View btn) {
        // Taps that ViewUtils.isRepeatClick flags are ignored, so a quick double tap starts only
        // one permission request.
        if (ViewUtils.isRepeatClick(btn)) {
            return;
        }
        startScan(view);

    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribing here rather than per view keeps the subscription from onCreate to onDestroy,
        // across view recreation.
        subscribeEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseLoader();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_pack_list, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);
        loadData("onCreate", true, false);
    }

    /**
     * Scrolls and starts a replacing reload from inside a UiTask; loadData then moves the query
     * itself to a background thread.
     */
    private void scrollToTopAndReload() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                packRecycler.smoothScrollToPosition(0);
                loadData("refresh", true, true);
            }
        }, 0, 0);
    }

    /**
     * Called from the background load: sets the spinner to the refresh flag and puts the footer in
     * state 2 while the query runs.
     */
    private void showRefreshing(boolean isRefresh) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(isRefresh);
                packAdapter.setFooterState(2);
            }
        }, 0, 0);
    }

    @SuppressLint("CheckResult")
    private void startScan(View view) {
        NotificationUtils.requestPermission(requireActivity())
                .subscribe(granted -> showScanProgress(view, granted));
    }

    private void onPullRefresh() {
        loadData("onPull", true, true);
    }

    /**
     * action only appears in the log; refresh true replaces the list from the first page, while
     * false appends after the last loaded pack.
     */
    private void loadData(String action, boolean refresh, boolean autoRefresh) {
        ThreadUtils.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                if (!StickerPrefs.isConnected()) {
                    return;
                }
                Logger.info("WAPackListFragment", "loadData: action=" + action);

                showRefreshing(refresh);
                List<FeedItem> items = packAdapter.getItems();
                LocalPack lastPack = null;
                // With 12 items shown and refresh false, the 12th item's pack becomes the paging
                // cursor; if that item is not a LinkItem, lastPack stays null.
                if (!refresh && !CollectionUtils.isEmpty(items)) {
                    FeedItem item = items.get(items.size() - 1);
                    if (item instanceof LinkItem) {
                        lastPack = ((LinkItem) item).getPack();
                    }
                }

                try {
                    // Waits 500 ms before querying; an interruption is swallowed and the query
                    // still runs.
                    Thread.sleep(500);
                } catch (Exception e) {
                }

                List<LocalPack> packs = AndroidVersion.queryPacks(lastPack, 12);
                List<FeedItem> data = new ArrayList<>();
                for (LocalPack pack : packs) {
                    data.add(new LinkItem(pack));
                }

                // hasMore needs a full page: 12 results set the footer to state 1, while 7 results
                // set state 4.
                onDataLoaded(refresh, CollectionUtils.size(data) >= 12, data);
            }
        }, 0);
    }

    /**
     * Runs on the UI thread: stops the spinner and sets footer state 1 when more may follow, else
     * 4.
     */
    private void onDataLoaded(boolean refresh, boolean hasMore,List<FeedItem> items) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Logger.info("WAPackListFragment", "onDataLoaded: count=" + CollectionUtils.size(items));

                swipeRefresh.setRefreshing(false);
                packAdapter.setFooterState(hasMore ? 1 : 4);

                // On a refresh with no results it only calls notifyDataSetChanged and returns,
                // without clearing or adding items.
                if (refresh && items.isEmpty()) { // 显示空页
                    packAdapter.notifyDataSetChanged();
                    return;
                }

                // Appends notify just the new range; a refresh clears first and redraws
                // everything, so old items are replaced.
                if (!refresh) {
                    packAdapter.addItems(items);
                    packAdapter.notifyItemsAdded(items);
                } else {
                    packAdapter.clearItems();
                    packAdapter.addItems(items);
                    packAdapter.notifyDataSetChanged();
                }
            }
        }, 0, 0);
    }

    @Override
    public void setSelected(boolean selected) {
        active = selected;
    }

    /**
     * Runs off the UI thread and stops early when the pack has fewer than 3 stickers; each sticker
     * keeps its file name, with its path stored in the "src_path" extra.
     */
    private void importPack(LocalPack pack) {
        ThreadUtils.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                if (pack.getStickers().size() < 3) {
                    ToastUtils.showShort(getActivity(), "sticker count less then 3");
                    return;
                }

                // Hashing the pack id joined with the current user id gives the same pack and user
                // the same "wa_" id on every import.
                String packId = "wa_" + DpUtils.hash(pack.getId() + UserCenter.getInstance().getUserId());
                List<Sticker> stickers = new ArrayList<>();
                for (LocalSticker localSticker : pack.getStickers()) {
                    Sticker sticker = new Sticker(localSticker.getFileName(), Collections.emptyList());
                    sticker.getExtras().putExtra("src_path", localSticker.getPath());
                    stickers.add(sticker);
                }

                StickerPack stickerPack = new StickerPack(pack.getName(), "", stickers);
                stickerPack.setIdentifier(packId);
                stickerPack.setPublisher(pack.getPublisher());
                stickerPack.setIdentifier(packId);
                // Whether the pack is animated is decided by BitmapUtils.isAnimated on the first
                // sticker's file alone.
                stickerPack.setAnimatedStickerPack(!CollectionUtils.isEmpty(pack.getStickers()) && BitmapUtils.isAnimated(pack.getStickers().get(0).getPath()));
                stickerPack.getExtras().putExtra("from", "wa");

                // The pack is tagged "from" = "wa" and opened with the local pack id and the
                // portal "wa_pack_list".
                ContentOpener.openStylePackDetail(getActivity(), stickerPack, pack.getId(), "wa_pack_list");
            }
        }, 0);
    }

}
