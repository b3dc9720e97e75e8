/*
 * Shows WhatsApp sticker items in a three-column staggered grid and turns StickerListPresenter's
 * load results into adapter and pull-to-refresh states. The presenter calls back through
 * onLoadStarted, onLoadFinished, onDataChanged and hideRefresh, and each of these posts its UI
 * work through ThreadUtils.postTask. An event-bus subscription is opened in onCreate and released
 * in onDestroy, and it acts only while setActive(true) is in force. A connect banner stays up
 * until StickerPrefs records local stickers as enabled. Tapping scan requests permission, plays a
 * progress animation and, 800 ms later, enables the flag and reloads. onResume reads waTip and
 * connectContainer, so it relies on onViewCreated having already run initViews.
 */
package app.stickerlist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.StickerFeedAdapter;
import app.analytics.EventReporter;
import app.config.ConfigLoader;
import app.helpers.LocalStickerHelper;
import app.helpers.NotificationUtils;
import app.sticker.ItemSpacingDecoration;
import app.sticker.ViewUtils;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.WhatsAppStickerItem;
import app.sticker3.StickerPrefs;
import app.tab.TabProvider;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import app.sticker.ThreadUtils;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.moudle.main.config.Tab;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import tasks.UiTask;

import base.BaseFragment;
import base.BaseMvpFragment;

import store.StoreHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import admanager.AdManager;

import presenter.StickerListPresenter;
import presenter.StickerListView;

import analytics.Analytics;
import app.analytics.EventParams;

import placement.AdPlacementUtils;

import dialogs.ConfirmDialog;

/**
 * Implements StickerListView so the presenter can report load progress, and TabProvider so a host
 * can read the tab and switch this list between active and inactive.
 */
public class StickerListFragment2 extends BaseMvpFragment<StickerListPresenter> implements StickerListView, TabProvider {
    /**
     * Set by setTab and returned by getTab; nothing else in this class reads it.
     */
    public Tab tab;
    /**
     * Starts false, so bus events are ignored until a host calls setActive(true).
     */
    private boolean active = false;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView stickerList;
    private StickerFeedAdapter<WhatsAppStickerItem> adapter;
    private View waTip;
    private View connectContainer;
    private View scanButton;
    private AVLoadingIndicatorView scanProgress;
    /**
     * Holds the bus subscription's Disposable; it is null before subscribeToEvents and after
     * releaseSubscription.
     */
    private CompositeDisposable subscription;

