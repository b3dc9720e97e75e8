/*
 * Shows a sticker pack's detail page: a staggered grid of its stickers, then related packs, an
 * action button, a banner ad and a download dialog. PackDetailPresenter loads the pack and drives
 * the page through PackDetailView callbacks, most of which post their work to the UI thread with
 * ThreadUtils.executeUi. Once the presenter reports the pack ready, PackDetailViewModel supplies
 * the related packs. User actions call back into the presenter, and its progress callbacks update
 * the shared progressBtn, the busy flag and the single downloadDialog. onCreate must build the
 * views and register the ready callback before the presenter parses the intent and loads the pack.
 */
package com.bratelio.sticker.moudle.detail;

import app.sticker.BitmapUtils;
import app.sticker.CollectionUtils;
import app.sticker.ItemSpacingDecoration;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.ad.AdWrapper;
import app.ad.nowater.NoWaterAdActions;
import app.analytics.EventParams;
import app.analytics.EventReporter;
import app.api.OnlinePackApi;
import app.config.ConfigLoader;
import app.deeplink.ContentOpener;
import app.helpers.DownloadHelper;
import app.helpers.PageChangeAd;
import app.helpers.TelegramHelper;
import app.helpers.WhatsAppHelper;
import app.packdetail.PackDetailAdapter;
import share.ShareSheetDialog;
import app.sticker.dialog.PackDetailShareDialog;
import popups.WaGuideDialog;
import menu.MoreMenuDialog;
import app.collection.CollectionManager;
import convert.StickerConverter;
import app.sticker.list.BaseStickerItem;
import app.ui.binding.HdPackRelatedHeaderBinding;
import buttons.PackActionButtons;
import base.BaseMvpActivity;
import pc.ActivityTracker;
import titlebar.TitleBar;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import kotlin.Unit;

import com.calrolin.common.utils.DpUtils;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.calrolin.uikit.widget.SnackBarUtils;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.bratelio.sticker.moudle.stickers.detail.vm.NoWaterAdViewModel;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.widgets.CardBtn;
import com.bratelio.sticker.widgets.CustomTitleBar;
import com.bratelio.sticker.widgets.ProgressBtn;
import com.bratelio.sticker.widgets.SafeStaggeredGridLayoutManager;
import com.lorverix.dev.sharekit.sharesheet.ShareSheetExtensionKt;

import db.AppContext;
import dialog.LoginRewardDialog;
import feed.base.FeedItem;
import app.task.BackgroundTask;
import tasks.UiTask;
import keyboard.setup.AddKeyboardDialog;
import keyboard.setup.InputMethodSettingsHelper;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.functions.Function0;
import pack.detail.PackDetailPresenter;
import pack.detail.PackDetailView;
import analytics.Analytics;
import adrender.AdRenderer;
import app.ad.view.AdViewHelper;
import dialogs.ConfirmDialog;
import dialogs.ToastHelper;
import sticker.base.StickerAssets;
import tf.LocalPack;
import tf.LocalSticker;
import logging.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Acts as the presenter's view and also receives the share sheet's menu actions (Report, Block)
 * through onMenuAction.
 */
public class StylePackDetailsActivity extends BaseMvpActivity<PackDetailPresenter> implements PackDetailView, ShareSheetDialog.MenuActionListener {

    private RecyclerView recyclerView;
    /**
     * Lists the stickers. It is the first adapter in the ConcatAdapter, so sticker rows always
     * come before the related pack rows.
     */
    private StickerPreviewAdapter stickerAdapter;
    /**
     * Lists related packs after the stickers. It is filled only by handleViewState, from
     * PackDetailViewModel's related-packs LiveData.
     */
    private PackDetailAdapter packAdapter;
    private HdPackRelatedHeaderBinding adBinding;
    private View tipsView;
    /**
     * The button that last started an upload or download. The progress callbacks animate it, and
     * the reset methods return it to rest. It stays null until an upload or download button is
     * clicked.
     */
    private ProgressBtn progressBtn;
    private CardBtn addWaBtn;
    private final int layoutMode = 1;
    private int columnCount;
    /**
     * Height in pixels given to one grid row when scrollToRelated estimates how far down the
     * related section begins.
     */
    private final int minItemWidth = DpUtils.dp2px(150);
    /**
     * Read from remote config when the activity is constructed. It sets the grid's column count
     * and the divisor used to compute columnCount.
     */
    private final int spanCount = ConfigLoader.getInstance().getPdColumnCount();

    /**
     * Set only when request 200 returns RESULT_OK and cleared each time showDownloadDialog runs.
     * onDownloadDialogDismiss reads it to decide on the WhatsApp guide.
     */
    private boolean returnedFromWa;
    /**
     * Ensures the collapsed "see more" state is applied at most once per page, even though
     * updateButtons runs many times.
     */
    private boolean seeMoreShown;

    private ProgressBtn publishBtn;
    private CustomTitleBar titleBar;

    private FrameLayout packDetailFrame;
    private FrameLayout gestureParent;
    /**
     * Copied from the latest updateButtons call. It controls whether a newly created download
     * dialog shows its active button.
     */
    private boolean isOnline = true;

    private View seeMoreView;

    /**
     * Holds the event bus subscription so release() can dispose it with the page.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * canDownload and canUpload are both set only in updateButtons. While both are false, the more
     * menu stays closed.
     */
    private boolean canDownload = false;
    private boolean canUpload = false;
    private ViewGroup adContainer;
    private ViewGroup adPlaceholder;
    private AVLoadingIndicatorView adLoading;
    private NoWaterAdViewModel adViewModel;
    /**
     * Counts add or download actions taken on this page. updateButtons collapses the sticker list
     * only after at least one.
     */
    private int downloadCount;

    /**
     * At most one download dialog exists at a time. Each dialog exit path sets this to null so the
     * next download can open a new one.
     */
    private DownloadDialog downloadDialog;
    private String transPackPortal;
    /**
     * Read from the "isOpenAdd" extra before initViews, because initViews passes it to
     * StickerPreviewAdapter.setMine.
     */
    private boolean openAddItem = false;
    private boolean firstEnter = true;

    private void onCloseClick(View view) {
        // Logs how many detail pages are currently counted in the static openTimes, then jumps
        // home.
        Analytics.logEventWithParams("PackDetail_Close", EventReporter.newBuilder().put("open_times", "" + openTimes).build());
        openHome();
    }

    /**
     * Applies one related-packs state. The WhatsApp and online states also hide the "recommend"
     * title when their list is empty. EmptyPacksState only sets preview packs and leaves the title
     * as it was.
     */
    private void handleViewState(PackListState viewState) {
        if (viewState instanceof PackListState.WaPacksState) {
            packAdapter.setLocalPacks(((PackListState.WaPacksState) viewState).getWaPacks());
            adBinding.recommendTitle.setVisibility(CollectionUtils.isEmpty(((PackListState.WaPacksState) viewState).getWaPacks()) ? View.GONE : View.VISIBLE);
        } else if (viewState instanceof PackListState.EmptyPacksState) {
            packAdapter.setPreviewPacks(((PackListState.EmptyPacksState) viewState).getPacks());
        } else if (viewState instanceof PackListState.OnlinePacksState) {
            packAdapter.setOnlinePacks(((PackListState.OnlinePacksState) viewState).getPacks());
            adBinding.recommendTitle.setVisibility(CollectionUtils.isEmpty(((PackListState.OnlinePacksState) viewState).getPacks()) ? View.GONE : View.VISIBLE);
        }
    }

