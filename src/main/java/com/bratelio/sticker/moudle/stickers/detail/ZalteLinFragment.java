/*
 * Drives a sticker detail screen: a header with the preview image, author, age, add button and
 * banner ad, above a two-column staggered grid of related stickers and local document stickers.
 * onViewCreated first builds the no-watermark view model, then initRecyclerView inflates the
 * header and ends in initViews, which starts the presenter listening and loading; after that the
 * arguments hand the presenter a virtual, mix or local sticker plus ids and tags. The presenter
 * from createPresenter reports back through the ZalteLinView methods, most of which post their
 * work to the UI thread, and several of which check that the host is still alive before touching
 * views. Add and download clicks may first show the sac1 ad before calling loadZalteLin, and the
 * downloadDialog field carries the progress dialog between those callbacks, the event-bus
 * subscribers and onResume.
 */
package com.bratelio.sticker.moudle.stickers.detail;

import app.sticker.CollectionUtils;
import app.sticker.DateUtils;
import app.sticker.ImageLoader;
import app.sticker.SafHelper;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.ViewUtils;

import android.annotation.SuppressLint;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import adcallback.StickerLoadCallback;

import app.config.ConfigLoader;

import kotlin.Unit;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedViewHolder;
import com.bratelio.sticker.http.ActionReporter;
import com.bratelio.sticker.moudle.detail.DownloadDialog;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.moudle.stickers.detail.vm.NoWaterAdViewModel;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.pojo.WASticker;
import com.bratelio.sticker.widgets.CardBtn;
import com.bratelio.sticker.widgets.ConnectWABanner;
import com.bratelio.sticker.widgets.CustomTitleBar;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;

import app.ad.AdInfo;
import app.ad.AdWrapper;

import app.sticker.dialog.SendStickerDialog;
import app.sticker.dialog.StickerDialogHelper;

import base.BaseFragment;
import base.BaseMvpFragment;

import app.share.ShareSheet;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.helpers.DownloadHelper;
import app.helpers.LocalStickerHelper;
import app.helpers.NotificationUtils;
import app.helpers.PackBoxHelper;
import app.helpers.ShowCounter;
import app.helpers.StickerWhitelist;
import app.helpers.UserHelper;
import app.helpers.WhatsAppHelper;

import app.zaltelin.BaseDetailPresenter;
import app.zaltelin.DetailParams;
import app.zaltelin.ZalteLinPresenter;
import app.zaltelin.ZalteLinView;

import app.sticker.ItemSpacingDecoration;
import app.ui.TabType;
import app.ui.TrafficSourceHelper;

import app.sticker.list.DocStickerItem;
import app.sticker.list.SelectableOnlineStickerItem;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.WhatsAppStickerItem;

import app.sticker3.StickerFiles;
import app.sticker3.StickerPrefs;

import feed.base.FeedItem;

import app.adapters.StickerFeedAdapter;

import feed.ads.FeedAdInserter;
import feed.ads.FeedAdHelper;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import db.AppContext;

import sticker.base.StickerAssets;
import sticker.helper.StickerPackUiHelper;

import analytics.Analytics;
import app.analytics.EventParams;

import app.analytics.EventReporter;

import logging.Logger;

import storage.KeyValueStore;

import store.StoreHelper;

import admanager.AdManager;
import placement.AdPlacementUtils;
import adrender.AdRenderer;

import app.collection.CollectionManager;
import app.collection.CollectionItemMapper;

import app.deeplink.ContentOpener;

import app.sticker.meta.StickerMetadataDecorator;

import app.ad.nowater.NoWaterAdActions;
import app.ad.nowater.SdSpreadHelper;

import app.ad.view.AdViewHelper;

import dialogs.ConfirmDialog;
import app.dialog.DialogHelper;
import dialogs.ToastHelper;

import dialog.LoginRewardDialog;

import app.task.BackgroundTask;
import tasks.UiTask;

import titlebar.TitleBar;

import app.sticker.config.DownloadType;

import app.stickerutil.StickerCountHelper;

/**
 * The generic presenter slot is filled by createPresenter with a ZalteLinPresenter, and
 * getCurrentSticker depends on that cast. onAction is the entry point for the action strings
 * Download, Report, Collect and Block.
 */
public class ZalteLinFragment extends BaseMvpFragment<BaseDetailPresenter> implements ZalteLinView, ShareSheet.ShareListener {

    private static final String TAG = "ZalteLin";
    /**
     * Set to true once onPdAdLoaded has rendered the pdr1 reward ad; onResume reads it.
     */
    private boolean rewardAdShown = false;
    /**
     * Holds the event-bus subscription made by subscribeDialogEvents. It is rebuilt on every
     * resume and disposed on pause, so the code-1000 dismiss only acts while the fragment is
     * resumed.
     */
    private CompositeDisposable bookmarkDisposable;
    /**
     * The sdb1 banner ad last handed over by onAdLoaded, destroyed in onDestroy. The add handlers
     * declare a local variable with the same name for the sac1 ad, and that local never touches
     * this field.
     */
    private AdWrapper adHolder;
    @Nullable
    private DownloadHelper downloadDialog;
    /**
     * Subscription from subscribeDownloadEvents. It is made once in onViewCreated and released in
     * onDestroy.
     */
    private CompositeDisposable downloadDisposable;
    @Nullable
    private File originalFile = null;
    /**
     * Watermarked copy made from originalFile, shown by the download dialog through
     * showDownloadDialog and updateDownloadFile.
     */
    private File convertedFile;
    /**
     * Image uri of the large preview, set when loadPreviewImages runs with a non-null uri. The
     * send dialog and downloadPreviewFile read it.
     */
    private Uri previewUri;
    /**
     * Short id and sticker id shown as the download dialog's title and subtitle. onStickerLoaded,
     * onShortIdChanged and onStickerIdChanged refresh them, and they are pushed into any open
     * dialog at the same moment.
     */
    private String shortId = null;
    private String stickerId = null;
    /**
     * Which kind of argument opened the screen. onViewCreated sets at most one of the three, and
     * isVirtualSticker also feeds getTrafficSource.
     */
    private boolean isVirtualSticker = false;
    private boolean isMixSticker = false;
    private boolean isMineLocalSticker = false;
    private boolean noWaterEnabled = false;
    @Nullable
    private OnlineSticker currentSticker;
    private View headerView;
    private TextView authorView;
    private TextView similarStickersTitle;
    private TextView timeView;
    private CardView downloadBtn;
    private TextView downloadText;
    private ViewGroup adBottomContainer;
    private ImageView adBadge;
    private AVLoadingIndicatorView adLoading;
    private AVLoadingIndicatorView headerLoading;
    private SimpleDraweeView previewImage;
    private SimpleDraweeView previewThumb;
    private StickerFeedAdapter<BaseStickerItem> stickerAdapter;
    private RecyclerView stickerList;
    @Nullable
    private NoWaterAdViewModel noWaterViewModel;
    private View waTipView;
    private ViewGroup adContainer;
    private ConnectWABanner connectBanner;
    private FrameLayout bookmarkSuccessContainer;
    private AVLoadingIndicatorView downloadingView;
    private View operateLayout;
    private View dividerContainer;
    private LinearLayout retryLoadContainer;
    private CardBtn retryLoadBtn;
    /**
     * refreshBookmarkState posts collection type 2147483646 into collectedState and type 1 into
     * bookmarkedState; toggleBookmark also posts into bookmarkedState. postValue lets either be
     * updated off the main thread.
     */
    private MutableLiveData<Boolean> collectedState = new MutableLiveData<>();
    private MutableLiveData<Boolean> bookmarkedState = new MutableLiveData<>();