    private void subscribeToEvents() {
        // Releasing first means repeated calls leave only one live observer on the bus.
        releaseSubscription();
        subscription = new CompositeDisposable();
        EventBus.getDefault().ofType(EventMessage.class)
                .subscribe(new EventObserver<EventMessage>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Capturing the Disposable here is what lets releaseSubscription later
                        // detach from the bus.
                        subscription.add(d);
                    }

                    @Override
                    public void onEvent(EventMessage event) {
                        // Events that arrive while the tab is inactive are dropped, not queued.
                        if (!active) {
                            return;
                        }
                        // Type 201 only smooth-scrolls to the top, type 200 jumps to the top and
                        // forces a reload, and any other type is ignored.
                        switch (event.getType()){
                            case 201:
                                stickerList.smoothScrollToPosition(0);
                                break;
                            case 200:
                                scrollToTopAndReload();
                                break;
                        }
                    }
                });
    }

    private void releaseSubscription() {
        // When no subscription exists the method returns at once, so calling it twice is harmless.
        CompositeDisposable subscription = this.subscription;
        if (subscription == null){
            return;
        }
        // If the composite is already disposed the field is still nulled, so the next subscribe
        // always starts fresh.
        if (!subscription.isDisposed()){
            this.subscription.clear();
            this.subscription.dispose();
        }
        this.subscription = null;
    }

    @Override
    public StickerListPresenter createPresenter() {
        return new StickerListPresenter(this);
    }

    private void bindConnectViews() {
        scanButton = connectContainer.findViewById(R.id.scan_btn);
        scanProgress = connectContainer.findViewById(R.id.scan_progressing);
        // The banner is made visible first and hidden again if local stickers are already enabled;
        // the scan click listener is attached only in the visible case.
        connectContainer.setVisibility(View.VISIBLE);
        if (StickerPrefs.isStickerLocalEnabled()) {
            connectContainer.setVisibility(View.GONE);
        }else {
            Analytics.logEvent("StickerList_Connect_Show");
            scanButton.setOnClickListener(this::onScanClicked);
        }
    }

    private void initViews(View view) {
        refreshLayout = view.findViewById(R.id.swipeContainer);
        connectContainer = view.findViewById(R.id.connect_container);
        bindConnectViews();
        refreshLayout.setOnRefreshListener(this::reloadStickers);
        ViewUtils.setRefreshColors(refreshLayout);
        stickerList = view.findViewById(R.id.sticker_list);
        // Three vertical spans; the decoration below is given the same column count so its spacing
        // lines up with the columns.
        SafeStaggeredGridLayoutManager layoutManager = new SafeStaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        stickerList.setLayoutManager(layoutManager);
        int padding = ViewUtils.getDimenSize(R.dimen.common_12);
        stickerList.addItemDecoration(new ItemSpacingDecoration(padding, 3));
        // itemListener is a field initializer, so it is already assigned by the time the views are
        // built here.
        adapter = new StickerFeedAdapter<>(getLayoutInflater(), itemListener);
        adapter.setFooterListener(new FeedViewHolder.FooterActionListener() {
            @Override
            public void onRetry() {
                // Retry reloads with the same arguments as footer action 2.
                getPresenter().loadStickers(true, false);
            }

            @Override
            public void onAction(int action) {
                // Action 1 opens the store page and logs a click, 2 reloads, 3 only logs a show
                // event, and other values do nothing.
                switch (action){
                    case 1:
                        StoreHelper.openStorePage(getActivity(), StoreHelper.getStoreUrl(), true);
                        Analytics.logEventWithMap("Footer_GP_Click", EventParams.of("portal", "StickerListWA"));
                        break;
                    case 2:
                        getPresenter().loadStickers(true, false);
                        break;
                    case 3:
                        Analytics.logEventWithMap("Footer_GP_Show", EventParams.of("portal", "StickerListWA"));
                        break;
                }
            }
        });
        // The presenter gets the adapter before the list does, so its data source is in place once
        // the list starts binding items.
        getPresenter().bindAdapter(adapter);
        stickerList.setAdapter(adapter);

        Analytics.logEvent("StickerList_WA_Tip_Show");
        waTip = view.findViewById(R.id.wa_sticker_tip);
        view.findViewById(R.id.tip_close).setOnClickListener(this::onTipCloseClicked);
        // onResume reapplies this check, so a preference change made while the user was away takes
        // effect on return.
        waTip.setVisibility(StickerPrefs.isStickerLocalTipEnabled() ? View.VISIBLE : View.GONE);
    }

    /**
     * Reached only through startConnectAnimation's delayed post; storing the flag keeps
     * bindConnectViews and onResume hiding the banner from then on.
     */
    private void onConnectConfirmed() {
        Analytics.logEvent("StickerList_Connect_Click");
        connectContainer.setVisibility(View.GONE);
        StickerPrefs.enableStickerLocal();
        getPresenter().loadStickers(true, true);
    }

    private void onScanClicked(View v) {
        // Ignores rapid repeat taps, so a double tap cannot start two permission requests.
        if (ViewUtils.isRepeatClick(v)){
            return;
        }
        requestPermissionAndConnect();
    }

    /**
     * The emitted Boolean is not used; permission is checked again, and without it the button
     * stays visible and nothing else happens.
     */
    private void startConnectAnimation(Boolean aBoolean) throws Exception {
        if (!NotificationUtils.isPermissionGranted()){
            return;
        }
        // INVISIBLE rather than GONE keeps the button's layout space while the progress indicator
        // shows.
        scanButton.setVisibility(View.INVISIBLE);
        scanProgress.setVisibility(View.VISIBLE);
        scanProgress.smoothToShow();
        ThreadUtils.postDelayed(this::onConnectConfirmed, 800);
    }

    private void onTipCloseClicked(View v) {
        Analytics.logEvent("StickerList_WA_Tip_Click");
        StickerPrefs.disableStickerLocalTip();
        waTip.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handlers use stickerList, which is assigned only later in onViewCreated, so they
        // depend on active staying false until the views exist.
        subscribeToEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseSubscription();
        // The adapter is null if the view was never created.
        if (adapter != null){
            adapter.releaseAdLoaders();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts a load with (false, true), then re-syncs the tip and banner from
        // prefs and preloads the "sdb1" ad placement.
        getPresenter().loadStickers(false, true);
        waTip.setVisibility(StickerPrefs.isStickerLocalTipEnabled() ? View.VISIBLE : View.GONE);
        connectContainer.setVisibility(StickerPrefs.isStickerLocalEnabled() ? View.GONE : View.VISIBLE);
        AdManager.getInstance().preload(AdPlacementUtils.getPlacement("sdb1"));
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void scrollToTopAndReload(){
        // Runs as a UiTask through ThreadUtils.postTask, the same way as the other view updates in
        // this class.
        ThreadUtils.postTask(new UiTask() {
            @Override
            public void run() {
                stickerList.scrollToPosition(0);
                getPresenter().loadStickers(true, true);
            }
        }, 0L, 0L);
    }

    private void showReportDialog(BaseStickerItem sticker) {
        ThreadUtils.postTask(new UiTask() {
            @Override
            public void run() {
                Analytics.logEvent("StickerList_WA_Report_Show");
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText(getString(R.string.warning_tip));
                dialog.setMessage(getString(R.string.report_pack_tip));
                // Back presses do not close the dialog; only its two buttons do.
                dialog.setCancelable(false);
                dialog.setCancelListener(v -> {
                    dialog.dismiss();
                    Analytics.logEvent("StickerList_WA_Report_Cancel");
                });
                dialog.setConfirmListener(v -> {
                    dialog.dismiss();
                    // On confirm the item's id is reported and the item is removed from the
                    // adapter, so it disappears without a reload.
                    LocalStickerHelper.reportSticker(sticker.getId());
                    adapter.removeItem(sticker);
                    Analytics.logEvent("StickerList_WA_Report_Submit");
                });
                dialog.show();
            }
        }, 0L, 0L);
    }

    private StickerFeedAdapter.ItemListener<WhatsAppStickerItem> itemListener = new StickerFeedAdapter.ItemListener<WhatsAppStickerItem>() {
        @Override
        public void onItemClick(View v, WhatsAppStickerItem data) {
            // A tap passes only the item's id to the presenter's openZalteLin.
            getPresenter().openZalteLin(data.getId());
            Analytics.logEvent("StickerList_WA_Item_Click");
        }

        @Override
        public void onItemAction(View v, WhatsAppStickerItem sticker) {
            PopupMenu menu = ViewUtils.showPopupMenu(v.getContext(), v, R.menu.sticker_detail);
            // When no menu appears, the method returns before logging, so the menu-click event is
            // counted only when a menu is shown.
            if (menu == null) {
                return;
            }
            Analytics.logEventWithParams("StickerList_WA_Item_Menu_Click", EventReporter.newBuilder().put("lang", String.valueOf(ConfigLoader.getInstance().getContentLang2())).build());
            menu.setOnMenuItemClickListener(item -> handleMenuItem(sticker, item));
        }

        private boolean handleMenuItem(WhatsAppStickerItem data, MenuItem item) {
            // Only the report entry has behaviour, but true is returned for every item, so each
            // click counts as handled.
            if (item.getItemId() == R.id.action_report) {
                showReportDialog(data);
            }
            return true;
        }
    };

    /**
     * The Disposable from subscribe is discarded; the permission result flows straight into
     * startConnectAnimation.
     */
    @SuppressLint("CheckResult")
    private void requestPermissionAndConnect() {
        NotificationUtils.requestPermission(getActivity()).subscribe(this::startConnectAnimation);
    }

    private void reloadStickers() {
        // Pull-to-refresh reloads the same way as bus event 200, but without scrolling.
        getPresenter().loadStickers(true, true);
    }

    public void setTab(@NonNull Tab tab) {
        this.tab = tab;
    }

    @Override
    public void onLoadFinished(boolean hasData) {
        ThreadUtils.postTask(new UiTask() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
                // hasData true sets load state 1 and false sets 4; the refresh spinner stops in
                // both cases.
                adapter.setLoadState(hasData ? 1 : 4);
            }
        }, 0L, 0L);
    }

    @Override
    public void onLoadStarted(boolean needProgress) {
        ThreadUtils.postTask(new UiTask() {
            @Override
            public void run() {
                // The adapter always moves to state 2, while the spinner is shown only when
                // needProgress is true.
                adapter.setLoadState(2);
                if (needProgress){
                    refreshLayout.setRefreshing(true);
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Nullable
    @Override
    public Tab getTab() {
        return tab;
    }

    @Override
    public void hideRefresh() {
        ThreadUtils.postTask(new UiTask() {
            @Override
            public void run() {
                refreshLayout.setRefreshing(false);
            }
        }, 0L, 0L);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Passing false leaves attaching the view to the fragment framework.
        return inflater.inflate(R.layout.fragment_sticker_list, container, false);
    }

    @Override
    public void onDataChanged() {
        ThreadUtils.postTask(new UiTask() {
            @Override
            public void run() {
                // Rebinds the whole list rather than individual positions.
                adapter.notifyDataSetChanged();
            }
        }, 0L, 0L);
    }
}