    private PackDetailViewModel viewModel;
    /**
     * Runs on the UI thread after the presenter's pack-ready callback. It skips work when the page
     * is gone or the view model is not yet created, and closes the page when the presenter has
     * neither an online nor a local pack.
     */
    private void loadPackData() {
        if (ViewUtils.isActivityDead(this)) {
            return;
        }
        if (viewModel == null) {
            return;
        }

        OnlineStickerPack onlinePack = getPresenter().getOnlinePack();
        StickerPack localPack = getPresenter().getLocalPack();

        if (onlinePack == null && localPack == null) {
            finish();
            return;
        }

        // The view model needs both packs before loadPackRelatedLiveData, which uses them to
        // choose which related list to fetch.
        viewModel.setOnlinePack(onlinePack);
        viewModel.setStickerPack(localPack);
        viewModel.getRelatedPacksLiveData().observe(this, this::handleViewState);
        viewModel.loadPackRelatedLiveData();
    }



    private void onShareButtonClick(View view) {
        if (ViewUtils.isRepeatClick(view)) {
            return;
        }

        startShare();

        Analytics.logEvent("PackDetail_Share_Click");
    }

    /**
     * Marks that the user left through a related pack, then opens it with "related" as its source.
     * Returning Unit.INSTANCE lets the method act as a Kotlin function callback.
     */
    private Unit onRelatedPackClick(OnlineStickerPack pack) {
        relatedSelected = true;
        Analytics.logEventWithParams("PackDetail_Related_Select", EventReporter.newBuilder().put("author", pack.getAuthorTypeName()).build());
        ContentOpener.openPackItem(this, pack, "related");
        return Unit.INSTANCE;
    }

    /**
     * Selecting a local WhatsApp pack converts it and opens it in a new detail page; see
     * exportWaPack.
     */
    private Unit onWaPackSelected(LocalPack localPack) {
        Analytics.logEvent("PackDetail_Related_Select");
        exportWaPack(localPack);
        return Unit.INSTANCE;
    }


    /**
     * Expands the collapsed sticker list and hides the "see more" header, because the adapter now
     * reports itself expanded.
     */
    private void onSeeMoreClick(View view) {
        if (ViewUtils.isRepeatClick(view)) {
            return;
        }
        stickerAdapter.setExpanded(true);
        seeMoreView.setVisibility(stickerAdapter.getExpanded() ? View.GONE : View.VISIBLE);
    }

    /**
     * Handles the shared action button by mode: 0 adds the pack, 1 uploads, 2 shares through the
     * WhatsApp share button id, and 3 downloads. Upload and download are ignored while busy, so a
     * second tap cannot start a parallel transfer. They also record the tapped button so the
     * progress callbacks animate it.
     */
    private void onActionBtnClick(int mode, ProgressBtn btn, View view) {
        switch (mode) {
            case 0:
                getPresenter().addPack();
                Analytics.logEvent("PackDetail_Add_Click");
                break;
            case 1:
                if (busy) {
                    return;
                }
                progressBtn = btn;
                getPresenter().upload();
                Analytics.logEvent("PackDetail_Upload_Click");
                break;
            case 2:
                getPresenter().share(R.id.wa_share_btn);
                Analytics.logEventWithParams("PackDetail_Share_Click", EventReporter.newBuilder().put("pos", "share btn").build());
                break;
            case 3:
                if (busy) {
                    return;
                }
                progressBtn = btn;
                getPresenter().download(null);
                Analytics.logEvent("PackDetail_Download_Click");
                break;
        }
    }

    /**
     * Estimates where the related packs start as rows times the per-row height, and scrolls by the
     * distance from the current offset. Example: at density 3, minItemWidth is 450 px; with 4 rows
     * the target is 1800, and from offset 600 it scrolls by 1200.
     */
    private void scrollToRelated() {
        int targetPackDisplayPosition = minItemWidth * columnCount;

        Logger.debug("StylePack", "total scroll y = " + targetPackDisplayPosition + " column count = " + columnCount);

        // Starts a non-touch nested scroll first, so nested-scroll parents follow the programmatic
        // smooth scroll.
        recyclerView.startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL, ViewCompat.TYPE_NON_TOUCH);
        int offset = targetPackDisplayPosition - recyclerView.computeVerticalScrollOffset();