    /**
     * Listener for the sac1 ad shown before a normal add or download. On event 9 it unregisters
     * itself before calling the presenter, so a later event from the same ad cannot start a second
     * loadZalteLin(false). onDestroy also removes it, so an ad closed after the screen is
     * gone does not reach the presenter.
     */
    private final StickerLoadCallback stickerLoadCallback = new StickerLoadCallback() {
        @Override
        public void onAdEvent(AdWrapper ad, int event, Map<String, Object> extras) {
            // the download ad is done, continue with the download
            if (event == 9) {
                AdManager.getInstance().removeListener(stickerLoadCallback);
                getPresenter().loadZalteLin(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sticker_detail_style_1, container, false);
    }

    /**
     * Told the HD flag of every sticker that onStickerLoaded shows. It is attached from outside
     * through setHdStateListener and may stay null.
     */
    interface HdStateListener {
        void onHdStateChanged(boolean hd);
    }

    private ZalteLinFragment.HdStateListener hdStateListener;
    /**
     * Only stored and returned here, through setHdEnabled and isHdEnabled.
     */
    private boolean hdEnabled = false;

    /**
     * Handles taps on the items of the related-sticker grid. initRecyclerView hands this listener
     * to the adapter.
     */
    private StickerFeedAdapter.ItemListener<BaseStickerItem> itemListener = new StickerFeedAdapter.ItemListener<BaseStickerItem>() {

        @Override
        public void onItemAction(View v, final BaseStickerItem item) {
            // showPopupMenu may return null, and then neither a menu nor the click event follows.
            final PopupMenu popupMenu = ViewUtils.showPopupMenu(v.getContext(), v, R.menu.sticker_detail);
            if (null == popupMenu) {
                return;
            }
            Analytics.logEventWithParams("ZalteLin_Item_Menu_Click",
                    EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());

            // Only action_report does anything. onMenuItemClick returns true for every entry, so
            // every menu click counts as consumed.
            popupMenu.setOnMenuItemClickListener(menuItem -> onMenuItemClick(item, menuItem));
        }

        @Override
        public void onItemClick(View v, final BaseStickerItem item) {
            // Item taps are ignored while the header's downloading indicator is visible.
            if (downloadingView.isShown()) return;
            Analytics.logEvent("ZalteLin_Item_Click");

            // Local WhatsApp stickers open by file path. The two -1 arguments fill the slots that
            // the OnlineSticker branch fills with getIsHD and getAnim. Items holding any other
            // value type do nothing on click.
            if (item.getValue() instanceof WASticker) {
                WASticker sticker = ((WASticker) item.getValue());
                ContentOpener.openStickerWithSize(getActivity(), sticker.getPath(), null, null, null, false, "local_list", null, -1, -1, null);
            } else if (item.getValue() instanceof OnlineSticker) {
                // The url and large thumbnail go along as ZalteLinPreLoadData, the type this
                // fragment reads back from its "preview" argument.
                ZalteLinPreLoadData data = new ZalteLinPreLoadData(((OnlineSticker) item.getValue()).getUrl(), ((OnlineSticker) item.getValue()).getThumbWithSize(OnlineSticker.ThumbSize.LARGE));
                OnlineSticker onlineSticker = (OnlineSticker) item.getValue();
                ContentOpener.openStickerWithSize(getActivity(), ((OnlineSticker) item.getValue()).getId(), null, null, data, false, "relateds", null, onlineSticker.getIsHD(), onlineSticker.getAnim(), onlineSticker.getAuthorTypeName());
            }
        }

        private boolean onMenuItemClick(final BaseStickerItem item, MenuItem it) {
            if (it.getItemId() == R.id.action_report) {
                showListReportDialog(item);
            }
            return true;
        }

    };

    /**
     * Called after each sticker load: an HD sticker's button takes the HD add listener, any other
     * the alternative add listener.
     */
    private void bindDownloadButton(boolean isHd) {
        downloadBtn.setOnClickListener(isHd ? hdAddClickListener : addClickAltListener);
        downloadText.setText(R.string.add_to_keyboard);
    }

    /**
     * Rebuilt on every sticker load. It returns without effect while detached, and otherwise
     * configures the CustomTitleBar found in the host activity under R.id.title_bar: back, share
     * and a menu icon that opens showReportDialog.
     */
    private void setupTitleBar(String stickerId, String shortId) {
        Logger.debug(TAG, "short Id" + shortId + " sticker id:" + stickerId);
        if (getContext() == null || getActivity() == null) return;
        TitleBar.Action menuAction = new TitleBar.IconAction(requireContext(), R.drawable.menu_icon);
        menuAction.setOnClickListener(this::onMenuClick);
        View.OnClickListener shareClickListener = this::onShareClick;
        TitleBar.Action shareAction = new TitleBar.IconAction(requireContext(), R.drawable.share_btn_icon);
        shareAction.setOnClickListener(shareClickListener);

        CustomTitleBar titleBar = requireActivity().findViewById(R.id.title_bar);
        TitleBar.Config.Builder configBuilder = new TitleBar.Config.Builder()
                .setBackgroundColor(getResources().getColor(R.color.titlebar_bg))
                .setTitleColor(getResources().getColor(R.color.titlebar_title_color))
                .setOnBackClickListener(this::onCloseClick);
        configBuilder.addAction(shareAction).addAction(menuAction).setBackIcon(R.drawable.thin_back).setBackVisible(true);

        titleBar.setConfig(configBuilder.build());
        // With isSdPgcInfoEnabled on, the title is not set here. Otherwise an id containing
        // "sticker_show" gives "Show" when the default style is enabled, and every other id gives
        // the main_stickers string.
        if (!ConfigLoader.getInstance().isSdPgcInfoEnabled()) {
            final String title;
            if (StringUtils.contains(stickerId, "sticker_show") && StickerAssets.DEFAULT_STYLE.isEnabled()) {
                title = "Show";
            } else {
                title = getString(R.string.main_stickers);
            }
            titleBar.setTitle(title);
        }
    }

    /**
     * Runs from onResume while no dialog is showing. It drops any reported, already downloaded or
     * reported-author stickers, inserts sticker_related ads with the argument 2 again, and
     * redraws. It returns early when there is no adapter or it has no items.
     */
    private void refreshRelatedStickers() {
        if (stickerAdapter == null || CollectionUtils.isEmpty(stickerAdapter.getItems())) return;
        filterDownloadedStickers(stickerAdapter.getItems());
        FeedAdInserter.insertAds("sticker_related", stickerAdapter.getItems(), 2);
        stickerAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the dialog if none exists and tags it as a DOWNLOAD with FwDown_succDlg. The second
     * null check is needed because showDownloadDialog leaves the field null when the placement is
     * off. The presenter load with DetailParams(DOWNLOAD, true) runs either way.
     */
    private void startDownload() {
        if (downloadDialog == null) {
            showDownloadDialog();
        }
        if (downloadDialog != null) {
            downloadDialog.setFilePath("FwDown_succDlg");
            downloadDialog.setOperateType(DownloadHelper.OperateType.DOWNLOAD);
        }

        DetailParams detailParams = new DetailParams(DownloadHelper.OperateType.DOWNLOAD, true);
        getPresenter().loadStickerWithCallback(false, detailParams);
    }

    /**
     * Filters the adapter's list in place. Items that are not BaseStickerItem, such as ads, always
     * stay. Matches are collected first and removed with one removeAll, which avoids the
     * ConcurrentModificationException a removal inside the for-each would raise.
     */
    private void filterDownloadedStickers(List<FeedItem> items) {
        Set<String> reportedStickers = LocalStickerHelper.getReportStickerIds();
        List<String> installedStickers = new ArrayList<>(Arrays.asList(KeyValueStore.getInstance().getStringArray("OnlineStickersDownloaded")));
        List<FeedItem> stickersToRemove = new ArrayList<>();
        List<String> reportedUsers = UserHelper.getReportedUsers();
        // Checks run in order: the reported-sticker ids, then the ids stored under
        // OnlineStickersDownloaded, then the reported-user list. An empty author id never matches
        // that last list.
        for (FeedItem item : items) {
            if (!(item instanceof BaseStickerItem)) {
                continue;
            }
            BaseStickerItem sticker = (BaseStickerItem) item;
            if (reportedStickers.contains(sticker.getId())) {
                stickersToRemove.add(item);
            } else if (installedStickers.contains(sticker.getId())) {
                stickersToRemove.add(item);
            } else if (!StringUtils.isEmpty(sticker.getAuthorId()) && reportedUsers.contains(sticker.getAuthorId())) {
                stickersToRemove.add(item);
            }
        }
        items.removeAll(stickersToRemove);
    }

    /**
     * Creates nothing when the first flag of the placement status is false, so callers must check
     * downloadDialog again afterwards. Otherwise it starts the presenter's loading, wires the five
     * dialog callbacks, fills in convertedFile, shortId and stickerId as they stand now, and shows
     * the dialog as a child fragment.
     */
    private void showDownloadDialog() {
        boolean enabled = AdPlacementUtils.getPlacementStatus().first;
        if (!enabled) {
            return;
        }
        getPresenter().startLoading();
        downloadDialog = new DownloadHelper();
        downloadDialog.startDownload(requireActivity(), DownloadType.STICKER, DownloadDialog.Kind.STICKER);
        downloadDialog.setOnSuccess(this::onDownloadSeeMore);
        downloadDialog.setOnFail(this::onDownloadRetry);
        downloadDialog.setOnCancel(this::onDownloadClose);
        downloadDialog.setOnOops(this::onDownloadDialogSeeMore);
        downloadDialog.setOnResult(this::onDownloadDialogSelect);
        // convertedFile may not exist yet. updateDownloadFile, onShortIdChanged and
        // onStickerIdChanged fill in later values while the dialog is open.
        downloadDialog.displayFile(convertedFile);
        downloadDialog.updateTitle(shortId);
        downloadDialog.updateSubtitle(stickerId);
        downloadDialog.showDialog(getChildFragmentManager());
        Analytics.logEvent("ZalteLin_Dlg_Show_Download");
    }

    /**
     * Reads the portal extra from the launching intent. A null activity throws inside the try and
     * leaves portal empty. TrafficSourceHelper then turns the portal and the virtual-sticker flag
     * into the source tag.
     */
    private String getTrafficSource() {
        String portal = "";
        try {
            portal = getActivity().getIntent().getStringExtra("portal");
        } catch (Exception ignored) {
        }
        return TrafficSourceHelper.INSTANCE.getSource(portal, isVirtualSticker);
    }

    /**
     * Null unless the presenter is a ZalteLinPresenter.
     */
    @Nullable
    private OnlineSticker getCurrentSticker() {
        if (getPresenter() instanceof ZalteLinPresenter) {
            ZalteLinPresenter presenter = (ZalteLinPresenter) getPresenter();
            return presenter.getOnlineSticker();
        } else {
            return null;
        }
    }

    /**
     * Listens on the app event bus for the whole life of the fragment. Code 400011 compares its
     * message with "true" to get the upload flag, and every other code is only logged.
     */
    private void subscribeDownloadEvents() {
        downloadDisposable = new CompositeDisposable();
        EventBus.getDefault().toObservable(EventMessage.class)
                .subscribe(new EventObserver<EventMessage>() {
                    @Override
                    public void onNext(@NonNull EventMessage event) {
                        Logger.debug(TAG, "onNext: code=" + event.getCode() + "; msg=" + event.getMsg());
                        if (event.getCode() == 500000) {
                            // download result: "Ok", "Cancel" or "Failed"
                            onDownloadResult(event.getMsg());
                        } else if (event.getCode() == 400011) {
                            onApiUploadStatus(event.getMsg().equals(String.valueOf(true)));
                        }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        // Each subscription goes into downloadDisposable, so disposeDownloadEvents
                        // in onDestroy can end it.
                        downloadDisposable.add(disposable);
                    }
                });
    }

    /**
     * Unlike getTrafficSource, this uses requireActivity, and its IllegalStateException when
     * detached is swallowed. A null or empty portal becomes "default".
     */
    private String getPortalOrDefault() {
        String portal = null;
        try {
            portal = requireActivity().getIntent().getStringExtra("portal");
        } catch (Exception ignored) {
        }
        if (TextUtils.isEmpty(portal)) {
            portal = "default";
        }
        return portal;
    }

    /**
     * Disposes any earlier subscription first, so repeated onResume calls never stack subscribers.
     */
    private void subscribeDialogEvents() {
        disposeDialogEvents();
        bookmarkDisposable = new CompositeDisposable();
        EventBus.getDefault().toObservable(EventMessage.class)
                .subscribe(new EventObserver<EventMessage>() {
                    @Override
                    public void onNext(@NonNull EventMessage event) {
                        Logger.debug(TAG, "onNext: code=" + event.getCode() + "; msg=" + event.getMsg());
                        // code 1000 closes an open download dialog
                        if (event.getCode() == 1000 && null != downloadDialog) {
                            if (downloadDialog.isDialogShowing()) {
                                downloadDialog.dismissDialog();
                            }
                        }
                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable disposable) {
                        bookmarkDisposable.add(disposable);
                    }
                });
    }

    /**
     * Listeners are bound once per fragment instance. bindDownloadButton chooses between
     * hdAddClickListener and addClickAltListener.
     */
    private final View.OnClickListener sendClickListener = this::onSendClick;
    /**
     * Evaluated once, when the fragment object is constructed, from whatever config is loaded at
     * that moment.
     */
    private final boolean sdSendQueueEnabled = !StringUtils.isEmpty(ConfigLoader.getInstance().getSdSendQueue());
    private final View.OnClickListener spreadClickListener = this::onSpreadClick;
    private final View.OnClickListener hdAddClickListener = this::onHdAddClick;
    private final View.OnClickListener addClickListener = this::onAddClick;
    private final View.OnClickListener addClickAltListener = this::onAddClickAlt;
    private final View.OnClickListener hdDownloadClickListener = this::onHdDownloadClick;
    private final View.OnClickListener normalDownloadClickListener = this::onNormalDownloadClick;
    private final View.OnClickListener noWaterDownloadClickListener = this::onNoWaterDownloadClick;

    /**
     * Needs headerView and stickerAdapter, so initRecyclerView calls it last. The author stays
     * invisible until a sticker is loaded, and the header spinner runs until a preview image
     * arrives.
     */
    private void initViews() {
        dividerContainer = headerView.findViewById(R.id.divider_container);
        previewImage = headerView.findViewById(R.id.sticker_preview);
        previewThumb = headerView.findViewById(R.id.sticker_preview_thumb);
        authorView = headerView.findViewById(R.id.author);
        authorView.setVisibility(View.INVISIBLE);
        timeView = headerView.findViewById(androidx.media.R.id.time);
        previewThumb.setOnClickListener(this::onPreviewClick);
        headerLoading = headerView.findViewById(R.id.header_loading);
        headerLoading.setIndicatorColor(getResources().getColor(R.color.colorAccent));
        headerLoading.show();
        operateLayout = headerView.findViewById(R.id.operate_layout);
        downloadBtn = headerView.findViewById(R.id.download_btn);

        // Preloading sac1 here lets the add handlers find a ready ad when the user taps.
        AdInfo adInfo = AdPlacementUtils.getAdInfo("sac1");
        AdManager.getInstance().preload(adInfo);

        downloadText = headerView.findViewById(R.id.download_txt);
        downloadingView = headerView.findViewById(R.id.downloading);
        downloadingView.hide();
        waTipView = headerView.findViewById(R.id.wa_sticker_tip);
        headerView.findViewById(R.id.tip_close).setOnClickListener(this::onWaTipCloseClick);
        connectBanner = headerView.findViewById(R.id.connect_banner);
        retryLoadContainer = headerView.findViewById(R.id.retry_load_container);
        retryLoadBtn = headerView.findViewById(R.id.retry_load_btn);
        // updateConnectBanner touches stickerAdapter, which initRecyclerView has already created
        // at this point.
        updateConnectBanner();
        // The presenter starts listening before the first loadStickerFiles. loadStickerFiles is
        // also what the footer's onLoadMore calls for later pages.
        getPresenter().startListening();
        getPresenter().loadStickerFiles();
    }

    /**
     * Runs 800 ms after checkWaConnect reports a status. It hides the banner, sets footer state 2,
     * turns local stickers on, clears tab_sticker_wa_selected, and restarts presenter listening.
     */
    private void onConnectWaClick() {
        Analytics.logEvent("ZalteLin_Connect_Click");
        // 首先把 banner 消失
        connectBanner.setVisibility(View.GONE);
        stickerAdapter.setFooterState(2);
        StickerPrefs.enableStickerLocal();

        KeyValueStore.getInstance().putBoolean("tab_sticker_wa_selected", false);
        getPresenter().startListening();
    }

    /**
     * The subscription handle is discarded, which is why CheckResult is suppressed. Errors go to
     * logLoadError.
     */
    @SuppressLint("CheckResult")
    private void checkWaConnect() {
        NotificationUtils.observeWaConnect(getActivity())
                .subscribe(this::onWaConnectStatus, ZalteLinFragment::logLoadError);

    }

    /**
     * The connected value is not what decides here. Only NotificationUtils.isEnabled does, and
     * when it is false nothing happens.
     */
    private void onWaConnectStatus(Boolean connected) throws Exception {
        if (!NotificationUtils.isEnabled()) return;
        if (connectBanner != null) connectBanner.showConnected();
        ThreadUtils.runOnUiDelayed(this::onConnectWaClick, 800L);
    }

    /**
     * Called from onResume. The banner is hidden under scoped storage, when local stickers are
     * already enabled, when WA stickers are off in config, or with fewer than 10 local stickers;
     * for example, 9 local stickers keep it hidden.
     */
    private void updateConnectBannerVisibility() {
        if (null == connectBanner) {
            return;
        }
        boolean hidden = SafHelper.isScopedStorage() || StickerPrefs.isStickerLocalEnabled() || !ConfigLoader.getInstance().isWaStickerEnabled() || StickerCountHelper.getLocalCount() < 10;
        connectBanner.setVisibility(hidden ? View.GONE : View.VISIBLE);
        connectBanner.refresh();
    }

    /**
     * First-time setup from initViews, using the same hide rule as updateConnectBannerVisibility.
     * When the banner is shown, it also hides the WA tip, logs the show and wires the connect
     * callback to checkWaConnect.
     */
    private void updateConnectBanner() {
        connectBanner.setVisibility(View.VISIBLE);
        stickerAdapter.setFooterState(2);
        boolean hidden = SafHelper.isScopedStorage() || StickerPrefs.isStickerLocalEnabled() || !ConfigLoader.getInstance().isWaStickerEnabled() || StickerCountHelper.getLocalCount() < 10;
        if (hidden) {
            connectBanner.setVisibility(View.GONE);
        } else {
            // 这里显示banner
            waTipView.setVisibility(View.GONE);
            Analytics.logEvent("ZalteLin_Connect_Show");

            connectBanner.setOnConnect(this::onConnectBannerClick);

        }
    }

    /**
     * Registered with the view model in initViewModel, so an unlock that completes later starts
     * the same download as a click on an already unlocked button.
     */
    private Unit onNoWaterUnlock() {
        startDownload();
        return Unit.INSTANCE;
    }

    /**
     * Closing the tip also stores disableStickerLocalTip.
     */
    private void onWaTipCloseClick(View v) {
        Analytics.logEvent("ZalteLin_WA_Tip_Click");
        StickerPrefs.disableStickerLocalTip();
        waTipView.setVisibility(View.GONE);
    }

    private Unit onConnectBannerClick() {
        checkWaConnect();
        return Unit.INSTANCE;
    }

    /**
     * Clears the presenter's chosen sticker path, then opens the send dialog with previewUri and
     * originalFile. Both are set after show() and may still be null if the preview images have not
     * finished.
     */
    private void onSendClick(View v) {
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        Analytics.logEventWithParams("ZalteLin_Send_Click",
                EventReporter.create().addParam("author", getCurrentSticker() != null ? getCurrentSticker().getAuthorTypeName() : "").build());

        getPresenter().setStickerPath(null);
        SendStickerDialog dialog = new SendStickerDialog();
        dialog.show(getChildFragmentManager(), "sd_send_queue");
        dialog.setUri(previewUri);
        dialog.setFile(originalFile);

    }

    /**
     * Opens the spread url only when the presenter holds a sticker that carries spread info.
     * Otherwise the click is only logged.
     */
    private void onSpreadClick(View v) {
        Logger.debug("ZalteLin", "target click is : openSpreadClick");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        Analytics.logEvent("ZalteLin_Spread_Click");
        OnlineSticker onlineSticker = getPresenter().getOnlineSticker();
        if (onlineSticker != null) {
            SdSpreadHelper.SpreadInfo spreadInfo = onlineSticker.getSdSpreadInfo();
            if (spreadInfo != null) {
                SdSpreadHelper.jumpToUrl(getActivity(), spreadInfo.getUrl());
            }
        }
    }

    /**
     * HD add path. It logs the click with author, portal and traffic source, then calls
     * loadZalteLin(true). No sac1 ad is shown on this path.
     */
    private void onHdAddClick(View v) {
        Logger.debug("ZalteLin", "target click is : hdAddClick");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        if (getPresenter().isStickerReady()) {
            // Noti_Sticker_Detail_Dld is logged only when the presenter reports the sticker ready.
            Analytics.logEvent("Noti_Sticker_Detail_Dld");
        }
        EventParams eventParams = new EventParams()
                .addStickerAuthor(getCurrentSticker())
                .addPortal(getPortalOrDefault())
                .addFrom(getTrafficSource());
        Analytics.logEventWithParams("ZalteLin_Download_HD_Click", eventParams);
        boolean hasReward = AdManager.getInstance().getAd(AdPlacementUtils.getAdInfo("pdr1"), false) != null;
        if (!hasReward && !UserCenter.getInstance().isProUser()) {
            getPresenter().loadZalteLin(true);
        } else {
            getPresenter().loadZalteLin(true);
        }
    }

    /**
     * When ShowCounter allows an ad and a sac1 ad is ready, it registers stickerLoadCallback,
     * renders the ad, counts the show and returns, and the load waits for the ad's event 9.
     * Without an ad it loads at once.
     */
    private void onAddClick(View v) {
        Logger.debug("ZalteLin", "target click is : addClick");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        if (getPresenter().isStickerReady()) {
            Analytics.logEvent("Noti_Sticker_Detail_Dld");
        }
        EventParams eventParams = new EventParams()
                .addStickerAuthor(getCurrentSticker())
                .addPortal(getPortalOrDefault())
                .addFrom(getTrafficSource());
        Analytics.logEventWithParams("ZalteLin_Download_Click", eventParams);
        if (ShowCounter.getInstance().canShowAd(true)) {
            AdInfo adInfo = AdPlacementUtils.getAdInfo("sac1");
            AdWrapper adHolder = AdManager.getInstance().getAd(adInfo, true);
            if (adHolder != null) {
                AdManager.getInstance().addListener(adInfo, stickerLoadCallback);
                AdRenderer.render(getActivity(), adHolder, "sac1");
                ShowCounter.getInstance().markShowAd();
                // This early return also skips the click-count event below. That event is only
                // logged when no ad is shown.
                return;
            }
        }
        getPresenter().loadZalteLin(false);
        // Only a stored count of exactly 1 adds the extra event ZalteLin_Download_Click_1. This
        // code reads the count and never raises it.
        int downCount = KeyValueStore.getInstance().getInt("sticker_download_click_count");
        if (downCount == 1) {
            Analytics.logEvent("ZalteLin_Download_Click_" + downCount);
        }
    }

    /**
     * The listener bindDownloadButton puts on non-HD stickers. Its flow matches onAddClick: an
     * optional sac1 ad, then loadZalteLin(false).
     */
    private void onAddClickAlt(View v) {
        Logger.debug("ZalteLin", "target click is : addClick");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        if (getPresenter().isStickerReady()) {
            Analytics.logEvent("Noti_Sticker_Detail_Dld");
        }
        EventParams eventParams = new EventParams()
                .addStickerAuthor(getCurrentSticker())
                .addPortal(getPortalOrDefault())
                .addFrom(getTrafficSource());
        Analytics.logEventWithParams("ZalteLin_Download_Click", eventParams);
        if (ShowCounter.getInstance().canShowAd(true)) {
            AdInfo adInfo = AdPlacementUtils.getAdInfo("sac1");
            AdWrapper adHolder = AdManager.getInstance().getAd(adInfo, true);
            if (adHolder != null) {
                AdManager.getInstance().addListener(adInfo, stickerLoadCallback);
                AdRenderer.render(getActivity(), adHolder, "sac1");
                ShowCounter.getInstance().markShowAd();
                return;
            }
        }
        getPresenter().loadZalteLin(false);
        int downCount = KeyValueStore.getInstance().getInt("sticker_download_click_count");
        if (downCount == 1) {
            Analytics.logEvent("ZalteLin_Download_Click_" + downCount);
        }
    }

    /**
     * Same flow as onHdAddClick: log the HD click, then call loadZalteLin(true) without a sac1 ad.
     */
    private void onHdDownloadClick(View v) {
        Logger.debug("ZalteLin", "target click is : hdNormalDownloadClick");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        if (getPresenter().isStickerReady()) {
            Analytics.logEvent("Noti_Sticker_Detail_Dld");
        }
        EventParams eventParams = new EventParams()
                .addStickerAuthor(getCurrentSticker())
                .addPortal(getPortalOrDefault())
                .addFrom(getTrafficSource());
        Analytics.logEventWithParams("ZalteLin_Download_HD_Click", eventParams);
        boolean hasReward = AdManager.getInstance().getAd(AdPlacementUtils.getAdInfo("pdr1"), false) != null;
        if (!hasReward && !UserCenter.getInstance().isProUser()) {
            getPresenter().loadZalteLin(true);
        } else {
            getPresenter().loadZalteLin(true);
        }
    }

    /**
     * Same ad-then-load flow as onAddClick, for the normal download button.
     */
    private void onNormalDownloadClick(View v) {
        Logger.debug("ZalteLin", "target click is : normalDownload");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        if (getPresenter().isStickerReady()) {
            Analytics.logEvent("Noti_Sticker_Detail_Dld");
        }
        EventParams eventParams = new EventParams()
                .addStickerAuthor(getCurrentSticker())
                .addPortal(getPortalOrDefault())
                .addFrom(getTrafficSource());
        Analytics.logEventWithParams("ZalteLin_Download_Click", eventParams);

        if (ShowCounter.getInstance().canShowAd(true)) {
            AdInfo adInfo = AdPlacementUtils.getAdInfo("sac1");
            AdWrapper adHolder = AdManager.getInstance().getAd(adInfo, true);
            if (adHolder != null) {
                AdManager.getInstance().addListener(adInfo, stickerLoadCallback);
                AdRenderer.render(getActivity(), adHolder, "sac1");
                ShowCounter.getInstance().markShowAd();
                return;
            }
        }
        getPresenter().loadZalteLin(false);
        int downCount = KeyValueStore.getInstance().getInt("sticker_download_click_count");
        if (downCount == 1) {
            Analytics.logEvent("ZalteLin_Download_Click_" + downCount);
        }
    }

    /**
     * Unlike the other download handlers, it shows no sac1 ad and adds no traffic source to the
     * event. It goes straight to loadZalteLin(false).
     */
    private void onNoWaterDownloadClick(View v) {
        Logger.debug("ZalteLin", "target click is : normalDownload");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        if (getPresenter().isStickerReady()) {
            Analytics.logEvent("Noti_Sticker_Detail_Dld");
        }
        EventParams eventParams = new EventParams()
                .addStickerAuthor(getCurrentSticker())
                .addPortal(getPortalOrDefault());
        Analytics.logEventWithParams("ZalteLin_Download_Click", eventParams);
        getPresenter().loadZalteLin(false);
        int downCount = KeyValueStore.getInstance().getInt("sticker_download_click_count");
        if (downCount == 1) {
            Analytics.logEvent("ZalteLin_Download_Click_" + downCount);
        }
    }


    /**
     * Starts the watermark-free download once it is unlocked, otherwise asks for the unlock.
     */
    private final View.OnClickListener noWaterClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Logger.debug("ZalteLin", "target click is : noWaterClick");
            if (ViewUtils.isRepeatClick(v)) {
                return;
            }
            if (getPresenter().isStickerReady()) {
                Analytics.logEvent("Noti_Sticker_Detail_Dld");
            }
            EventParams eventParams = new EventParams()
                    .addStickerAuthor(getCurrentSticker());
            Analytics.logEventWithParams("ZalteLin_Fwdown_Click", eventParams);

            // noWaterViewModel is set in initViewModel before any view exists. requestUnlock is
            // left to the view model, whose unlock listener is onNoWaterUnlock.
            if (noWaterViewModel.isUnlocked()) {
                Logger.debug("ZalteLin", "no water is unlock!");
                startDownload();
            } else {
                Logger.debug("ZalteLin", "no water is lock!");
                noWaterViewModel.requestUnlock();
            }
        }

    };

    /**
     * Obtained from the activity's ViewModelProvider, so every fragment of one activity shares the
     * instance. Dismiss, count and loader bindings are attached before the lifecycle observer and
     * before init receives the activity's hashCode.
     */
    private void initViewModel() {
        noWaterViewModel = new ViewModelProvider(requireActivity()).get(NoWaterAdViewModel.class);

//      添加 noWater 回调
        noWaterViewModel.setOnUnlockListener(this::onNoWaterUnlock);

        NoWaterAdActions.bindAdDismiss(requireContext(), noWaterViewModel);

        NoWaterAdActions.bindAdCount(requireContext(), noWaterViewModel);

        NoWaterAdActions.bindAdLoader(requireActivity(), noWaterViewModel);

        getLifecycle().addObserver(noWaterViewModel);

        if (null != getActivity()) {
            noWaterViewModel.init(getActivity().hashCode());
        }

    }

    private static void onReportCancelClick(ConfirmDialog dialog, View v) {
        dialog.dismiss();
        Analytics.logEventWithParams("ZalteLin_Report_Cancel",
                EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
    }

    /**
     * Reports both ids of the pair. A null pair only closes the dialog.
     */
    private static void onReportSubmitClick(ConfirmDialog dialog, Pair<String, String> packPair, View v) {
        dialog.dismiss();
        if (null == packPair) {
            return;
        }
        LocalStickerHelper.reportSticker(packPair.first);
        LocalStickerHelper.reportSticker(packPair.second);
        Analytics.logEventWithParams("ZalteLin_Report_Submit",
                EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
    }

    /**
     * The share work is started in the presenter, and the click event is logged afterwards with
     * the author type or an empty string.
     */
    private void onShareClick(View v) {
        if (ViewUtils.isRepeatClick(v)) return;
        getPresenter().shareSticker();
        Analytics.logEventWithParams("ZalteLin_Share_Click",
                EventReporter.create().addParam("author", getCurrentSticker() != null ? getCurrentSticker().getAuthorTypeName() : "").build());
    }


    public void setHdStateListener(ZalteLinFragment.HdStateListener hdStateListener) {
        this.hdStateListener = hdStateListener;
    }

    public void setHdEnabled(boolean hdEnabled) {
        this.hdEnabled = hdEnabled;
    }

    public boolean isHdEnabled() {
        return hdEnabled;
    }

    /**
     * The dialog's "Add to WhatsApp": this dialog closes and the download is finished (send tip,
     * banner ad listener, the dialog reference cleared), then the presenter puts the sticker into
     * its box pack and adds that pack to WhatsApp, reporting its progress on a new dialog.
     */
    private Unit onDownloadSeeMore() {
        downloadDialog.dismissDialog();
        onDownloadFinished();
        getPresenter().onDownloadClick();
        return Unit.INSTANCE;
    }

    /**
     * The dialog's fail callback. It logs and retries the normal load; the dialog stays open and
     * keeps its reference.
     */
    private Unit onDownloadRetry() {
        Analytics.logEvent("ZalteLin_Dlg_Retry_Download");
        getPresenter().loadZalteLin(false);
        return Unit.INSTANCE;
    }

    /**
     * The dialog's cancel callback. It closes and forgets the dialog, then lets the presenter run
     * its pending download task.
     */
    private Unit onDownloadClose() {
        downloadDialog.dismissDialog();
        downloadDialog = null;
        getPresenter().runDownloadTask();
        return Unit.INSTANCE;
    }

    /**
     * Picks the portal tag. A DOWNLOAD dialog gives FwDown_succDLG when watermark-free download is
     * unlocked and Down_succDLG otherwise; any other type, or no dialog, gives Add_succDLG. For
     * example, startDownload followed by an unlocked view model gives FwDown_succDLG.
     */
    private Unit onDownloadDialogSeeMore() {
        String portal = downloadDialog != null && downloadDialog.getOperateType() == DownloadHelper.OperateType.DOWNLOAD
                ? noWaterViewModel.isUnlocked()
                ? "FwDown_succDLG"
                : "Down_succDLG"
                : "Add_succDLG";
        HashMap<String, String> params = new HashMap<>();
        params.put("portal", portal);
        Analytics.logEventWithParams("ZalteLin_Dlg_Seemore_Click", params);
        scrollToSimilarStickers();
        // Only the reference is dropped here, after the list has been scrolled to the
        // similar-stickers title.
        downloadDialog = null;
        return Unit.INSTANCE;
    }

    /**
     * The string the dialog returns becomes the presenter's sticker path.
     */
    private Unit onDownloadDialogSelect(String sticker) {
        getPresenter().setStickerPath(sticker);
        return Unit.INSTANCE;
    }

    /**
     * The state is read before the field is cleared, because only a SUCCESS state may show the
     * send tip, and then only if StickerDialogHelper allows it. The banner ad listener is re-added
     * whatever the state.
     */
    private void onDownloadFinished() {
        boolean success = downloadDialog != null && downloadDialog.getState() == DownloadHelper.DownloadState.SUCCESS;
        downloadDialog = null;
        getPresenter().addBannerAdListener();
        if (success && StickerDialogHelper.canShowSendTip(requireContext())) {
            StickerDialogHelper.showSendTip(getChildFragmentManager());
        }
    }

    @Override
    public void onAction(@NonNull String action) {
        switch (action) {
            case "Download":
                if (downloadBtn != null) {
                    // Share-sheet downloads go through noWaterClickListener, so they follow the
                    // watermark-free unlock path. downloadBtn serves as the view for its
                    // repeat-click check, and nothing happens before the header exists.
                    noWaterClickListener.onClick(downloadBtn);
                }
                break;
            case "Report":
                FragmentActivity activity = getActivity();
                // Reporting needs ZalteLinActivity's launcher. Under any other host, or
                // without a loaded sticker, nothing happens.
                boolean isDetail = activity instanceof ZalteLinActivity;
                if (isDetail) {
                    OnlineSticker sticker = getPresenter().getOnlineSticker();
                    if (sticker != null) {
                        ZalteLinActivity detailActivity = (ZalteLinActivity) activity;
                        detailActivity.reportLauncher.launch(ReportPageActivity.Companion.createIntent(activity, sticker));
                    }
                }
                break;
            case "Collect":
                // Collect toggles bookmark type 1 for the current sticker.
                toggleBookmark();
                break;
            case "Block":
                // "Block" adds the sticker id to the block list and closes the screen, but only
                // while the view and activity are still alive.
                OnlineSticker sticker = getPresenter().getOnlineSticker();
                if (sticker != null) {
                    KeyValueStore.getInstance().appendToArray("report_sticker_ids", sticker.getId());
                    if (getView() != null && !ViewUtils.isActivityDead(getActivity())) {
                        getActivity().finish();
                    }
                }
                break;
            default:
        }
    }


    /**
     * Nothing happens without a current sticker. Removing posts false. Adding maps the sticker to
     * a collection item, posts true and shows the success toast.
     */
    private void toggleBookmark() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker == null) {
            return;
        }
        if (CollectionManager.getInstance().isCollected(sticker.getId(), 1)) {
            Analytics.logEvent("ZalteLin_unBookmark_Click");
            CollectionManager.getInstance().remove(sticker.getId(), null, 1);
            bookmarkedState.postValue(false);
        } else {
            Analytics.logEvent("ZalteLin_Bookmark_Click");
            CollectionManager.getInstance().add(null, 1, CollectionItemMapper.fromSticker(sticker));
            bookmarkedState.postValue(true);
            ToastUtils.showShortRes(AppContext.getContext(), R.string.collection_success);
        }
    }

    private void onMenuClick(View v) {
        showReportDialog();
    }

    /**
     * Finishes the host activity unless it is already dead.
     */
    private void onCloseClick(View v) {
        if (ViewUtils.isActivityDead(getActivity())) {
            return;
        }
        getActivity().finish();
    }

    /**
     * Taps on the thumbnail forward to previewImage, whose click listener onOperationArea
     * installs.
     */
    private void onPreviewClick(View v) {
        previewImage.performClick();
    }

    /**
     * Order: the event-bus subscription first, then the sac1 listener so that a late ad close
     * cannot reach the presenter, then the banner ad and its container, and super last.
     */
    @Override
    public void onDestroy() {
        disposeDownloadEvents();
        AdManager.getInstance().removeListener(stickerLoadCallback);
        AdRenderer.destroy(adHolder);
        AdViewHelper.clear(adContainer);
        super.onDestroy();
    }

    /**
     * After the first call the field is null, so a repeated call returns at the null check.
     */
    private void disposeDownloadEvents() {
        if (null == downloadDisposable) {
            return;
        }
        if (!downloadDisposable.isDisposed()) {
            downloadDisposable.clear();
            downloadDisposable.dispose();
        }
        downloadDisposable = null;
    }

    /**
     * Hides the list ads and drops the dialog-event subscription; onResume restores both.
     */
    @Override
    public void onPause() {
        super.onPause();
        stickerAdapter.hideAds();
        disposeDialogEvents();
    }

    private void disposeDialogEvents() {
        if (null == bookmarkDisposable) {
            return;
        }
        if (!bookmarkDisposable.isDisposed()) {
            bookmarkDisposable.clear();
            bookmarkDisposable.dispose();
        }
        bookmarkDisposable = null;
    }

    /**
     * Requests detail with false, resubscribes to dialog events, and refreshes the related list
     * only while no download dialog is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        stickerAdapter.showAds();
        getPresenter().requestDetail(false);

        subscribeDialogEvents();
        if (null == downloadDialog || !downloadDialog.isDialogShowing()) {
            if (!rewardAdShown) {
                rewardAdShown = false;
            }
            refreshRelatedStickers();
        }
        // A dialog that is showing in SUCCESS state is told about success again. It gets true when
        // WhatsApp download is allowed, otherwise the presenter's isDownloadComplete.
        if (null != downloadDialog && downloadDialog.isDialogShowing()
                && downloadDialog.getState() == DownloadHelper.DownloadState.SUCCESS) {
            if (WhatsAppHelper.canWaDownload(false)) {
                downloadDialog.notifySuccess(true);
            } else {
                downloadDialog.notifySuccess(getPresenter().isDownloadComplete());
            }
        }
        // Banner visibility and bookmark state are re-read here because both can change while the
        // screen is in the background.
        updateConnectBannerVisibility();
        refreshBookmarkState();
    }

    /**
     * Without a current sticker nothing is posted. Otherwise it checks collection type 2147483646
     * and then type 1 for the same id.
     */
    private void refreshBookmarkState() {
        OnlineSticker sticker = getCurrentSticker();
        if (sticker == null) {
            return;
        }
        boolean collected = CollectionManager.getInstance().isCollected(sticker.getId(), 2147483646);
        collectedState.postValue(collected);
        collected = CollectionManager.getInstance().isCollected(sticker.getId(), 1);
        bookmarkedState.postValue(collected);
    }

    /**
     * The view model must exist before any click. initRecyclerView has to run before the argument
     * handling, because loadPreviewImages needs previewImage.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noWaterEnabled = ConfigLoader.getInstance().isShareActionSheetEnabled();
        initViewModel();

        if (view instanceof ViewGroup) {
            initRecyclerView((ViewGroup) view);
        }

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Argument types are checked in order: virtualSticker, mixToolSticker,
            // mineLocalSticker. The first match wins, so at most one flag is set.
            if (arguments.get("virtualSticker") instanceof VirtualSticker) {
                VirtualSticker sticker = (VirtualSticker) arguments.get("virtualSticker");
                getPresenter().setVirtualSticker(sticker);
                isVirtualSticker = true;
            } else if (arguments.get("mixToolSticker") instanceof MixSticker) {
                MixSticker mixSticker = (MixSticker) arguments.get("mixToolSticker");
                getPresenter().setMixSticker(mixSticker);
                isMixSticker = true;
            } else if (arguments.get("mineLocalSticker") instanceof SimpleSticker) {
                SimpleSticker simpleSticker = (SimpleSticker) arguments.get("mineLocalSticker");
                getPresenter().setSimpleSticker(simpleSticker);
                isMineLocalSticker = true;
            }
            // The remaining string arguments map as follows: "sticker" becomes the selected pack
            // id, "templateId" the pack title, "docName" the source tag and "tenorTags" the tag
            // list; missing keys pass null.
            getPresenter().setSelectedPackId(arguments.getString("sticker"));
            getPresenter().setSource(arguments.getString("source"));
            getPresenter().setPackTitle(arguments.getString("templateId"));
            getPresenter().setSourceTag(arguments.getString("docName"));
            getPresenter().setTags(arguments.getStringArrayList("tenorTags"));

            // "preview" carries a ZalteLinPreLoadData like the one itemListener builds, so the
            // image can show before the presenter's load ends. An empty second url means no
            // thumbnail, and parse errors are swallowed.
            if (arguments.containsKey("preview")) {
                Parcelable preview = arguments.getParcelable("preview");
                if (preview instanceof ZalteLinPreLoadData) {
                    ZalteLinPreLoadData data = (ZalteLinPreLoadData) preview;
                    try {
                        loadPreviewImages(Uri.parse(data.getUrl()), StringUtils.isEmpty(data.getSecondUrl())
                                ? null : Uri.parse(data.getSecondUrl()));
                    } catch (Throwable ignored) {
                    }
                }
            }
        }
        // subscribeDownloadEvents is only called here, so onDestroy's disposeDownloadEvents is its
        // single counterpart.
        subscribeDownloadEvents();
        getPresenter().addBannerAdListener();
    }

    /**
     * When onMoreClicked returns true, no dialog is shown. Otherwise the pack pair is read before
     * the dialog opens, and the dialog cannot be dismissed by a cancel outside its buttons.
     */
    void showReportDialog() {
        if (getPresenter().onMoreClicked()) {
            return;
        }
        final Pair<String, String> packPair = getPresenter().getPackPair();
        Analytics.logEventWithParams("ZalteLin_Report_Show",
                EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
        final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
        confirmDialog.setTitleText(getString(R.string.warning_tip));
        confirmDialog.setMessage(getString(R.string.report_pack_tip));
        confirmDialog.setCancelable(false);
        confirmDialog.setCancelClickListener(v -> onReportCancelClick(confirmDialog, v));
        confirmDialog.setSubmitClickListener(v -> onReportSubmitClick(confirmDialog, packPair, v));
        confirmDialog.show();
    }


    /**
     * Runs on a background thread. It caches the sticker from url under id, stores it as
     * originalFile, makes a watermarked copy, stores that as convertedFile and hands it to any
     * open dialog through updateDownloadFile. A null at either step stops it there.
     */
    private void downloadPreviewFile(String id, String url) {
        ThreadUtils.runBackground(new BackgroundTask() {
            @Override
            public void run() {
                // id is the current stickerId field. A preview from the arguments can reach this
                // point before onStickerLoaded has set that field.
                File originalFile = StickerFiles.cacheSticker(id, url);
                if (null == originalFile) {
                    return;
                }
                ZalteLinFragment.this.originalFile = originalFile;
                File convertedFile = StickerFiles.addWatermark(originalFile, id);
                if (null == convertedFile) {
                    return;
                }
                ZalteLinFragment.this.convertedFile = convertedFile;
                updateDownloadFile();
            }
        }, 0L);
    }

    /**
     * Only a ZalteLinActivity host reacts. Its title live data gets the sticker id, its tab
     * switches to COMMENT and its billing flag is set to true.
     */
    private void openComments(String stickerId) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (getActivity() instanceof ZalteLinActivity) {
                    ZalteLinActivity activity = (ZalteLinActivity) getActivity();
                    activity.titleLiveData.setValue(stickerId);
                    activity.tabLiveData.setValue(TabType.COMMENT);
                    activity.billingLiveData.setValue(true);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Posts to the UI thread. A null sticker leaves currentSticker as it was.
     */
    private void setCurrentStickerAsync(@Nullable final OnlineSticker sticker,
                                        @Nullable Boolean reported,
                                        @Nullable Boolean installed) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (sticker == null) {
                    return;
                }
                currentSticker = sticker;
            }
        }, 0L, 0L);
    }

    /**
     * Static, so that checkWaConnect can pass it as the error consumer by method reference.
     */
    private static void logLoadError(Throwable throwable) throws Exception {
        Logger.error("ZalteLin", throwable);
    }

    /**
     * Only logs the flag, and only while the activity, the view and a download dialog all exist.
     */
    private void onApiUploadStatus(final boolean success) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (ViewUtils.isActivityDead(getActivity())) {
                    return;
                }
                if (getView() == null || !isAdded()) {
                    return;
                }
                if (downloadDialog == null) {
                    return;
                }
                Logger.debug(TAG, "onApiUploadStatus: " + success);
            }
        }, 0L, 0L);
    }

    /**
     * Copies the uri's content into the cache on a background thread, then opens the copy by path
     * together with the original uri string. A failed copy does nothing.
     */
    private void openLocalSticker(final Uri uri) {
        ThreadUtils.runBackground(new BackgroundTask() {
            @Override
            public void run() {
                File file = SafHelper.copyToCache(uri);
                if (null == file) {
                    return;
                }
                ContentOpener.openStickerWithSize(getActivity(), file.getAbsolutePath(), null, uri.toString(), null,
                        false, "local_list", null, -1, -1, null);
            }

        }, 0L);
    }

    private void scrollToSimilarStickers() {
        StickerPackUiHelper.smoothToRecommend(stickerList, similarStickersTitle);
    }

    /**
     * Submitting reports the item's id and removes that item from the adapter at once. Cancel only
     * closes the dialog and logs.
     */
    private void showListReportDialog(final BaseStickerItem item) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Analytics.logEventWithParams("ZalteLin_List_Report_Show",
                        EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
                final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setTitleText(getString(R.string.warning_tip));
                confirmDialog.setMessage(getString(R.string.report_pack_tip));
                confirmDialog.setCancelable(false);
                confirmDialog.setCancelClickListener(v -> onCancel(confirmDialog, v));
                confirmDialog.setSubmitClickListener(v -> onSubmit(confirmDialog, item, v));
                confirmDialog.show();
            }

            private static void onCancel(final ConfirmDialog dialog, View v) {
                dialog.dismiss();
                Analytics.logEventWithParams("ZalteLin_List_Report_Cancel",
                        EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
            }

            private void onSubmit(final ConfirmDialog dialog, final BaseStickerItem item, View v) {
                dialog.dismiss();
                LocalStickerHelper.reportSticker(item.getId());
                stickerAdapter.removeItem(item);
                Analytics.logEventWithParams("ZalteLin_List_Report_Submit",
                        EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
            }

        }, 0L, 0L);
    }

    /**
     * Reported by uri string. Every DocStickerItem whose uri matches, ignoring case, is removed.
     * The loop runs over a copy, so removeItem never changes the list being iterated.
     */
    private void showDocReportDialog(final Uri uri) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Analytics.logEventWithParams("ZalteLin_List_Report_Show",
                        EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
                final ConfirmDialog confirmDialog = new ConfirmDialog(getActivity());
                confirmDialog.setTitleText(getString(R.string.warning_tip));
                confirmDialog.setMessage(getString(R.string.report_pack_tip));
                confirmDialog.setCancelable(false);
                confirmDialog.setCancelClickListener(v -> onCancel(confirmDialog, v));
                confirmDialog.setSubmitClickListener(v -> onSubmit(confirmDialog, uri, v));
                confirmDialog.show();
            }

            private static void onCancel(final ConfirmDialog dialog, View v) {
                dialog.dismiss();
                Analytics.logEventWithParams("ZalteLin_List_Report_Cancel",
                        EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
            }

            private void onSubmit(final ConfirmDialog dialog, Uri uri, View v) {
                dialog.dismiss();
                LocalStickerHelper.reportSticker(uri.toString());
                final List<FeedItem> items = new ArrayList<>(stickerAdapter.getItems());
                for (FeedItem item : items) {
                    if (item instanceof DocStickerItem &&
                            StringUtils.equalsIgnoreCase(uri.toString(), ((DocStickerItem) item).getUri().toString())) {
                        stickerAdapter.removeItem(item);
                    }
                }
                Analytics.logEventWithParams("ZalteLin_List_Report_Submit",
                        EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
            }
        }, 0L, 0L);
    }

    /**
     * With cleanFirst, an append keeps only the WhatsApp sticker items and a fresh load keeps only
     * the selectable online ones. For example, 3 WhatsApp and 5 online items plus append=true
     * leave 3 items, and the new stickers follow them.
     */
    @Override
    public void showRelatedStickers(List<BaseStickerItem> stickers, boolean append, boolean cleanFirst) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (ViewUtils.isActivityDead(getActivity())) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                similarStickersTitle.setVisibility(View.VISIBLE);
                if (cleanFirst) {
                    final List<FeedItem> filteredItems = new ArrayList<>();
                    for (FeedItem item : stickerAdapter.getItems()) {
                        if (item instanceof WhatsAppStickerItem && append) {
                            filteredItems.add(item);
                        } else if (item instanceof SelectableOnlineStickerItem && !append) {
                            filteredItems.add(item);
                        }
                    }
                    stickerAdapter.retainItems(filteredItems);
                }
                // Ads are placed among the new items with reference to the existing list. Appends
                // always get them; a prepend at index 0 gets them only when the adapter already
                // has loaded items.
                final List<FeedItem> tempItems = new ArrayList<>(stickers);
                if (append) {
                    FeedAdHelper.insertAds("sticker_related", stickerAdapter.getItems(),
                            tempItems, 2);
                    stickerAdapter.appendItems(tempItems);
                } else {
                    if (stickerAdapter.hasLoadedItems()) {
                        FeedAdHelper.insertAds("sticker_related", stickerAdapter.getItems(),
                                tempItems, 2);
                    }
                    stickerAdapter.insertItems(0, tempItems);
                }
                // Footer state 4 is set after every batch, whichever way it was added.
                stickerAdapter.setFooterState(4);
                stickerAdapter.notifyDataSetChanged();
            }
        }, 0L, 0L);
    }

    @Override
    @NonNull
    public String getStickerTitle() {
        return getPresenter().getStickerTitle();
    }

    @Override
    @Nullable
    public File getStickerFile() {
        return getPresenter().getStickerFile();
    }

    /**
     * With append, every existing item that is not a DocStickerItem is removed first, so earlier
     * doc items stay and the new ones follow them. Without append nothing is removed, and the new
     * uris are added after the current items.
     */
    @Override
    public void onDocStickers(List<Uri> uris, boolean append) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (ViewUtils.isActivityDead(getActivity())) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                if (append) {
                    List<FeedItem> filteredItems = new ArrayList<>();
                    for (FeedItem item : stickerAdapter.getItems()) {
                        if (item instanceof DocStickerItem) {
                            filteredItems.add(item);
                        }
                    }
                    stickerAdapter.retainItems(filteredItems);
                }
                List<DocStickerItem> items = new ArrayList<>();
                for (Uri uri : uris) {
                    items.add(new DocStickerItem(uri));
                }
                Logger.debug(TAG, "notifyRecommendDocSticker: " + items.size());
                stickerAdapter.appendItems(new ArrayList<FeedItem>(items));
                stickerAdapter.notifyDataSetChanged();
            }
        }, 0L, 0L);
    }

    /**
     * Sends one "view" action for the tag list from the decorator. Nothing is sent while detached
     * or when the list is null or empty.
     */
    private void reportViews(List<String> stickerIds) {
        if (getContext() == null || stickerIds == null || CollectionUtils.isEmpty(stickerIds)) {
            return;
        }
        ActionReporter.report(getContext(), "view", stickerIds);
    }

    @Override
    public void onEmptyOperation(boolean allowBusy) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {}
        }, 0L, 0L);
    }

    /**
     * Hides the downloading spinner and shows the button text again. onDownloadFailed also goes
     * through here.
     */
    @Override
    public void onOperationFailed() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "download dlg state = operationFailed");
                downloadingView.smoothToHide();
                downloadText.setVisibility(View.VISIBLE);
            }
        }, 0L, 0L);
    }

    @Override
    public void onOperationSuccess(boolean showToast) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "download dlg state = operationSuccess");
            }
        }, 0L, 0L);
    }

    /**
     * The loading toast from showLoading is dismissed 500 ms later.
     */
    @Override
    public void onOperationCompleted() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                ToastHelper.dismissDelayed(getActivity(), 500L);
            }
        }, 0L, 0L);
    }

    /**
     * With a dialog open, it gets true when WhatsApp download is allowed. Otherwise the success
     * value comes from whether the box pack chosen by isPackInstalled is whitelisted; a missing
     * pack counts as false.
     */
    @Override
    public void onDownloadSucceeded(boolean completed, boolean showToast) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "download dlg state = downloadSucc");
                if (null != downloadDialog) {
                    if (WhatsAppHelper.canWaDownload(false)) {
                        downloadDialog.notifySuccess(true);
                    } else {
                        downloadDialog.notifySuccess(false);
                        StickerPack pack = PackBoxHelper.getBoxPack(getPresenter().isPackInstalled());
                        boolean whitelisted = pack != null && StickerWhitelist.isWhitelisted(AppContext.getContext(), pack.getIdentifier());
                        downloadDialog.notifySuccess(whitelisted);
                    }
                }
                onOperationSuccess(showToast);
                Analytics.logEventWithParams("ZalteLin_Tap_Show",
                        EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
            }
        }, 0L, 0L);
    }

    /**
     * An empty id is ignored. Otherwise the field and an open dialog's title are updated together.
     */
    @Override
    public void onShortIdChanged(String shortId) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(shortId)) {
                    return;
                }
                ZalteLinFragment.this.shortId = shortId;
                if (null != downloadDialog) {
                    downloadDialog.updateTitle(ZalteLinFragment.this.shortId);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Opens the share sheet with the link and pack id. Cancelling logs the event and dismisses the
     * loading toast through onOperationCompleted, and any exception in that path is swallowed.
     */
    @Override
    public void onShare(long packId, String shareLink) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                DialogHelper.showShareSheet(getActivity(), shareLink, false, packId, this::onShareCancel);
            }

            private void onShareCancel() {
                try {
                    Analytics.logEventWithParams("ZalteLin_Share_Cancel",
                            EventReporter.create().addParam("lang", ConfigLoader.getInstance().getContentLang2() + "").build());
                    onOperationCompleted();
                } catch (Exception ignored) {
                }
            }
        }, 0L, 0L);
    }

    /**
     * Shows the login reward dialog. Close only logs and dismisses; reward asks the presenter for
     * a reward ad, and onPdAdLoaded renders a pdr1 ad when the presenter delivers one.
     */
    @Override
    public void onDownloadDialogOpen() {
        ThreadUtils.runOnUi(new UiTask() {

            @Override
            public void run() {
                final LoginRewardDialog dialog = new LoginRewardDialog(getActivity(), true, "ZalteLin");
                dialog.setCloseClickListener(v1 -> onClose(dialog, v1));
                dialog.setRewardClickListener(v1 -> onReward(dialog, v1));
                dialog.show();
                Analytics.logEvent("ZalteLin_RewardDlg_Show");
            }

            private static void onClose(LoginRewardDialog dialog, View v) {
                Analytics.logEvent("ZalteLin_RewardDlg_Close");
                dialog.dismiss();
            }

            private void onReward(LoginRewardDialog dialog, View v) {
                getPresenter().loadRewardAd();
                dialog.dismiss();
                Analytics.logEvent("ZalteLin_RewardDlg_Reward");
            }
        }, 0L, 0L);
    }

    /**
     * Binds the big preview to open comments for this sticker and records the sticker as
     * currentSticker. The check for a live activity and an attached fragment guards previewImage.
     */
    @Override
    public void onOperationArea(OnlineSticker sticker) {
        ThreadUtils.runOnUi(new UiTask() {

            @Override
            public void run() {
                Logger.debug(TAG, "notifyOperationArea: online sticker=" + sticker);
                if (ViewUtils.isActivityDead(getActivity())) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                previewImage.setOnClickListener(v -> onPreviewClicked(sticker, v));
                setCurrentStickerAsync(sticker, null, null);
            }

            // Repeat taps and a null sticker are ignored. Otherwise comments open for the
            // sticker's id.
            private void onPreviewClicked(OnlineSticker sticker, View v) {
                if (ViewUtils.isRepeatClick(v)) {
                    return;
                }
                if (sticker == null) {
                    return;
                }
                Analytics.logEvent("ZalteLin_Preview_Click");
                openComments(sticker.getId());
            }
        }, 0L, 0L);
    }

    /**
     * The holder is kept for onDestroy. The container is cleared before the new banner content is
     * rendered as sdb1, so at most one banner sits in it. adContainer is whichever one
     * initRecyclerView chose by ad style.
     */
    @Override
    public void onAdLoaded(AdWrapper holder) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                adHolder = holder;
                AdViewHelper.clear(adContainer);
                View bannerAd = View.inflate(getActivity(), R.layout.ads_banner_content, null);
                AdRenderer.renderBanner(getActivity(), adContainer, bannerAd, holder, "sdb1");
                adBadge.setVisibility(View.VISIBLE);
                adLoading.setVisibility(View.GONE);
            }
        }, 0L, 0L);
    }

    /**
     * Everything comes from the presenter's decorator, and a null decorator stops the update. View
     * reports are sent before the liveness checks, so they go out even when the screen is already
     * gone.
     */
    @Override
    public void onStickerLoaded() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                final StickerMetadataDecorator decorator = getPresenter().getPackInfo();
                if (decorator == null) {
                    return;
                }
                final Uri uri = decorator.generateStickerUri();
                final Uri secondUri = decorator.generateSecondUri();
                final String authorName = decorator.generateAuthName();
                final long createTime = decorator.generateCreateTime();
                boolean isTemplate = decorator.isTemplateSticker();
                boolean isHd = decorator.isHdSticker();
                boolean isWhiteListed = decorator.isTemplateFlag();
                decorator.isHdFlag();
                String shortId = decorator.generateShortId();
                String stickerId = decorator.generateStickerId();
                final List<String> stickerIds = decorator.getTags();
                reportViews(stickerIds);
                Logger.debug(TAG, "notifySticker uri=" + uri.toString() + "; secondUri="
                        + (secondUri == null ? "null" : secondUri.toString()) + "; authorName=" + authorName
                        + "; createTime=" + createTime + "; isTemplate=" + isTemplate + "; isWhiteListed=" + isWhiteListed + "; isHd = " + isHd);
                if (ViewUtils.isActivityDead(getActivity())) {
                    return;
                }
                if (!isAdded()) {
                    return;
                }
                // The ids are stored before the dialog and title bar are updated; a null shortId
                // reaches setupTitleBar as an empty string.
                ZalteLinFragment.this.shortId = shortId;
                ZalteLinFragment.this.stickerId = stickerId;
                if (null != downloadDialog) {
                    downloadDialog.updateTitle(shortId);
                    downloadDialog.updateSubtitle(stickerId);
                }
                setupTitleBar(stickerId, shortId == null ? "" : shortId);
                loadPreviewImages(uri, secondUri);
                authorView.setText(authorName);
                // createTime is turned into a Date and formatted as relative age.
                timeView.setText(DateUtils.formatTimeAgo(new Date(createTime)));
                operateLayout.setVisibility(View.VISIBLE);
                if (hdStateListener != null) {
                    hdStateListener.onHdStateChanged(isHd);
                }
                // The list's tag marks the first load: only the first onStickerLoaded scrolls back
                // to the top. The value 1 only means "already set", and later loads keep the
                // scroll position.
                if (stickerList.getTag() == null) {
                    // 首次
                    stickerList.setTag(1);
                    stickerList.scrollToPosition(0);
                }
                // Run on every load, because the HD flag decides which listener the button gets.
                bindDownloadButton(isHd);
            }
        }, 0L, 0L);
    }

    /**
     * Posts to the UI thread. A secondUri loads into previewThumb and hides the header spinner
     * when it arrives. The uri loads into previewImage; when its final image is set, the spinner
     * and thumbnail hide and downloadPreviewFile starts. Both requests reuse the view's old
     * controller.
     */
    private void loadPreviewImages(Uri uri, @Nullable final Uri secondUri) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (previewImage == null) {
                    return;
                }
                if (secondUri != null) {
                    ImageRequest thumbRequest = ImageRequest.fromUri(ImageLoader.toImageUri(secondUri));
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(thumbRequest)
                            .setAutoPlayAnimations(true)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    ThreadUtils.runOnUi(new UiTask() {
                                        @Override
                                        public void run() {
                                            if (headerLoading != null) {
                                                headerLoading.hide();
                                            }
                                        }
                                    }, 0L, 0L);
                                }
                            })
                            .setOldController(previewThumb.getController())
                            .build();
                    previewThumb.setController(controller);
                }
                if (uri != null) {
                    // previewUri is set before the request, so the send dialog gets it even before
                    // the image arrives.
                    previewUri = ImageLoader.toImageUri(uri);
                    ImageRequest request = ImageRequest.fromUri(previewUri);
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(request)
                            .setAutoPlayAnimations(true)
                            .setControllerListener(new BaseControllerListener<ImageInfo>() {
                                @Override
                                public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                                    ThreadUtils.runOnUi(new UiTask() {
                                        @Override
                                        public void run() {
                                            // if fragment destroy exception
                                            if (getContext() == null) {
                                                return;
                                            }
                                            if (headerLoading != null) {
                                                headerLoading.hide();
                                            }
                                            previewThumb.setVisibility(View.GONE);
                                            downloadPreviewFile(stickerId, previewUri.toString());
                                        }
                                    }, 0L, 0L);
                                }
                            })
                            .setOldController(previewImage.getController())
                            .build();
                    previewImage.setController(controller);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Needs both an open dialog and a converted file. It is called from the background thread in
     * downloadPreviewFile and posts to the UI thread.
     */
    private void updateDownloadFile() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (null == downloadDialog || null == convertedFile) {
                    return;
                }
                downloadDialog.displayFile(convertedFile);
            }
        }, 0L, 0L);
    }

    /**
     * Maps the bus strings Ok, Cancel and Failed to states. Any other string is ignored.
     * onDownloadStateChanged posts the actual dialog update to the UI thread.
     */
    private void onDownloadResult(final String result) {
        ThreadUtils.runBackground(new BackgroundTask() {
            @Override
            public void run() {
                switch (result) {
                    case "Ok":
                        onDownloadStateChanged(DownloadHelper.DownloadState.SUCCESS);
                        break;
                    case "Cancel":
                        onDownloadStateChanged(DownloadHelper.DownloadState.CANCEL);
                        break;
                    case "Failed":
                        onDownloadStateChanged(DownloadHelper.DownloadState.FAIL);
                        break;
                    default:
                        break;
                }
            }
        }, 0L);
    }

    /**
     * An empty id is ignored. Otherwise the field and an open dialog's subtitle are updated
     * together.
     */
    @Override
    public void onStickerIdChanged(final String id) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (StringUtils.isEmpty(id)) {
                    return;
                }
                stickerId = id;
                if (null != downloadDialog) {
                    downloadDialog.updateSubtitle(stickerId);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Shows the retry area. A tap hides it again and requests detail once more; every call
     * replaces the click listener.
     */
    @Override
    public void showRetryLoad() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (retryLoadBtn == null || retryLoadContainer == null) {
                    return;
                }
                retryLoadContainer.setVisibility(View.VISIBLE);
                retryLoadBtn.setOnClickListener(v -> onRetryClick(v));
            }

            private void onRetryClick(View v) {
                if (ViewUtils.isRepeatClick(v)) {
                    return;
                }
                retryLoadContainer.setVisibility(View.GONE);
                getPresenter().requestDetail(false);
            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadStart(boolean download) {
    }

    /**
     * Shows a loading toast and schedules its dismissal after timeoutMs, unless the activity is
     * already dead.
     */
    @Override
    public void showLoading(long timeoutMs, String message) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (ViewUtils.isActivityDead(getActivity())) {
                    return;
                }
                ToastHelper.showLoading(getActivity(), message, false);
                ToastHelper.dismissDelayed(getActivity(), timeoutMs);
            }
        }, 0L, 0L);
    }

    /**
     * An open download dialog gets the author as its subtitle.
     */
    @Override
    public void setSubtitle(String author) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (null != downloadDialog && !StringUtils.isEmpty(author)) {
                    downloadDialog.updateSubtitle(author);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Opens the dialog if none is open, subject to the same placement rule, and puts it into the
     * prepare state.
     */
    @Override
    public void showRetryDownload() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "download dlg state = downloadStart");
                if (null == downloadDialog) {
                    showDownloadDialog();
                }
                if (null != downloadDialog) {
                    downloadDialog.notifyPrepare();
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadConnect() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "download dlg state = downloadConnect");
                if (null != downloadDialog) {
                    downloadDialog.notifyConnect();
                }
            }
        }, 0L, 0L);
    }

    @Nullable
    @Override
    public String getShareLink() {
        return getPresenter().getShareLink();
    }

    /**
     * Restores the button through onOperationFailed and tells an open dialog about the failure.
     * The toast only appears when completed is true.
     */
    @Override
    public void onDownloadFailed(boolean completed) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "download dlg state = downloadFailed");
                onOperationFailed();
                if (null != downloadDialog) {
                    downloadDialog.notifyFail();
                }
                if (completed) {
                    ToastUtils.showShortRes(getActivity(), R.string.download_failed);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Nothing happens without a dialog. SUCCESS follows the same rule as onResume: true when
     * WhatsApp download is allowed, otherwise the presenter's isDownloadComplete.
     */
    @Override
    public void onDownloadStateChanged(DownloadHelper.DownloadState state) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                Logger.debug(TAG, "download dlg dldDialogState = " + state.name());
                if (null == downloadDialog) {
                    return;
                }
                switch (state) {
                    case FAIL:
                        downloadDialog.notifyFail();
                        break;
                    case SUCCESS:
                        if (WhatsAppHelper.canWaDownload(false)) {
                            downloadDialog.notifySuccess(true);
                        }  else {
                            downloadDialog.notifySuccess(getPresenter().isDownloadComplete());
                        }
                        break;
                    case OOPS:
                        downloadDialog.notifyOops();
                        break;
                    case CANCEL:
                        downloadDialog.notifyCancel();
                        break;
                    case CONNECT:
                        downloadDialog.notifyConnect();
                        break;
                    case PREPARE:
                        downloadDialog.notifyPrepare();
                        break;
                    default:
                }
            }
        }, 0L, 0L);
    }

    /**
     * Returns the dialog helper itself, or null while no dialog is open.
     */
    @Nullable
    @Override
    public DownloadHelper getDownloadDialogState() {
        return downloadDialog;
    }

    /**
     * The footer depends only on whether the adapter has loaded items: 0 if it has, otherwise 3.
     */
    @Override
    public void onListStateChanged(String state) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (stickerAdapter.hasLoadedItems()) {
                    stickerAdapter.setFooterState(0);
                } else {
                    stickerAdapter.setFooterState(3);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Renders the pdr1 reward ad and marks rewardAdShown, which onResume reads.
     */
    @Override
    public void onPdAdLoaded(final AdWrapper holder) {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                AdRenderer.render(getActivity(), holder, "pdr1");
                rewardAdShown = true;

            }
        }, 0L, 0L);
    }

    /**
     * getCurrentSticker and the other ZalteLinPresenter casts rely on this type.
     */
    @Override
    public BaseDetailPresenter createPresenter() {
        return new ZalteLinPresenter(this);
    }

    /**
     * Sets up a two-column vertical staggered grid. The banner views come from the host layout
     * when ad style is 1 and from the header otherwise, and the unused set is hidden. The adapter
     * gets the header, listeners, ad style 2 and footer state 1 before initViews runs.
     */
    private void initRecyclerView(ViewGroup hostView) {
        bookmarkSuccessContainer = hostView.findViewById(R.id.bookmark_success_container);
        stickerList = hostView.findViewById(R.id.detail_sticker_list);
        final SafeStaggeredGridLayoutManager layoutManager = new SafeStaggeredGridLayoutManager(2, 1);
        stickerList.setLayoutManager(layoutManager);
        headerView = getLayoutInflater().inflate(R.layout.sticker_detail_header_style_1, stickerList, false);
        if (ConfigLoader.getInstance().getAdSdbStyle() == 0x1L) {
            adContainer = hostView.findViewById(R.id.adView1);
            adBadge = hostView.findViewById(R.id.ad_badge1);
            adLoading = hostView.findViewById(R.id.ad_loading1);
            adBottomContainer = hostView.findViewById(R.id.ad_bottom_container);
            headerView.findViewById(R.id.adView).setVisibility(View.GONE);
            headerView.findViewById(R.id.ad_badge).setVisibility(View.GONE);
            headerView.findViewById(R.id.ad_loading).setVisibility(View.GONE);
        } else {
            adContainer = headerView.findViewById(R.id.adView);
            adBadge = headerView.findViewById(R.id.ad_badge);
            adLoading = headerView.findViewById(R.id.ad_loading);
            adBottomContainer = headerView.findViewById(R.id.ad_area);
            hostView.findViewById(R.id.adView1).setVisibility(View.GONE);
            hostView.findViewById(R.id.ad_badge1).setVisibility(View.GONE);
            hostView.findViewById(R.id.ad_loading1).setVisibility(View.GONE);
            hostView.findViewById(R.id.ad_bottom_container).setVisibility(View.GONE);
        }

        similarStickersTitle = headerView.findViewById(R.id.tv_similar_stickers);
        stickerAdapter = new StickerFeedAdapter<>(getLayoutInflater(), itemListener);
        stickerAdapter.setHeaderView(headerView);
        stickerAdapter.setUriListener(uriListener);
        stickerAdapter.setAdStyle(2);
        stickerAdapter.setFooterListener(new FeedViewHolder.FooterActionListener() {
            @Override
            public void onFooterAction(int id) {
                // Footer action 3 only logs a show; action 1 opens the store url and logs a click.
                // Other ids do nothing.
                if (id == 3) {
                    Analytics.logEventWithEventParams("Footer_GP_Show", EventParams.of("portal", "ZalteLin"));
                } else if (id == 1) {
                    StoreHelper.openStore(getActivity(), StoreHelper.getStoreUrl(), true);
                    Analytics.logEventWithEventParams("Footer_GP_Click", EventParams.of("portal", "ZalteLin"));
                }
            }

            @Override
            public void onLoadMore() {
                Logger.debug(TAG, "onLoadMore");
                // Later pages come from the same loadStickerFiles call that initViews makes first.
                getPresenter().loadStickerFiles();
            }

        });
        stickerAdapter.setFooterState(1);

        int gridSpacing = ViewUtils.getDimenSize(R.dimen.common_15);
        stickerList.addItemDecoration(new ItemSpacingDecoration(gridSpacing, 2));
        stickerList.setAdapter(stickerAdapter);
        hostView.findViewById(R.id.appbar_divider).setVisibility(StickerAssets.DEFAULT_STYLE.isEnabled() ? View.VISIBLE : View.GONE);

        initViews();
    }

    /**
     * Opening a doc sticker's uri brings up the report dialog for that uri; saving one copies it
     * to the cache and opens the copy.
     */
    private final StickerFeedAdapter.UriListener uriListener = new StickerFeedAdapter.UriListener() {
        @Override
        public void onOpenUri(Uri uri) {
            showDocReportDialog(uri);
        }

        @Override
        public void onSaveUri(Uri uri) {
            openLocalSticker(uri);
        }
    };

}