        recyclerView.smoothScrollBy(0, offset);
    }

    private void scheduleScrollToRelated() {
        // Posting defers the scroll to a later main-thread turn, after the dialog callback that
        // triggered it has returned.
        recyclerView.post(this::scrollToRelated);
    }


    /**
     * Runs on the UI thread after the link is built. It first dismisses the "making link" toast
     * from startShare, then shows the share dialog only if the page is still alive.
     */
    private void showShareDialog(String shareLink, OnlineStickerPack onlinePack, StickerPack localPack) {
        ToastHelper.dismiss(this);
        if (ViewUtils.isActivityDead(this)) {
            return;
        }

        PackDetailShareDialog dialog = PackDetailShareDialog.Companion.newInstance(PackDetailShareDialog.PackDetailStyle.HD, shareLink);
        // Passes a supplier, so sticker files are built only when the dialog asks for them.
        dialog.setFileProvider(this::getShareFile);
        dialog.setOnlinePack(onlinePack);
        if (localPack != null) {
            dialog.setPackInfo(localPack, getPresenter().getPackUri());
        }
        dialog.show(getSupportFragmentManager(), "pd_share_dialog");
    }

    /**
     * Runs off the UI thread through startShare. It reports a SHARE operation for online packs,
     * then shows the dialog only when a share id came back and an online pack exists.
     */
    private void createShareLink() {
        String shareId = getPresenter().getShareLink();
        OnlineStickerPack onlinePack = getPresenter().getOnlinePack();
        if (onlinePack != null) {
            OnlinePackApi.operatePack(onlinePack.getIdentifier(), OnlinePackApi.PackOperation.SHARE);
        }
        StickerPack localPack = getPresenter().getLocalPack();
        if (!StringUtils.isEmpty(shareId) && onlinePack != null) {
            ThreadUtils.runOnUi(() -> showShareDialog(shareId, onlinePack, localPack));
        }
    }

    /**
     * Runs when the download dialog's close button is tapped. It logs which kind of success dialog
     * it was, by the dialog's source, drops the dialog reference and scrolls down to the related
     * packs.
     */
    private Unit onDownloadDialogSeeMore() {
        String name = downloadDialog != null && downloadDialog.getSource() == DownloadHelper.OperateType.DOWNLOAD ?
                "Down_succDLG" : "Add_succDLG";
        Map<String, String> params = new HashMap<>();
        params.put("portal", name);

        Analytics.logEventWithParams("PackDetail_Dlg_Seemore_Click", params);
        downloadDialog = null;
        scheduleScrollToRelated();

        return Unit.INSTANCE;
    }

    /**
     * Clears the dialog reference so another download can open a new one. The WhatsApp guide is
     * offered only after a successful return from the WhatsApp request.
     */
    private Unit onDownloadDialogDismiss() {
        downloadDialog = null;
        if (returnedFromWa && WaGuideDialog.canShow(this)) {
            WaGuideDialog.showGuide(getSupportFragmentManager());
        }

        return Unit.INSTANCE;
    }

    /**
     * Retries with the same operation type the dialog was opened for. It relies on downloadDialog
     * still being set, which holds while the dialog's own button is being tapped.
     */
    private Unit onDownloadRetry() {
        Analytics.logEvent("PackDetail_Dlg_Retry_Download");
        DownloadHelper.OperateType operateType = downloadDialog.getSource();
        getPresenter().download(operateType);

        return Unit.INSTANCE;
    }

    /**
     * Closes any open download dialog, then asks the presenter to add the pack to WhatsApp.
     */
    private void onAddedDialogDismiss() {
        if (downloadDialog != null) {
            downloadDialog.dismiss();
            downloadDialog = null;
        }
        getPresenter().addPackToWhatsApp();
    }

    /**
     * Counts the add toward the "see more" collapse in updateButtons, then hands the
     * dismiss-and-add step to ThreadUtils.runAsync.
     */
    private Unit onAddedDialogAddWa() {
        Analytics.logEvent("PackDetail_Added_Dlg_AddWA_Click");
        downloadCount++;
        ThreadUtils.runAsync(this::onAddedDialogDismiss);

        return Unit.INSTANCE;
    }
    private static Unit showShareSheetAd(ShareSheetDialog shareSheetDialog) {
        ShareSheetExtensionKt.setupCollectAndADRender(shareSheetDialog, "pdd1");
        return Unit.INSTANCE;
    }

    /**
     * Receives sticker-grid events from StickerPreviewAdapter and routes them to the presenter,
     * the collection manager or the preview screen.
     */
    private class StylePreviewActionListener implements StickerPreviewAdapter.StickerActionListener<FeedItem> {


        @Override
        public void onReportClick() {
            // Skips the report when the activity is no longer available.
            if (getActivity() == null) {
                return;
            }
            getPresenter().reportPack();
        }

        @Override
        public void onAddSticker(OnlineSticker onlineSticker, Function0 onAdded) {
            if (ConfigLoader.getInstance().getPdCollectionStyle() == 1) {
                openStickerPreviewFlag(onlineSticker.getThumbnail(), true);
                return;
            }

            if (!CollectionManager.getInstance().isCollected(onlineSticker.getId())) {
                CollectionManager.getInstance().collect(getSupportFragmentManager(), packDetailFrame, StickerConverter.fromOnline(onlineSticker), (added, _stickers) -> {
                    onAdded.invoke();
                    return null;
                });
                Analytics.logEvent("PackDetail_Bookmark_Click");
            } else {
                CollectionManager.getInstance().uncollect(onlineSticker.getId(), null);
                Analytics.logEvent("PackDetail_unBookmark_Click");
                onAdded.invoke();
            }
        }

        @Override
        public void onShareClick(int pos) {
            getPresenter().share(pos);
            Analytics.logEventWithParams("PackDetail_Share_Click", new EventParams().add("pos", "share group btn"));
        }

        @Override
        public void onItemClick(View view, FeedItem item) {
            if (item instanceof BaseStickerItem) {
                String itemThumb = ((BaseStickerItem) item).getThumbUrl();
                Analytics.logEvent("PackDetail_ImgItem_Click");
                openStickerPreview(itemThumb);
            }
        }

        @Override
        public void onRate(int rating) {
            OnlineStickerPack onlinePack = getPresenter().getOnlinePack();
            if (onlinePack != null) {
                OnlinePackApi.operatePackWithTags(onlinePack.getIdentifier(), OnlinePackApi.PackOperation.STAR, null, null, rating);
            }
        }

        @Override
        public void onPreviewClick() {
            Analytics.logEvent("PackDetail_AddSticker_Click");
        }

        @Override
        public void onSelectionChanged(boolean isAdd) {
            downloadCount++;

            OnlineStickerPack onlinePack = getPresenter().getOnlinePack();
            Analytics.logEventWithParams("PackDetail_Download_Click", new EventParams()
                    .addPack(onlinePack)
                    .addAction(isAdd ? "AddWA" : "Download")
            );

            if (!InputMethodSettingsHelper.INSTANCE.isKeyboardEnabled(getActivity())) {
                AddKeyboardDialog.Companion.show(getSupportFragmentManager());
                return;
            }


            ThreadUtils.runAsync(this::retryDownload);
        }

        private void retryDownload() {
            getPresenter().download(null);
        }
    }

    /**
     * Reports a SHARE operation when the share sheet's link is used. Packs without an online
     * identifier are skipped.
     */
    private Unit onShareSheetLink(String portal) {
        OnlineStickerPack onlinePack = getPresenter().getOnlinePack();
        if (onlinePack != null && !StringUtils.isEmpty(onlinePack.getIdentifier())) {
            OnlinePackApi.operatePack(onlinePack.getIdentifier(), OnlinePackApi.PackOperation.SHARE);
        }
        return Unit.INSTANCE;
    }

    private Unit onMenuHide() {
        getPresenter().hidePack();
        return Unit.INSTANCE;
    }

    private Unit onMenuReport() {
        getPresenter().reportPack();
        return Unit.INSTANCE;
    }

    /**
     * Blocking also closes the page, unless the activity is already finishing or destroyed.
     */
    private Unit onMenuBlock() {
        getPresenter().blockPack();

        if (!ViewUtils.isActivityDead(StylePackDetailsActivity.this)) {
            StylePackDetailsActivity.this.finish();
        }
        return Unit.INSTANCE;
    }

    /**
     * Modes outside 0..3 fall back to 0, so the lookup in PackActionButtons.TEXT_RES stays in
     * range; for example, mode 5 becomes 0. Mode 2 with hasShare shows only the share icon.
     * finalMode is copied because the lambda needs an effectively final value.
     */
    private void setupActionBtn(ProgressBtn btn, int mode, boolean enabled, boolean hasShare) {
        if (mode < 0 || mode > 3) {
            mode = 0;
        }

        if (mode == 2 && hasShare) {
            btn.setTextWithIcon("", R.drawable.share_btn_icon);
        }
        else {
            btn.setText(PackActionButtons.TEXT_RES[mode]);
        }

        btn.setEnabled(enabled);
        int finalMode = mode;
        btn.setOnClickListener((view) -> onActionBtnClick(finalMode, btn, view));
    }

    /**
     * The feature switch picks which home activity opens. FLAG_ACTIVITY_CLEAR_TOP makes Android
     * finish the activities above the target when the target already sits in the task.
     */
    private void openHome() {
        Intent intent;
        intent = (!StickerAssets.NotiFeatureSwitch.isEnabled() ? new Intent(StylePackDetailsActivity.this, MainActivity.class) :
                new Intent(StylePackDetailsActivity.this, StyleActivity.class));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens the full-screen preview at the tapped sticker. The index counts only stickers whose
     * URI does not start with "res:/". Example: for [res:/a, u1, u2] and imagePath u2, the list
     * passed on is [u1, u2] with index 1. With no match the index stays 0, and with duplicate
     * matches the last one wins. Exceptions are logged, not thrown.
     */
    private void openStickerPreview(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        try {
            if (getPresenter().isFromNotification()) {
                Analytics.logEvent("Noti_Pack_Detail_Sticker_Preview");
            }
            int index = 0;
            List<SimpleSticker> stickers = getPresenter().getStickers();
            List<SimpleSticker> realStickers = new ArrayList<>();
            int idx = -1;
            for (SimpleSticker ss : stickers) {
                Uri sUri = ss.getUri();
                if (StringUtils.startsWith(sUri.toString(), "res:/")) {
                    continue;
                }
                realStickers.add(ss);
                idx++;
                if (StringUtils.isEqual(imagePath, sUri.toString())) {
                    index = idx;
                }
            }
            OnlineStickerPack onlineStickerPack = getPresenter().getOnlinePack();
            // The ownership flag is true only when the online pack has author info whose id equals
            // the signed-in user's id. Without an online pack, HD and anim are passed as -1.
            StickerPreviewActivity.start(this, index, realStickers,  onlineStickerPack != null,  onlineStickerPack != null && onlineStickerPack.getAnim() == 1, "PackDetail", onlineStickerPack != null ? onlineStickerPack.getIsHD() : -1, onlineStickerPack != null ? onlineStickerPack.getAnim() : -1, onlineStickerPack != null && onlineStickerPack.getAuthorInfo() != null ? Objects.equals(onlineStickerPack.getAuthorInfo().getId(), UserCenter.getInstance().getUserId()) : false, getIpPack());
        } catch (Exception e) {
            Logger.debug("StylePack", e.getMessage());
        }
    }

    /**
     * Same index rule as openStickerPreview, but it opens the collection variant with a bookmark
     * toggle and passes no IP pack.
     */
    private void openStickerPreviewFlag(String imagePath, boolean showBookMark) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        try {
            if (getPresenter().isFromNotification()) {
                Analytics.logEvent("Noti_Pack_Detail_Sticker_Preview");
            }
            int index = 0;
            List<SimpleSticker> stickers = getPresenter().getStickers();
            List<SimpleSticker> realStickers = new ArrayList<>();
            int idx = -1;
            for (SimpleSticker ss : stickers) {
                Uri sUri = ss.getUri();
                if (StringUtils.startsWith(sUri.toString(), "res:/")) {
                    continue;
                }
                realStickers.add(ss);
                idx++;
                if (StringUtils.isEqual(imagePath, sUri.toString())) {
                    index = idx;
                }
            }
            OnlineStickerPack onlineStickerPack = getPresenter().getOnlinePack();
            StickerPreviewActivity.startWithCollection(this, index, realStickers,  onlineStickerPack != null,  onlineStickerPack != null && onlineStickerPack.getAnim() == 1, "PackDetail", onlineStickerPack != null ? onlineStickerPack.getIsHD() : -1, onlineStickerPack != null ? onlineStickerPack.getAnim() : -1, onlineStickerPack != null && onlineStickerPack.getAuthorInfo() != null ? Objects.equals(onlineStickerPack.getAuthorInfo().getId(), UserCenter.getInstance().getUserId()) : false, showBookMark);
        } catch (Exception e) {
            Logger.debug("StylePack", e.getMessage());
        }
    }

    /**
     * Result code 222 from an activity started through resultLauncher closes this page too.
     */
    private void onLauncherResult(ActivityResult result) {
        if (result.getResultCode() == 222) {
            finish();
        }
    }

    /**
     * Registered in a field initializer because AndroidX requires launchers to be registered
     * before the activity is started.
     */
    public ActivityResultLauncher<Intent> resultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            this::onLauncherResult
    );


    private void onMoreClick(View view) {
        showMoreMenu();
    }

    private void onTitleBackClick(View view) {
        finish();
    }

    /**
     * getShareFile and getPackFile both rebuild the pack's sticker files through the presenter on
     * every call.
     */
    private File getShareFile() {
        return getPresenter().buildStickerFiles();
    }

    /**
     * The toast stays up until showShareDialog dismisses it. The link itself is built through
     * ThreadUtils.runAsync.
     */
    private void startShare() {
        ToastHelper.with(this).message(AppContext.get().getResources().getString(R.string.making_link)).show();
        ThreadUtils.runAsync(this::createShareLink);
    }

    /**
     * Never shows the share icon. The isOnline argument becomes the button's enabled state.
     */
    private void updateDownloadBtn(ProgressBtn button, int btnType, boolean isOnline) {
        setupActionBtn(button, btnType, isOnline, false);
    }

    /**
     * Converts a local WhatsApp pack into a StickerPack and opens it in a new style detail page,
     * in a background task. Packs with fewer than 3 stickers, with no stickers, or with any null
     * sticker are refused with a toast.
     */
    private void exportWaPack(LocalPack localPack) {
        ThreadUtils.executeBackground(new BackgroundTask() {
            @Override
            public void run() {
                if (CollectionUtils.isEmpty(localPack.getStickers())
                        || localPack.getStickers().size() < 3) {
                    ToastUtils.showShort(AppContext.get(), "sticker count less then 3 or pack stickers not found");
                    return;
                }

                for (LocalSticker lc : localPack.getStickers()) {
                    if (lc == null) {
                        ToastUtils.showShort(AppContext.get(),"sticker count less then 3 or pack stickers not found");
                        return;
                    }
                }

                // The identifier depends on both the local pack id and the current user id, so it
                // is the same for one user's repeated opens of the same pack. The "wa_" prefix
                // marks its origin.
                String identifier = "wa_" + DpUtils.md5(localPack.getIdentifier() + UserCenter.getInstance().getUserId());

                ArrayList<Sticker> stickers = new ArrayList<>();
                for (LocalSticker localSticker : localPack.getStickers()) {

                    Sticker sticker = new Sticker(localSticker.getImageFileName(), new ArrayList<>());
                    // Each sticker keeps its source path as the "src_path" extra. The pack's
                    // animated flag is judged from the first sticker's file alone.
                    sticker.getExtras().putExtra("src_path", localSticker.getPath());
                    stickers.add(sticker);
                }
                com.bratelio.sticker.pojo.StickerPack stickerPack = new com.bratelio.sticker.pojo.StickerPack(localPack.getName(), "", stickers);
                stickerPack.setIdentifier(identifier);
                stickerPack.setPublisher(localPack.getPublisher());
                stickerPack.setAnimatedStickerPack(BitmapUtils.isAnimated(localPack.getStickers().get(0).getPath()));
                stickerPack.getExtras().putExtra("from", "wa");

                ContentOpener.openStylePackDetail(StylePackDetailsActivity.this, stickerPack, localPack.getIdentifier(), "wa_pack_list");
            }
        }, 0L);
    }

    /**
     * Opens the single download dialog. It returns early when one is already referenced, or when
     * the ad view model says a dialog cannot be shown now, so callers must check downloadDialog
     * afterwards. Showing it resets returnedFromWa.
     */
    private void showDownloadDialog(DownloadHelper.OperateType operateType) {
        returnedFromWa = false;
        if (downloadDialog != null) {
            return;
        }
        if (adViewModel != null
                && !adViewModel.canShowDialog()) {
            return;
        }

        Logger.debug("StylePack", "showDownloadDlg page hashcode = " + hashCode());

        downloadDialog = DownloadDialog.Companion.newInstance(DownloadDialog.Kind.STYLE);
        downloadDialog.setActiveVisible(isOnline);
        downloadDialog.setSource(operateType);
        OnlineStickerPack op = getPresenter().getOnlinePack();
        if (op != null) {
            downloadDialog.setSubtitle(op.getTelegramName());
        }
        // Callback wiring: cancel clears the reference, the active button retries, confirm adds to
        // WhatsApp, and close scrolls to the related packs.
        downloadDialog.setOnCancel(this::onDownloadDialogDismiss);
        downloadDialog.setOnActiveClick(this::onDownloadRetry);
        downloadDialog.setOnConfirmClick(this::onAddedDialogAddWa);
        downloadDialog.setOnCloseClick(this::onDownloadDialogSeeMore);
        downloadDialog.setPayload(getPresenter().getOnlinePack());
        downloadDialog.setFileName(getPresenter().getFileName());
        downloadDialog.show(this.getSupportFragmentManager(), "simulate_dialog");
    }


    /**
     * Opens nothing until updateButtons has enabled upload or download. Config chooses between the
     * share sheet, which reports actions through onMenuAction, and the older more menu with hide,
     * report and block callbacks.
     */
    private void showMoreMenu() {
        if (!canUpload && !canDownload) {
            return;
        }

        if (ConfigLoader.getInstance().isShareActionSheetEnabled()) {
            final ShareSheetDialog menu = ShareSheetDialog.Companion.newInstance(ShareSheetDialog.Type.PACK);
            menu.setOnShown(() -> showShareSheetAd(menu));
            menu.setOnShareClick(this::onShareSheetLink);
            menu.setOnMenuActionListener(this);
            menu.show(getSupportFragmentManager(), "Share_Sheet");
            Analytics.logEvent("PackDetail_More_Click");
        }
        else {
            final MoreMenuDialog menu = MoreMenuDialog.Companion.newInstance(canDownload, false, canUpload, canUpload);
            menu.setOnHideClick(this::onMenuHide);
            menu.setOnReportClick(this::onMenuReport);
            menu.setOnBlockClick(this::onMenuBlock);
            menu.show(getSupportFragmentManager(), "menu");
        }
    }

    @Override
    public void onMenuAction(@NonNull final String type) {
        switch (type) {
            case "Report": {
                getPresenter().reportPack();
                break;
            }
            case "Block": {
                getPresenter().blockPack();

                if (!ViewUtils.isActivityDead(StylePackDetailsActivity.this)) {
                    StylePackDetailsActivity.this.finish();
                }
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // WhatsAppHelper sees every result first. Request 200 is then mapped onto the upload
        // dialog states, and RESULT_OK also marks the return from WhatsApp for the guide check.
        super.onActivityResult(requestCode, resultCode, data);
        WhatsAppHelper.onInstallResult(this, requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == RESULT_CANCELED) {
                onUploadResult(DownloadHelper.DownloadState.CANCEL);
            } else if (resultCode == RESULT_OK) {
                onUploadResult(DownloadHelper.DownloadState.SUCCESS);
                returnedFromWa = true;
            }
        }
    }

    /**
     * Static, so it is shared by every instance of this page: raised in onCreate and lowered in
     * onDestroy. It counts live detail pages for the close button and the close log.
     */
    private static int openTimes;

    /**
     * relatedImpressions maps each distinct adapter position seen showing a related pack to
     * itself, so repeat sightings do not grow it.
     */
    private boolean relatedSelected;
    private boolean suppressScroll;
    private final Map<Integer, Integer> relatedImpressions = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_pack_details_style);
        ActivityTracker.instance.onPageCreated(hashCode());


        initViewModels();
        setPageName("PackDetail");

        statusBarHelper.setStatusBarColor(R.color.transparent);

        Intent intent = getIntent();
        if(intent != null && intent.hasExtra("isOpenAdd")) {
            String addItem = intent.getStringExtra("isOpenAdd");
            if (addItem != null) {
                openAddItem = addItem.equals("openAdd");
                Logger.debug("StylePack","onCreate: is Open AddItem "+openAddItem);
                getPresenter().setOpenAdd(openAddItem);
            }
        }
        initViews();
        // initTitleBar runs before openTimes++, so shouldShowClose counts only the other pages.
        initTitleBar();

        openTimes++;

        viewModel = new ViewModelProvider(this).get(PackDetailViewModel.class);
        // Restores what onSaveInstanceState stored via saveState, before the portal and keyword
        // are set again from the intent.
        viewModel.restoreState(savedInstanceState);
        if (intent != null) {
            transPackPortal =  intent.getStringExtra("trans_pack_portal");
            getPresenter().setPortal(transPackPortal);
            viewModel.setPortal(intent.getStringExtra("trans_pack_portal"));
        }

        //set related keyword to viewmodel
        if (intent != null && intent.hasExtra("TRANS_OBJ_PRE_LOCAL_ID")) {
            viewModel.setRelatedKeyword(intent.getStringExtra("TRANS_OBJ_PRE_LOCAL_ID"));
        }


        bindDetailActions();
        getPresenter().parseIntent("trans_pack_data");

        PageChangeAd.preloadPageChangeAd();

        subscribeEvents();
        getPresenter().loadPack();
        viewModel.recheckWAAppStatus();
    }

    @Override
    protected void onDestroy() {
        // Undoes the onCreate increment, so the shared count tracks pages that are still alive.
        openTimes--;

        Logger.debug("StylePack", "clicked recommend = $clickedRecommend");

        super.onDestroy();
        ActivityTracker.instance.onPageDestroyed();
    }


    /**
     * Returns null when there is no online pack, otherwise that pack's IP pack value.
     */
    private String getIpPack() {
        OnlineStickerPack onlineStickerPack = getPresenter().getOnlinePack();
        if (onlineStickerPack == null) {
            return null;
        }
        return onlineStickerPack.getIpPack();
    }

    /**
     * The ad view model is scoped to this activity and follows its lifecycle. Its page hash
     * matches the hashCode given to ActivityTracker and logged by showDownloadDialog.
     */
    private void initViewModels() {
        adViewModel = new ViewModelProvider(this).get(NoWaterAdViewModel.class);
        NoWaterAdActions.bindAdDismiss(this, adViewModel);
        NoWaterAdActions.bindAdCount(this, adViewModel);
        NoWaterAdActions.bindAdLoader(this, adViewModel);
        getLifecycle().addObserver(adViewModel);
        adViewModel.setPageHash(hashCode());
    }

    private void initTitleBar() {
        TitleBar.MenuItem moreBtn = new TitleBar.IconMenuItem(this,
                R.drawable.menu_icon);
        moreBtn.setOnClickListener(this::onMoreClick);

        View.OnClickListener onBackHandler = this::onTitleBackClick;
        View.OnClickListener onShareHandler = this::onShareButtonClick;
        TitleBar.Config titleBarConfig = new TitleBar.Config.Builder()
            .setBackgroundColor(this.getResources().getColor(R.color.titlebar_bg))
            .setTitleColor(this.getResources().getColor(R.color.titlebar_title_color))
            .setOnBackClickListener(onBackHandler)
            .addMenu(moreBtn)
            .setBackIcon(R.drawable.thin_back)
            .setBackVisible(true)
            .build();
        titleBar.setConfig(titleBarConfig);
        titleBar.setTitle("");
        setupTitleBar(titleBar);
    }

    /**
     * True when three or more other detail pages are counted at setup, that is, when this page is
     * at least the fourth open one.
     */
    private boolean shouldShowClose() {
        return openTimes >= 3;
    }

    /**
     * Replaces whatever the title bar's left panel holds with a back button and a close button
     * that goes home. The close button is shown only by the openTimes rule.
     */
    private void setupTitleBar(CustomTitleBar titleBar) {
        LinearLayout leftMenuPanel = titleBar.findViewById(R.id.left_menu_pannel);
        leftMenuPanel.removeAllViews();

        View leftMenuView = LayoutInflater
            .from(this)
            .inflate(R.layout.sticker_detail_titlebar_left, leftMenuPanel, false);
        ImageView backButton = leftMenuView.findViewById(R.id.back);
        backButton.setOnClickListener((view) -> onBackClick(view));

        ImageView close = leftMenuView.findViewById(R.id.close);

        close.setVisibility(shouldShowClose() ? View.VISIBLE : View.GONE);
        close.setOnClickListener(this::onCloseClick);

        leftMenuPanel.addView(leftMenuView);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Builds a vertical staggered grid with spanCount columns. A ConcatAdapter joins the sticker
     * adapter, headed by the hidden "see more" view, and the related-pack adapter, whose footer is
     * the recommend title. Both buttons start in their reset state.
     */
    private void initViews() {
        gestureParent = findViewById(R.id.gesture_parent);
        tipsView = findViewById(R.id.style_detail_tips);
        publishBtn = findViewById(R.id.publish_btn);
        publishBtn.setText(R.string.publish_pack);
        addWaBtn = findViewById(R.id.add_wa_btn);
        titleBar = findViewById(R.id.main_title);
        packDetailFrame = findViewById(R.id.pack_detail_framelayout);

        StaggeredGridLayoutManager layoutManager = new SafeStaggeredGridLayoutManager(spanCount, RecyclerView.VERTICAL);

        recyclerView = findViewById(R.id.sticker_list);
        recyclerView.setLayoutManager(layoutManager);

        Logger.debug("StylePack", "initView: mRecyclerView inited");


        adBinding = HdPackRelatedHeaderBinding.inflate(getLayoutInflater(), recyclerView, false);
        // Adjusts the recommend title's margins (15dp on each side, 6dp below) and hides it until
        // related packs arrive.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adBinding.recommendTitle.getLayoutParams();
        params.setMargins(DpUtils.dp2px(15), 0, DpUtils.dp2px(15), DpUtils.dp2px(6));
        adBinding.recommendTitle.setLayoutParams(params);
        adBinding.recommendTitle.setVisibility(View.GONE);


        packAdapter = new PackDetailAdapter(getLayoutInflater());
        packAdapter.setOnOnlinePackClick(this::onRelatedPackClick);
        packAdapter.setOnLocalPackClick(this::onWaPackSelected);
        packAdapter.setFooterView(adBinding.getRoot());
        packAdapter.setHeaderView(new FrameLayout(this));

        // Spacing is added only for a 3-column grid, and it is zero when config puts the
        // collection control inside the sticker items.
        if (spanCount == 3) {
            int fakePadding = getResources().getDimensionPixelSize(R.dimen.common_3);
            if (ConfigLoader.getInstance().isOpenCollectionInPdStickerItem()) {
                fakePadding = 0;
            }
            recyclerView.addItemDecoration(new ItemSpacingDecoration(fakePadding, spanCount));
        }
        stickerAdapter = new StickerPreviewAdapter<>(getLayoutInflater(), new StylePreviewActionListener()).setMine(openAddItem);
        stickerAdapter.setFooterView(new FrameLayout(this));

        seeMoreView = getLayoutInflater().inflate(R.layout.view_pack_see_more, recyclerView, false);
        seeMoreView.setVisibility(View.GONE);
        seeMoreView.setOnClickListener(this::onSeeMoreClick);
        stickerAdapter.setHeaderView(seeMoreView);

        ConcatAdapter adapter = new ConcatAdapter(stickerAdapter, packAdapter);
        recyclerView.setAdapter(adapter);
        resetUploadBtn();
        resetDownloadBtn();

        adContainer = findViewById(R.id.ol_adView);
        adPlaceholder = findViewById(R.id.ad_placeholder);
        adLoading = findViewById(R.id.ad_loading);

        // The bottom padding is the navigation bar height plus 50dp.
        recyclerView.setPadding(
                DpUtils.dp2px(3),
                0,
                DpUtils.dp2px(3),
                DpUtils.getNavigationBarHeight(AppContext.get()) + DpUtils.dp2px(50)
        );
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);

                // While suppressScroll is true, the idle handling is skipped.
                if (suppressScroll) {
                    return;
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int[] first = layoutManager.findFirstVisibleItemPositions(null);

                    Logger.debug("StylePack", "on rv scroll first position = " + first[0]);
                    int firstVisibleItemPosition = first[0];

                    RecyclerView.ViewHolder vh  = recyclerView.findViewHolderForLayoutPosition(firstVisibleItemPosition);
                    Logger.debug("StylePack", "on rv scroll holder type = " + (vh == null ? "none" : vh.getClass().getSimpleName()));
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                Logger.debug("Scrolled", "dx = " + dx);

                // Impression collection stops once more than 3 distinct related-pack positions
                // have been seen. "PackDetail_Related_Show" is logged once per page, at the fourth
                // distinct position.
                if (relatedImpressions.size() > 3) {
                    return;
                }

                try {
                    int[] positions = layoutManager.findLastVisibleItemPositions(null);
                    Logger.debug("ScrollPosition", "position = " + positions[0]);

                    int lastVisiblePosition = (int) positions[0];
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForLayoutPosition(lastVisiblePosition);

                    // Only positions whose holder is a related-pack row count. Sticker rows and
                    // headers are ignored.
                    if (holder instanceof PackDetailAdapter.PackViewHolder) {
                        relatedImpressions.put(lastVisiblePosition, lastVisiblePosition);
                        if (relatedImpressions.size() > 3) {
                            Analytics.logEvent("PackDetail_Related_Show");
                            Logger.debug("ScrollCollect", "满足采集条件了");
                        }
                    }
                } catch (Exception e) {
                    Logger.error("StylePack", e);
                }
            }
        });

    }

    @Override
    protected void release() {
        super.release();

        AdRenderer.destroy(adData);
        AdViewHelper.clear(adContainer);
        subscriptions.dispose();
    }


    private AdWrapper adData;
    @Override
    public void onPackAdLoaded(AdWrapper adData) {
    }

    /**
     * Always clears busy, even when no button ever started progress. resetDownloadBtn and
     * resetUploadBtn do the same thing.
     */
    private void resetDownloadBtn() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                setBusy(false);
                if (progressBtn == null) {
                    return;
                }
                progressBtn.reset();
            }
        }, 0L, 0L);
    }

    private void resetUploadBtn() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                setBusy(false);
                if (progressBtn == null) {
                    return;
                }
                progressBtn.reset();
            }
        }, 0L, 0L);
    }

    /**
     * The subscription's Disposable goes into subscriptions, so release() ends it.
     */
    private void subscribeEvents() {
        EventBus.getDefault().toObservable(EventMessage.class).subscribe(new EventObserver<EventMessage>() {
            @Override
            public void onSubscribe(Disposable disposable) {
                subscriptions.add(disposable);
            }

            @Override
            public void onEvent(@NonNull EventMessage eventMessage) {

            }
        });
    }

    private void bindDetailActions() {
        // The presenter calls loadPackAsync once its pack is ready, which moves loadPackData onto
        // the UI thread.
        getPresenter().setOnPackReady(this::loadPackAsync);
    }

    private void loadPackAsync() {
        ThreadUtils.runOnUi(this::loadPackData);
    }

    @Override
    public PackDetailPresenter createPresenter() {
        return new PackDetailPresenter(this);
    }

    @NonNull
    @Override
    public String getPackId() {
       return  getPresenter().getPackId();
    }

    @Nullable
    @Override
    public File getPackFile() {
        return getPresenter().buildStickerFiles();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void updatePackStickers(String filePath, String fileName, Uri previewImg, String title, List<SimpleSticker> stickers, String owner, String download, String ownerName, String pack, int adType, int stats, int available, String[] tags, Rating rate) {
        // When the online pack has a Telegram URL, an extra sticker carrying that URL is appended
        // to a copy of the list. If the copy fails, the original list is used. columnCount is then
        // the sticker count divided by spanCount, rounded up: 10 stickers with spanCount 3 give 3
        // + 1 = 4.
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {

                String shareLink = TelegramHelper.getUrl(getPresenter().getOnlinePack());
                List<SimpleSticker> newStickers;
                if (!TextUtils.isEmpty(shareLink)) {
                    try {
                        newStickers = new ArrayList<>(stickers);
                        newStickers.add(new SimpleSticker(null, Uri.parse(shareLink),false,false));
                    } catch (Exception e) {
                        newStickers = stickers;
                    }
                }
                else {
                    newStickers = stickers;
                }

                Logger.debug("StylePack", "updata: sticker:" + newStickers.toString());
                int count = newStickers.size();


                stickerAdapter.setStickers(newStickers, previewImg);
                Logger.debug("StylePack", "adapter size = " + newStickers.size());
                columnCount = newStickers.size() % spanCount > 0 ?
                        newStickers.size() / spanCount + 1 : newStickers.size() / spanCount;

                // Called after the adapter is filled, so the presenter sees the stickers as
                // displayed.
                getPresenter().onStickersShown();
            }
        }, 0L, 0L);
    }

    @Override
    public StickerPreviewAdapter getStickerAdapter() {
        return stickerAdapter;
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPresenter().onViewResumed();
        getPresenter().refreshPage();
        if (packAdapter != null) {
            packAdapter.filterReportedPacks();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Pairs with restoreState in onCreate.
        viewModel.saveState(outState);
    }

    /**
     * Maps a transfer state onto the open download dialog and does nothing without one. On SUCCESS
     * the dialog shows success with true when canWaDownload(false) holds. Otherwise it passes
     * whether the WhatsApp app is installed.
     */
    public void onUploadResult(DownloadHelper.DownloadState state) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                if (downloadDialog == null) {
                    return;
                }
                switch (state) {
                    case FAIL:
                        downloadDialog.showFailed();
                        break;
                    case SUCCESS:
                        if (WhatsAppHelper.canWaDownload(false)) {
                            downloadDialog.showSuccess(true);
                        }
                        else {
                            downloadDialog.showSuccess(viewModel.isWaAppInstalled());
                        }
                        break;
                    case OOPS:
                        downloadDialog.showOops();
                        break;
                    case CANCEL:
                        downloadDialog.showCancelState();
                        break;
                    case CONNECT:
                        downloadDialog.showConnecting();
                        break;
                    case PREPARE:
                        downloadDialog.showPreparing();
                        break;
                    default:
                        break;
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadStart(DownloadHelper.OperateType type) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "downloadStart: ");
                getPresenter().refreshPackState();
                setBusy(true);
                if (progressBtn != null) {
                    progressBtn.startProgress(1000, 950, 3500);
                }
                if (downloadDialog == null || downloadDialog.getDialog() == null || !downloadDialog.getDialog().isShowing()) {
                    showDownloadDialog(type);
                } else {
                    downloadDialog.setSource(type);
                    downloadDialog.showPreparing();
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadProgress(long progress, long total) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "downloadProgress: ");
                if (progressBtn != null) {
                    // Scales progress to the button's 0..1000 range: 512 of 2048 gives 250. A
                    // total of zero makes the float division infinite or NaN, which the int cast
                    // turns into Integer.MAX_VALUE or 0.
                    progressBtn.setProgress((int) ((float) progress / (float) total * 1000));
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onUploadStart() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "uploadStart: ");
                setBusy(true);
                if (progressBtn != null) {
                    progressBtn.startProgress(1000, 950, 3500);
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onUploadProgress(long progress, long total) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "uploadProgress: ");
                if (progressBtn != null) {
                    progressBtn.setProgress((int) ((float) progress / (float) total * 1000));
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onUploadReady() {

    }

    /**
     * Written from UI tasks and read by the action button handler; volatile makes each write
     * visible to later reads on other threads.
     */
    private volatile boolean busy = false;

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    @Override
    public void onDownloadOops() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                // showDownloadDialog can refuse to open a dialog, so the Oops state is applied
                // only if a dialog exists afterwards.
                if (downloadDialog == null || downloadDialog.getDialog() == null || !downloadDialog.getDialog().isShowing()) {
                    showDownloadDialog(null);
                }
                if (downloadDialog != null) {
                    downloadDialog.showOops();
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void updateButtons(boolean isAdded, boolean isOnline, boolean isDownloaded, boolean isUploaded, boolean isLiked, boolean isUGC, int status, boolean isFromEditor) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "updateBtns isAdded=" + isAdded + "; isOnline=" + isOnline + "; isDownloaded=" + isDownloaded + "; isUploaded=" + isUploaded + "; isLiked=" + isLiked + "; isUGC=" + isUGC + "; isFromEditor" + isFromEditor);
                StylePackDetailsActivity.this.isOnline = isOnline;
                if (downloadDialog != null) {
                    if (downloadDialog.getDialog() != null && downloadDialog.getDialog().isShowing()) {
                        if (WhatsAppHelper.canWaDownload(false)) {
                            downloadDialog.setActiveButton(isDownloaded);
                        } else {
                            downloadDialog.setActiveButton(isAdded);
                        }
                    }
                }

                boolean transPortalShow = false;
                if (isOnline) {

                    publishBtn.setVisibility(View.GONE);
                    // Removes at most one "res:/" placeholder item, unless the page was opened for
                    // adding. The break ends the loop right after the removal, so iteration never
                    // continues over the changed list.
                    for (Object item1: stickerAdapter.getItems()) {
                        Logger.debug("StylePack", "updateBtns: " + openAddItem);
                        if (item1 instanceof BaseStickerItem) {
                            if (StringUtils.startsWith(((BaseStickerItem) item1).getThumbUrl(), "res:/") && !openAddItem) {
                                stickerAdapter.removeItem(item1);
                                break;
                            }
                        }
                    }
                    canUpload = !isUploaded;
                    // For online packs, download appears in the menu only if the pack is already
                    // downloaded and the page came from the "local_list" portal. The publish
                    // button stays disabled in upload mode.
                    transPortalShow = isDownloaded && StringUtils.isEqual("local_list",transPackPortal);
                    updateDownloadBtn(publishBtn, 1, false);
                    canDownload = transPortalShow;
                }
                else {
                    // For local packs, publishing shows from status 3 up. It is enabled in upload
                    // mode only for user-made packs not yet uploaded; otherwise the button is
                    // disabled in mode 0.
                    if (status >= 3) {
                        publishBtn.setVisibility(View.VISIBLE);
                    }
                    canDownload = isUGC;
                    if (!isUploaded && isUGC) {

                        updateDownloadBtn(publishBtn, 1, true);
                    } else {
                        updateDownloadBtn(publishBtn, 0, false);
                    }
                    canUpload = false;
                }
                OnlineStickerPack onlineStickerPack = getPresenter().getOnlinePack();
                // The list collapses once per page, after an add or download has been counted,
                // when its item count exceeds 9, or 8 when the online pack has a Telegram name.
                int seeMoreThreshold = onlineStickerPack == null || TextUtils.isEmpty(onlineStickerPack.getTelegramName()) ? 9 : 8;
                if (isAdded && downloadCount > 0 && !seeMoreShown && stickerAdapter.getItemCount() > seeMoreThreshold) {
                    seeMoreShown = true;
                    stickerAdapter.setExpanded(false);
                    seeMoreView.setVisibility(View.VISIBLE);
                }


            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadFailed() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "downloadFailed: ");
                resetDownloadBtn();
                // Without a showing dialog the failure appears as a snackbar whose Retry starts a
                // fresh download. With one, the dialog shows the failure and the pack state is
                // refreshed.
                if (downloadDialog == null || downloadDialog.getDialog() == null || !downloadDialog.getDialog().isShowing()) {
                    SnackBarUtils.alert(getActivity())
                            .withMessage("Download Failed")
                            .withActionMessage("Retry")
                            .withOnClickListener(this::onRetry)
                            .show();
                } else {
                    downloadDialog.showFailed();
                    getPresenter().refreshPackState();
                }
            }

            private void onRetry(Parcelable parcelable) {
                getPresenter().download(null);
            }
        }, 0L, 0L);
    }

    @Override
    public void onDownloadSuccess() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "downloadSucc: ");
                if (progressBtn != null) {
                    // Sets 1000, the top of the scale used by the progress callbacks, before the
                    // button is reset.
                    progressBtn.setProgress(1000);
                }
                resetDownloadBtn();
                if (downloadDialog != null) {
                    Logger.debug("StylePack", "download operate = " + downloadDialog.getSource());
                    downloadDialog.showSuccess(true);
                }
                getPresenter().refreshPackState();
            }
        }, 0L, 0L);
    }

    @Override
    public void onUploadSuccess() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "uploadSucc: ");
                if (progressBtn != null) {
                    progressBtn.setProgress(1000);
                }
                resetUploadBtn();
                getPresenter().refreshPackState();
            }
        }, 0L, 0L);
    }

    @Override
    public void onUploadFailed(int errorType) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                Logger.debug("StylePack", "uploadFailed: ");
                resetUploadBtn();
                // Upload failures always use a snackbar. Retry calls upload again.
                SnackBarUtils.alert(getActivity())
                        .withMessage("Upload Failed")
                        .withActionMessage("Retry")
                        .withOnClickListener(this::onRetry)
                        .show();
            }

            private void onRetry(Parcelable parcelable) {
                getPresenter().upload();

            }
        }, 0L, 0L);
    }

    @Override
    public void onDeleteConfirm(StickerPack deletePack, boolean hasStats) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                // The dialog is not cancelable, so it closes only through its buttons. Both
                // buttons log whether the pack had stats, and only confirm calls the presenter's
                // onDeleteSuccess.
                ConfirmDialog dialog = new ConfirmDialog(getActivity());
                dialog.setTitleText(getString(R.string.warning_tip));
                dialog.setMessage(getString(R.string.del_pack_tip));
                dialog.setCancelable(false);
                dialog.setCancelListener(view -> {
                    Analytics.logEventWithParams("PackDetail_Del_Cancel", EventReporter.newBuilder().put("is_added", String.valueOf(hasStats)).build());
                    dialog.dismiss();
                });
                dialog.setConfirmListener(view -> {
                    Analytics.logEventWithParams("PackDetail_Del_Submit", EventReporter.newBuilder().put("is_added", String.valueOf(hasStats)).build());

                    dialog.dismiss();
                    getPresenter().onDeleteSuccess();
                });
                dialog.show();
            }
        }, 0L, 0L);
    }

    @Override
    public void onDeleteResult(boolean result) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                // A successful delete closes the page; a failed one leaves it open with a toast.
                if (result) {
                    ToastUtils.showShort(AppContext.get(),"Delete Success");
                    finish();
                } else {
                    ToastUtils.showShort(AppContext.get(),"Delete failed");
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void onRewardNeeded() {
        ThreadUtils.executeUi(new UiTask() {

            @Override
            public void execute() {
                LoginRewardDialog dialog = new LoginRewardDialog(getActivity(), false, "PackDetail");
                dialog.setCloseClickListener((v) -> onRewardClose(dialog, v));
                dialog.setRewardClickListener((v) -> onRewardClaim(dialog, v));
                dialog.show();
                Analytics.logEvent("PackDetail_RewardDlg_Show");
            }

            private static void onRewardClose(LoginRewardDialog dialog, View view) {
                Analytics.logEvent("PackDetail_RewardDlg_Close");
                dialog.dismiss();
            }

            // Asks the presenter to claim the reward, then closes the dialog.
            private void onRewardClaim(LoginRewardDialog dialog, View view) {
                StylePackDetailsActivity.this.getPresenter().claimReward();
                dialog.dismiss();
                Analytics.logEvent("PackDetail_RewardDlg_Reward");
            }

        }, 0L, 0L);
    }

    @Override
    public void showAd(AdWrapper adData) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                // A disabled ad container makes the page skip banners entirely. The shown ad is
                // stored so release() can destroy it, and the old banner views are cleared before
                // the new one is rendered.
                if (!adContainer.isEnabled()) {
                    return;
                }
                StylePackDetailsActivity.this.adData = adData;
                AdViewHelper.clear(adContainer);
                adContainer.setVisibility(View.VISIBLE);
                adPlaceholder.setVisibility(View.GONE);
                adLoading.setVisibility(View.GONE);

                View layout =  View.inflate(getActivity(), R.layout.ads_banner_content,null);
                AdRenderer.renderBanner(getActivity(), adContainer, layout, adData, "pdb1");
            }
        }, 0L, 0L);
    }

    @Override
    public void showAdFallback(AdWrapper adData) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                // Renders the ad full screen with the "pdr1" placement instead of the banner.
                AdRenderer.renderFullScreen(getActivity(), adData, "pdr1");
            }
        }, 0L, 0L);
    }

    @Override
    public void dismissDialog() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                // Moves a showing download dialog to its connecting state and does nothing when no
                // dialog is showing.
                if (downloadDialog == null || downloadDialog.getDialog() == null || !downloadDialog.getDialog().isShowing()) {

                } else {
                    downloadDialog.showConnecting();
                }
            }
        }, 0L, 0L);
    }

    @Override
    public void dismissLoading() {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                // Hides the loading toast after 500 ms instead of immediately.
                ToastHelper.dismissDelayed(getActivity(), 500L);
            }
        }, 0L, 0L);
    }


    @Nullable
    @Override
    public String getPackName() {
        return getPresenter().getFileName();
    }

    @Override
    public void showShareProgress(long index, String shareName) {
        ThreadUtils.executeUi(new UiTask() {
            @Override
            public void execute() {
                // Shows shareName in a cancelable toast, passing false and 5000L. Cancelling logs
                // the event and goes through dismissLoading; any exception there is swallowed.
                ToastHelper.showCancelable(getActivity(), shareName, false, 5000L, this::onShareCancel);
            }

            private void onShareCancel() {
                try {
                    Analytics.logEvent("PackDetail_Share_Cancel");

                    StylePackDetailsActivity.this.dismissLoading();
                } catch (Exception e) {
                }
            }
        }, 0L, 0L);
    }
}
