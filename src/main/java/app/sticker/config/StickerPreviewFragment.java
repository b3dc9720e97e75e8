/*
 * Previews a list of stickers passed in through the fragment arguments, showing them in a
 * full-size horizontal pager kept in step with a thumbnail strip, and lets the user add, save or
 * send the sticker currently shown. The selected sticker lives in currentSticker, and
 * onlineSticker is rebuilt from it on every change; every click handler reads both. Add and save
 * clicks end in doDownload on a background thread, which caches and registers the file, may put it
 * into a pack, and then reports back through UI-thread helpers. Ad listeners run alongside this
 * flow: a banner registered in onResume and stopped in onPause, a "spac1" ad that can interrupt
 * the add click, and a reward ad whose completion marks the current sticker as rewarded. onCreate
 * must fill stickers and currentSticker before onViewCreated binds the views, because the gallery
 * and the button refresh need both.
 */
package app.sticker.config;

import app.ad.AdInfo;
import app.ad.AdWrapper;
import ad.AdLoadError;
import adcallback.StickerLoadCallback;
import admanager.AdManager;
import placement.AdPlacementUtils;
import app.ad.nowater.SdSpreadHelper;
import adrender.AdRenderer;
import app.ad.view.AdViewHelper;
import app.analytics.EventParams;
import app.analytics.EventReporter;
import base.BaseFragment;
import app.config.ConfigLoader;
import db.AppContext;
import app.dialog.DownloadTipsDialog;
import events.EventBus;
import events.EventMessage;
import app.header.HeaderOffsets;
import app.helpers.DownloadHelper;
import app.helpers.LocalStickerHelper;
import app.helpers.PackBoxHelper;
import app.helpers.RedDotHelper;
import app.helpers.ShareHelper;
import app.helpers.ShowCounter;
import app.helpers.StickerWhitelist;
import app.helpers.WhatsAppHelper;
import dialogs.ToastHelper;
import logging.Logger;
import app.related.RelatedStickerViewModel;
import app.related.model.RelatedStickerRequest;
import analytics.Analytics;
import app.sticker.ImageLoader;
import app.sticker.ItemSpacingDecoration;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.UriUtils;
import app.sticker.ViewUtils;
import app.sticker.WindowUtils;
import app.sticker.dialog.SendStickerDialog;
import app.sticker.item.StickerWrapper;
import sticker.recommend.StickerRecommendView;
import app.sticker3.StickerFiles;
import app.sticker3.StickerHelper;
import app.sticker3.StickerPrefs;
import app.zaltelin.DownloadRequest;
import app.task.BackgroundTask;
import tasks.UiTask;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.card.MaterialCardView;
import app.sticker.ThreadUtils;
import com.calrolin.common.utils.DpUtils;
import com.calrolin.uikit.widget.AVLoadingIndicatorView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.ads.widget.RectFrameLayout;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.stickers.detail.StickerOperationBarView;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.widgets.RectSimpleDraweeView;
import com.bratelio.sticker.widgets.WrapContentLinearLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 贴纸预览/包内 通用Fragment
 */
public class StickerPreviewFragment extends BaseFragment {

    /**
     * Label of the add button; it is made invisible while downloadingView spins and visible again
     * when the download ends.
     */
    private TextView downloadTxt;
    private CardView downloadBtn;
    /**
     * Stickers from the arguments, minus "empty_sticker" entries; the same list object is handed
     * to both adapters, so it is filled in place and never replaced.
     */
    private final List<SimpleSticker> stickers = new ArrayList<>();
    private View adLogo;
    /**
     * Sticker now on screen, changed by pager swipes and thumbnail taps; reward state and cached
     * files are looked up by its URI string.
     */
    private SimpleSticker currentSticker;
    private boolean withCollection = false;
    private String ipPack = null;
    private View addedTips;
    private AVLoadingIndicatorView downloadingView;
    /**
     * Observed in onViewCreated and pushed to the operation bar's like state; values set before
     * the view exists reach the bar once it is observed.
     */
    private MutableLiveData<Boolean> barEnabledData = new MutableLiveData<>();
    /**
     * Observed alongside barEnabledData and pushed to the operation bar's save state.
     */
    private MutableLiveData<Boolean> barSelectedData = new MutableLiveData<>();
    private boolean isFromMine = false;
    private FrameLayout bookmarkContainer;
    /**
     * Read once when the fragment is built; when false, initRelatedView returns at once and the
     * thumbnail strip stays visible.
     */
    private final boolean adsEnabled = ConfigLoader.getInstance().isAdsEnabled();
    private RecyclerView pagerGroup;
    /**
     * Status codes for the download tap indicator: statusNone means nothing decided yet, statusOne
     * hides the tap and statusTwo shows it.
     */
    private final int statusNone = -1;
    private final int statusOne = 1;
    private final int statusTwo = 2;
    private final boolean hasPreviewConfig = !StringUtils.isEmpty(ConfigLoader.getInstance().getPreviewConfig());
    /**
     * Maps a pager position to its decided indicator status, so each position keeps the same
     * indicator while the fragment lives.
     */
    private final Map<Integer, Integer> diyStates = new HashMap<>();

    /**
     * Keeps the first status stored for a position. For example, once position 3 holds statusTwo,
     * a later call with statusOne for position 3 is ignored.
     */
    private void putDiyState(int pos, int status) {
        if (!diyStates.containsKey(pos)) {
            diyStates.put(pos, status);
        }
    }

    /**
     * A non-null request sends doDownload down the file-saving branch rather than the add-to-pack
     * branch; reward is carried inside the request.
     */
    private void startDownload(boolean reward) {
        downloadAsync(new DownloadRequest(DownloadHelper.OperateType.DOWNLOAD, reward));
    }

    private StickerOperationBarView operationBar;

    private StickerRecommendView relatedView;

    /**
     * Prefers the sticker's own id and falls back to an id parsed from its URI string; a null
     * sticker gives null, which makes doDownload fail early.
     */
    private String getStickerId(SimpleSticker sticker) {
        if (sticker == null) {
            return null;
        }
        String id;
        if (StringUtils.isEmpty(sticker.getId())) {
            id = LocalStickerHelper.getStickerIdFromUri(sticker.getUri().toString());
        } else {
            id = sticker.getId();
        }
        return id;
    }

    /**
     * Must run before initGallery or any refresh, because they dereference these fields; the
     * loading view starts hidden so only the label shows.
     */
    private void bindViews(ViewGroup root) {
        adView = root.findViewById(R.id.adView);
        adLoading = root.findViewById(R.id.ad_loading);
        adPlaceholder = root.findViewById(R.id.ad_placeholder);
        downloadBtn = root.findViewById(R.id.download_btn);
        downloadTxt = root.findViewById(R.id.download_txt);
        downloadingView = root.findViewById(R.id.downloading);
        adContainer = root.findViewById(R.id.ad_container);
        scrollView = root.findViewById(R.id.sv);
        coordinatorLayout = root.findViewById(R.id.coordinator_layout);
        previewLayout = root.findViewById(R.id.preview_layout);
        downloadingView.hide();

        addedTips = root.findViewById(R.id.added_tips);
        pagerGroup = root.findViewById(R.id.sticker_pager_group);
        galleryView = root.findViewById(R.id.sticker_gallery);
        galleryParent = root.findViewById(R.id.sticker_gallery_parent);
        downloadTxt.setText(R.string.add_to_keyboard);
        adLogo = root.findViewById(R.id.ad_logo);
        operationBar = root.findViewById(R.id.operation_bar);
        operationBar.setOnDownloadTap(this::onBarDownloadTap);
    }

    /**
     * The operation bar's download button saves the sticker to the gallery, with the watermark.
     */
    private Unit onBarDownloadTap() {
        // Passing the bar's button as the view means the repeat-click guard and the "LeftClick"
        // tag test in onWaterClick apply to that button.
        waterClickListener.onClick(operationBar.binding.normalDownloadButton);
        return Unit.INSTANCE;
    }

    private RecyclerView galleryView;
    private ViewGroup galleryParent;
    private ViewGroup adPlaceholder;
    private ViewGroup adView;
    private FrameLayout adContainer;
    private ScrollView scrollView;
    private CoordinatorLayout coordinatorLayout;
    private RectFrameLayout previewLayout;
    private AVLoadingIndicatorView adLoading;

    /**
     * A sticker counts as rewarded only if its URI string was stored by markRewarded; a missing
     * entry means false, so each sticker needs its own reward.
     */
    private boolean isRewarded() {
        Boolean aBoolean = rewardedStickers.get(currentSticker.getUri().toString());
        if (aBoolean != null) {
            return aBoolean;
        }
        return false;
    }

    /**
     * Builds the same "<id>.webp" file name that doDownload uses, so this answers whether that
     * sticker is already in a pack; with no online sticker it is false.
     */
    private boolean hasStickerInBox() {
        if (onlineSticker != null) {
            return PackBoxHelper.isStickerBoxed(onlineSticker.getId() + ".webp");
        }
        return false;
    }

    /**
     * Shows the path of the first saved file only; a null or empty list shows nothing, and
     * intoPack does not change the message.
     */
    private Unit onFilesSaved(Boolean intoPack, List files) {
        if (files != null && !files.isEmpty()) {
            File file = (File) files.get(0);
            ToastUtils.showShort(getContext(), "Saved: " + file.getPath());
        }
        return Unit.INSTANCE;
    }

    /**
     * Reads currentSticker and onlineSticker at the time of the call, unlike downloadAsync, which
     * captures them before switching threads.
     */
    private void doDownload(DownloadRequest request) {
        doDownload(request, currentSticker, onlineSticker);
    }

    /**
     * Runs on a background thread through downloadAsync. A null request is the add path, which
     * puts the sticker in a pack; a non-null request with an online sticker is the save path.
     * Missing ids and failed caching stop with showDownloadFailed; every other run ends with
     * showDownloadSuccess.
     */
    private void doDownload(DownloadRequest request, SimpleSticker sticker, OnlineSticker online) {
        showDownloading();
        ///////////////////////////////////////////////////////////////////////////
        // 包内包外相同的逻辑
        ///////////////////////////////////////////////////////////////////////////
        String stickerId = getStickerId(sticker);
        if (StringUtils.isEmpty(stickerId)) {
            showDownloadFailed();
            return;
        }
        // For example, id "abc" becomes "abc.webp"; LocalStickerHelper and PackBoxHelper are both
        // keyed by this name.
        String stickerFileName = stickerId + ".webp";
        // Local registration happens only the first time; a sticker already known locally skips
        // caching and the red dots.
        if (!LocalStickerHelper.isLocalSticker(stickerFileName)) {
            // Only network URIs are copied into the cache; local URIs are registered as they are.
            if (URLUtil.isNetworkUrl(sticker.getUri().toString())) {
                // 缓存一份，因为sticker未必在本地顶层拷贝一份
                File targetFile = StickerFiles.cacheSticker(stickerId, sticker.getUri().toString());
                // A failed cache copy stops here, before anything is registered, so a later retry
                // goes through this branch again.
                if (targetFile == null) {
                    showDownloadFailed();
                    return;
                }
            }
            // Registers the file, marks it as new and as downloaded, and lights the red dots on
            // the Mine tab and navigation entry.
            LocalStickerHelper.addLocalSticker(stickerFileName);
            LocalStickerHelper.addNewSticker(stickerFileName);
            LocalStickerHelper.markOnlineStickersDownloaded(stickerId);
            RedDotHelper redDotHelper = RedDotHelper.INSTANCE;
            redDotHelper.markTabMineRedDot();
            redDotHelper.markNavMineRedDot();
        }
        ///////////////////////////////////////////////////////////////////////////
        // 包外相关的下载和写入包
        ///////////////////////////////////////////////////////////////////////////
        boolean inBox = PackBoxHelper.isStickerBoxed(stickerFileName);
        // Only the add path builds a pack; the save path skips this even when the sticker is not
        // yet boxed.
        if (!inBox && request == null) {
            StickerPack pack = PackBoxHelper.buildPackFromPaths(stickerFileName);
            ToastUtils.showShortRes(requireActivity(), R.string.added_successfully);
            // 统计
            if (pack == null || StickerWhitelist.isWhitelisted(AppContext.getContext(), pack.getIdentifier())) {
                Analytics.logEvent("Install_Succ", new EventParams().addPortal("sticker"));
            } else {
                WhatsAppHelper.addStickerPack(getActivity(), pack, "box");
            }
        }
        if (request != null && online != null) {
            Function2<Boolean, List, Unit> callback = (intoPack, files) -> onFilesSaved(intoPack, files);

            // shouldUnlock picks the unlocked wrapper; otherwise the wrapper is built with a TRUE
            // flag. Both report the saved files to onFilesSaved.
            if (request.shouldUnlock()) {
                StickerWrapper.wrap(online).unlock().loadFiles(callback);
            } else {
                StickerWrapper.wrapWithFlag(online, Boolean.TRUE).loadFiles(callback);
            }
        }
        // Recorded on both paths whenever an online sticker exists, including when the sticker was
        // already boxed.
        if (online != null) {
            StickerHelper.recordDownload(online);
        }
        // Posted on every run that gets past the id and cache checks, even when neither the pack
        // branch nor the save branch ran.
        EventBus.getDefault().post(new EventMessage(400001, "new online pack sticker"));
        showDownloadSuccess();
    }

    /**
     * Maps a thumbnail URL to its disk-cache file, filled as thumbnails finish loading;
     * onSendClick reads it, and the file may be null.
     */
    private final Map<String, File> cacheFiles = new HashMap<>();

    private void putCacheFile(String url, File file) {
        Logger.info("Preview", "on get cache file url = " + url + " cache file = " + file);
        cacheFiles.put(url, file);
    }

    /**
     * The order matters: repeat-click guard, analytics, then a possible "spac1" ad that ends the
     * click. In that case previewAdListener starts the download when the ad sends its event. An
     * already boxed sticker only shows the success toast.
     */
    private void onAddClick(View v) {
        Logger.info("Preview", "addClick");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        Logger.info("Preview", "click in initView");
        Analytics.logEvent(
                "StickerPreview_Download_Click",
                new EventParams().addPortal("AddWA").addParam("isbox", "true")
        );
        if (this.showLoginIfNeeded()) {
            return;
        }
        if (hasStickerInBox()) {
            ToastUtils.showShortRes(requireActivity(), R.string.added_successfully);
        } else {
            // The view's tag decides whether showDownloading shows the spinner on the download
            // button.
            leftClick = "LeftClick".equals((String) v.getTag());
            downloadAsync(null);
        }
    }

    /**
     * Same steps as onAddClick; this is the handler that setPageStyle installs on downloadBtn
     * through addClickListenerAlt.
     */
    private void onAddClickCopy(View v) {
        Logger.info("Preview", "addClick");
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        Logger.info("Preview", "click in initView");
        Analytics.logEvent(
                "StickerPreview_Download_Click",
                new EventParams().addPortal("AddWA").addParam("isbox", "true")
        );
        if (this.showLoginIfNeeded()) {
            return;
        }
        if (hasStickerInBox()) {
            ToastUtils.showShortRes(requireActivity(), R.string.added_successfully);
        } else {
            leftClick = "LeftClick".equals((String) v.getTag());
            downloadAsync(null);
        }
    }

    /**
     * For a sticker not yet rewarded, registers rewardAdListener on the preview placement and
     * shows a loading toast with a 5000 ms timeout. The download then waits for the reward events.
     * A rewarded sticker is saved at once with reward true.
     */
    private void onNoWaterClick(View v) {
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        Logger.info("Preview", "noWaterClick");
        leftClick = "LeftClick".equals((String) v.getTag());
        // 统计
        Analytics.logEvent("StickerPreview_Fwdown_Click");
        if (!isRewarded()) {
            ToastHelper.showLoading(this.getContext());
            AdManager.getInstance().addListener(
                    AdPlacementUtils.getAdInfo(AdPlacementUtils.getPreviewPlacement()),
                    rewardAdListener
            );
            ToastHelper.showLoadingWithTimeout(this.getContext(), 5 * 1000);
        } else {
            startDownload(true);
        }
    }

    /**
     * Confirmation from the tips dialog saves the sticker with reward false.
     */
    private Unit onRewardDownload() {
        this.startDownload(false);
        return Unit.INSTANCE;
    }

    /**
     * A rewarded sticker first gets a tips dialog, and saving only goes ahead if the user confirms
     * in it; a sticker not rewarded is saved at once with reward false.
     */
    private void onWaterClick(View v) {
        if (ViewUtils.isRepeatClick(v)) return;
        Logger.info("Preview", "waterClick");
        leftClick = "LeftClick".equals((String) v.getTag());
        // 统计
        Analytics.logEvent(
                "StickerPreview_Download_Click",
                new EventParams().addPortal("Download").addParam("isbox", "true")
        );
        if (isRewarded()) {
            DownloadTipsDialog.showDialog(requireContext()).setOnStillClick(() -> onRewardDownload());
        } else {
            startDownload(false);
        }
    }

    /**
     * Unlike onWaterClick, this does no reward check and leaves leftClick unchanged, so the
     * spinner follows the previous click.
     */
    private void onWaterClickDownload(View v) {
        if (ViewUtils.isRepeatClick(v)) return;
        Logger.info("Preview", "waterClick");
        // 统计
        Analytics.logEvent(
                "StickerPreview_Download_Click",
                new EventParams().addPortal("Download").addParam("isbox", "true")
        );
        startDownload(false);
    }

    private final View.OnClickListener sendClickListener = this::onSendClick;

    /**
     * Records the share off the main thread, then hands the dialog the cached file for the current
     * URL. The file is null when that thumbnail has not finished loading or was not found in
     * either disk cache.
     */
    private void onSendClick(View view) {
        if (ViewUtils.isRepeatClick(view)) {
            return;
        }
        Analytics.logEvent("StickerPreview_Send_Click");
        reportSticker(onlineSticker);
        SendStickerDialog sendDialog = new SendStickerDialog();
        sendDialog.show(getChildFragmentManager(), "spd_send_queue");
        sendDialog.setFile(cacheFiles.get(currentSticker.getUri().toString()));
    }

    /**
     * layoutManager belongs to the pager. Jumps of more than 3 positions scroll instantly and
     * refresh the button here; shorter jumps scroll smoothly and leave the refresh to the pager's
     * idle listener. For example, 0 to 5 jumps and 0 to 2 scrolls smoothly.
     */
    private void scrollToSticker(
            LinearLayoutManager layoutManager, StickerThumbAdapter adapter, int position, String url
    ) {
        int lastFirstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        // A tap on the sticker already first in the pager changes nothing.
        if (lastFirstVisibleItem == position) {
            return;
        }
        currentSticker = stickers.get(position);
        adapter.setSelectedPos(position);
        updateOnlineSticker(currentSticker);
        if (Math.abs(lastFirstVisibleItem - position) > 3) {
            pagerGroup.scrollToPosition(position);
            refreshDownloadButton();
        } else {
            pagerGroup.smoothScrollToPosition(position);
        }
    }

    /**
     * Guards against LiveData delivering before bindViews has set operationBar.
     */
    private void applyBarEnabled(Boolean enabled) {
        if (operationBar != null) {
            operationBar.setLikeActivated(enabled);
        }
    }

    private void applyBarSelected(Boolean selected) {
        if (operationBar != null) {
            operationBar.setSaveActivated(selected);
        }
    }

    /**
     * Resets the "spb1" slot before adding the listener and loading with delay 0; onPause removes
     * the listener and stops loading, so each resume starts a fresh load.
     */
    private void registerBannerAd() {
        AdInfo info = AdPlacementUtils.getAdInfo("spb1");
        AdManager.getInstance().reset(info);
        AdManager.getInstance().addListener(info, bannerAdListener);
        AdManager.getInstance().loadAd(info, 0, AdPlacementUtils.getLoadParams());
    }

    /**
     * Builds two horizontal lists over the same stickers: a pager that snaps one page at a time
     * and a thumbnail strip that snaps to the nearest item. Both start at the index of
     * currentSticker; a thumbnail tap moves the pager, and an idle pager moves the thumbnail
     * selection.
     */
    private void initGallery() {
        int currentPos = stickers.indexOf(currentSticker);
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pagerGroup.setLayoutManager(layoutManager);
        StickerPagerAdapter adapter = new StickerPagerAdapter(getContext(), stickers);

        PagerSnapHelper pagerSnap = new PagerSnapHelper();
        pagerSnap.attachToRecyclerView(pagerGroup);
        pagerGroup.setAdapter(adapter);
        pagerGroup.scrollToPosition(currentPos);
        // Gallery
        LinearLayoutManager thumbManager = new WrapContentLinearLayoutManager(getContext());
        thumbManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        galleryView.setLayoutManager(thumbManager);
        galleryView.addItemDecoration(new ItemSpacingDecoration(
                getResources().getDimensionPixelSize(R.dimen.common_4), 1));
        StickerThumbAdapter thumbAdapter = new StickerThumbAdapter(getContext(), stickers);
        // Each finished thumbnail reports its disk file to putCacheFile, which fills cacheFiles
        // for sending.
        thumbAdapter.setLoadListener(cacheListener);
        thumbAdapter.setClickListener(
                (pos, url) -> scrollToSticker(layoutManager, thumbAdapter, pos, url)
        );
        LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(galleryView);
        galleryView.setAdapter(thumbAdapter);
        galleryView.scrollToPosition(currentPos);
        thumbAdapter.setSelectedPos(currentPos);
        // Redraws every thumbnail 300 ms after setup, in addition to the selection set just above.
        ThreadUtils.runOnUiDelayed(thumbAdapter::notifyDataSetChanged, 300);
        refreshDownloadButton();
        pagerGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    return;
                }
                // Only a fully visible page counts; while no page is fully visible the result is
                // -1 and the guard below returns.
                int pos = layoutManager.findFirstCompletelyVisibleItemPosition();
                if (pos < 0 || pos > stickers.size()) {
                    return;
                }
                thumbAdapter.setSelectedPos(pos);
                currentSticker = stickers.get(pos);
                updateOnlineSticker(currentSticker);
                refreshDownloadButton();
                // When the selected thumbnail is outside the fully visible part of the strip, the
                // strip is smooth-scrolled to it after a 32 ms post.
                if (pos < thumbManager.findFirstCompletelyVisibleItemPosition()
                        || pos > thumbManager.findLastCompletelyVisibleItemPosition()) {
                    // 不在范围内，需要重新设置指定位置
                    int current = pos;
                    galleryView.postDelayed(() -> smoothScrollTo(current), 32);
                }
            }

            private void smoothScrollTo(int pos) {
                galleryView.smoothScrollToPosition(pos);
            }
        });
    }

    /**
     * Re-installs the add handler, the "LeftClick" tag and the label on every button refresh; the
     * tag is what makes leftClick true. Errors are logged and do not reach the caller.
     */
    private void setPageStyle() {
        try {
            downloadBtn.setOnClickListener(addClickListenerAlt);
            downloadBtn.setTag("LeftClick");
            downloadTxt.setText(R.string.add_to_keyboard);

        } catch (Throwable e) {
            Logger.error("Preview", "setPageStyle error", e);
        }
    }

    /**
     * Returns true only when a "spac1" ad was rendered, and the caller then stops; false when the
     * counter refuses, the activity is dead, or no ad is ready.
     */
    private boolean showLoginIfNeeded() {
        ShowCounter showCounter = ShowCounter.Companion.getInstance();
        if (showCounter.canShowAd(true)) {
            FragmentActivity activity = this.getActivity();
            if (ViewUtils.isActivityDead(activity)) {
                return false;
            }
            AdInfo adInfo = AdPlacementUtils.getAdInfo("spac1");
            AdWrapper adWrapper = AdManager.getInstance().getAdWrapper(adInfo, true);
            if (adWrapper != null) {
                showCounter.markShowAd();
                AdRenderer.render(activity, adWrapper, "spac1");
                return true;
            }
        }
        return false;
    }

    /**
     * Runs only with ads enabled and a current sticker that has its own id. It moves the content
     * out of the scroll view into the coordinator, so the preview collapses with the app bar. It
     * then hides the thumbnail strip and adds a recommendation list under the app bar. Any
     * exception is logged and can leave the layout half changed.
     */
    private void initRelatedView() {
        if (!adsEnabled) {
            return;
        }
        if (currentSticker == null) {
            return;
        }
        String id = currentSticker.getId();
        if (StringUtils.isEmpty(id)) {
            return;
        }
        try {
            // The scroll view's first child is moved into the coordinator, and the scroll view
            // itself is removed so AppBarLayout scrolling can act on the content.
            View childAt = scrollView.getChildAt(0);
            scrollView.removeView(childAt);
            coordinatorLayout.removeView(scrollView);
            coordinatorLayout.addView(childAt);
            // 设置AppBarLayout的布局
            AppBarLayout.LayoutParams layoutParams = (AppBarLayout.LayoutParams) previewLayout.getLayoutParams();
            layoutParams.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL);
            previewLayout.setLayoutParams(layoutParams);
            galleryParent.setVisibility(View.GONE);

            // The header offset is applied only when local stickers are enabled; otherwise the
            // list starts at 0.
            int topViewHeight = 0;
            if (StickerPrefs.isStickerLocalEnabled()) {
                topViewHeight = HeaderOffsets.getOffset();
            }
            RelatedStickerViewModel viewModel = new ViewModelProvider(this).get(RelatedStickerViewModel.class);
            viewModel.setSticker(currentSticker);
            viewModel.setSource("StickerPreview");
            // The request key is the current sticker's hash code as a string, and the id argument
            // is the sticker's own id checked above.
            viewModel.load(
                    new RelatedStickerRequest(
                            String.valueOf(currentSticker.hashCode()),
                            "onLoadMore",
                            4,
                            id,
                            false,
                            topViewHeight,
                            0,
                            true,
                            false
                    )
            );
            relatedView = new StickerRecommendView(getContext());
            // -1 for both sizes means match_parent; ScrollingViewBehavior places the list below
            // the app bar and scrolls it with the bar.
            CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(-1, -1);
            params.setBehavior(new AppBarLayout.ScrollingViewBehavior());
            relatedView.setViewModel(viewModel);
            if (coordinatorLayout != null) {
                coordinatorLayout.addView(relatedView, params);
            }
        } catch (Exception e) {
            Logger.error("Preview", "preview related catch", e);
        }

    }

    private final View.OnClickListener addClickListener = this::onAddClick;
    private final View.OnClickListener addClickListenerAlt = this::onAddClickCopy;
    private final View.OnClickListener noWaterClickListener = this::onNoWaterClick;
    private final View.OnClickListener waterClickListener = this::onWaterClick;
    private final View.OnClickListener downloadClickListener = this::onWaterClickDownload;
    /**
     * Rebuilt by updateOnlineSticker whenever currentSticker changes; only its cover and id are
     * set.
     */
    private OnlineSticker onlineSticker;

    /**
     * Removes the reward listener first, so reward events stop reaching this fragment once the
     * sticker changes. The id follows the same rule as getStickerId: the sticker's own id,
     * otherwise the id parsed from the URI.
     */
    private void updateOnlineSticker(SimpleSticker sticker) {
        AdManager.getInstance().removeListener(rewardAdListener);
        String url = sticker.getUri().toString();
        if (StringUtils.isEmpty(url)) {
            return;
        }
        // A fresh OnlineSticker is built with cover and id, and an empty url
        // leaves it describing the previous sticker.
        OnlineSticker fresh = new OnlineSticker();
        fresh.setCover(url);
        String id;
        if (StringUtils.isEmpty(sticker.getId())) {
            id = LocalStickerHelper.getStickerIdFromUri(url);
        } else {
            id = sticker.getId();
        }
        Logger.info("Preview", "id = " + id);
        fresh.setId(id);
        onlineSticker = fresh;
    }

    /**
     * Reads the flags and the sticker list from the arguments and drops "empty_sticker" entries.
     * It clamps pos to the last index, so 10 stickers with pos 12 select index 9. An empty list
     * makes get(-1) throw, and the catch leaves currentSticker null.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            online = this.requireArguments().getBoolean("online", false);
            anim = this.requireArguments().getBoolean("anim", false);
            withCollection = this.requireArguments().getBoolean("withCollection", false);
            isFromMine = this.requireArguments().getBoolean("isFromMine", false);
            List<SimpleSticker> list = Objects.requireNonNull(
                    this.requireArguments().getParcelableArrayList("stickers")
            );
            int pos = this.requireArguments().getInt("pos", 0);
            for (SimpleSticker sticker : list) {
                if (!StringUtils.isEqual(
                        sticker.getUri().toString(),
                        "empty_sticker"
                )) {
                    this.stickers.add(sticker);
                }
            }
            pos = Math.min(pos, stickers.size() - 1);
            currentSticker = stickers.get(pos);
            updateOnlineSticker(currentSticker);
        } catch (Exception unused) {
        }
    }

    private boolean online;

    /**
     * Set for "spac1" in onViewCreated; on event type 9 it closes that ad and resumes the add
     * click through downloadAsync(null).
     */
    private final StickerLoadCallback previewAdListener = new StickerLoadCallback() {
        @Override
        public void onAdEvent(AdWrapper wrapper, int type, Map<String, Object> others) {
            if (type == 9) {
                AdManager.getInstance().closeAd(AdPlacementUtils.getAdInfo("spac1"));
                downloadAsync(null);
            }
        }
    };
    /**
     * Added in onResume and removed in onPause, so banner callbacks only arrive while the fragment
     * is resumed.
     */
    private final StickerLoadCallback bannerAdListener = new StickerLoadCallback() {

        // Releases any previous banner before rendering the new one; does nothing once the
        // fragment is detached from its activity.
        private void showBanner(AdWrapper wrapper) {
            if (getActivity() == null) {
                return;
            }
            AdViewHelper.release(adView);
            adView.setVisibility(ViewGroup.VISIBLE);
            adPlaceholder.setVisibility(ViewGroup.GONE);
            adLoading.setVisibility(ViewGroup.GONE);
            View banner = View.inflate(
                    getActivity(),
                    R.layout.ads_banner_content,
                    null
            );
            AdRenderer.render(getActivity(), adView, banner, wrapper, "spb1");
        }

        @Override
        public void onAdLoadFailed(AdInfo adInfo, boolean isBidding, AdLoadError adError) {
            if (isBidding) {
                return;
            }
            Logger.info("Preview", "onAdLoadFailed: " + adInfo.getPid());
            // 加载广告失败
            AdManager.getInstance().loadAd(
                    AdPlacementUtils.getAdInfo("spb1"),
                    2000, AdPlacementUtils.getLoadParams());
        }

        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper wrapper, boolean isBidding) {
            // Moves to the UI thread before showBanner touches the views.
            ThreadUtils.runOnUi(() -> showBanner(wrapper));
        }

        @Override
        public void onAdClosed(AdWrapper wrapper) {
            AdManager.getInstance().closeAd(AdPlacementUtils.getAdInfo("spb1"));
        }
    };
    private boolean anim;
    /**
     * Set from the clicked view's tag; showDownloading shows the spinner only when it is true.
     */
    private boolean leftClick;

    private final ThumbLoadCallback cacheListener = this::putCacheFile;
    /**
     * Maps a sticker URI string to TRUE once a reward completes; entries stay for the life of the
     * fragment.
     */
    private final Map<String, Boolean> rewardedStickers = new HashMap<>();
    /**
     * Added by onNoWaterClick, and removed on every sticker change and in onDestroyView.
     */
    private final StickerLoadCallback rewardAdListener = new StickerLoadCallback() {

        @Override
        public void onAdLoaded(AdInfo info, AdWrapper w, boolean fromBidding) {
            ToastHelper.hideLoading(requireContext());
            AdRenderer.render(
                    requireActivity(),
                    w,
                    info.getPid()
            );
        }

        @Override
        public void onAdLoadFailed(AdInfo info, boolean fromBidding, AdLoadError adError) {
            ToastHelper.hideLoading(requireContext());
            ToastUtils.showShortRes(AppContext.getContext(), R.string.download_failed);
        }

        @Override
        public void onAdEvent(AdWrapper wrapper, int eventType, Map<String, Object> extra) {
            // Event 1 marks the current sticker rewarded. Event 2 reports the failure with the
            // "code" from extra. Events 9 and 6 start the rewarded save, but only for a sticker
            // that was marked rewarded.
            if (eventType == 1) {
                Logger.info("Preview", "StickerPreview hr ad load TYPE_AD_REWARDED_COMPLETE");
                ToastHelper.hideLoading(requireContext());
                markRewarded();
                Analytics.logEvent("StickerPreview_Reward_Succ");
            } else if (eventType == 2) {
                Logger.info("Preview", "ad sdhr load TYPE_AD_REWARDED_STOP");
                ToastHelper.hideLoading(requireContext());
                ToastUtils.showShortRes(AppContext.getContext(), R.string.reward_failed);

                String code = "0";
                if (extra != null && extra.containsKey("code")) {
                    // For example, a code of "3" is logged as reason "failed_3"; with no code the
                    // reason is "failed_0".
                    code = (String) extra.get("code");
                }

                Analytics.logEvent(
                        "StickerPreview_Reward_Failed",
                        EventReporter.newBuilder().addParam("reason", "failed_" + code).build()
                );
            } else if (eventType == 9 || eventType == 6) {
                // 广告关闭/完成
                Logger.info("Preview", "ad sdhr load TYPE_AD_REWARDED_CLOSE");
                if (isRewarded()) {
                    // 直接下载
                    startDownload(true);
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        // Releases the banner view before the fragment is destroyed.
        AdViewHelper.release(adView);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the "spac1" and reward listeners with the view; the banner listener is already
        // removed in onPause.
        super.onDestroyView();
        AdManager.getInstance().removeListener(previewAdListener);
        AdManager.getInstance().removeListener(rewardAdListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance().removeListener(bannerAdListener);
        AdManager.getInstance().stopLoad(
                AdPlacementUtils.getAdInfo("spb1")
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        registerBannerAd();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bookmarkContainer = requireActivity().findViewById(R.id.bookmark_container);
        if (view instanceof ViewGroup) {
            bindViews((ViewGroup) view);
        }
        ipPack = this.requireArguments().getString("ipPack", null);
        AdManager.getInstance().setListener(
                AdPlacementUtils.getAdInfo("spac1"),
                previewAdListener
        );
        initGalleryQuietly();
        AdInfo adInfo = AdPlacementUtils.getAdInfo(AdPlacementUtils.getPreviewPlacement());
        AdManager.getInstance().preload(adInfo);
        barEnabledData.observe(getViewLifecycleOwner(), this::applyBarEnabled);
        barSelectedData.observe(getViewLifecycleOwner(), this::applyBarSelected);
        initRelatedView();
    }

    @Override
    @Nullable
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.fragment_pack_sticker_preview_style_1, container, false);
    }

    /**
     * Called from the background download, so the view changes are posted to the UI thread.
     */
    private void showDownloadFailed() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                downloadingView.hide();
                downloadTxt.setVisibility(View.VISIBLE);
                ToastUtils.showShortRes(getActivity(), R.string.download_failed);
            }
        }, 0L, 0L);
    }

    /**
     * Restores the label and redraws the button and indicator for the current sticker.
     */
    private void showDownloadSuccess() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                downloadingView.hide();
                downloadTxt.setVisibility(View.VISIBLE);
                refreshDownloadButton();
            }
        }, 0L, 0L);
    }

    /**
     * Any exception from initGallery is dropped, so the view is still shown even when the gallery
     * could not be built.
     */
    private void initGalleryQuietly() {
        try {
            initGallery();
        } catch (Exception ignored) {
        }
    }

    /**
     * Captures currentSticker and onlineSticker on the calling thread, so a swipe during the
     * download does not change which sticker is saved.
     */
    private void downloadAsync(DownloadRequest req) {
        SimpleSticker sticker = currentSticker;
        OnlineSticker online = onlineSticker;
        ThreadUtils.runOnBackground(() -> doDownload(req, sticker, online));
    }

    /**
     * Posted to the UI thread; re-enables the button, reapplies its style and recomputes the
     * indicator.
     */
    private void refreshDownloadButton() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                downloadBtn.setEnabled(true);
                setPageStyle();
                refreshDiyIndicator();
            }
        }, 0L, 0L);
    }

    /**
     * A cached statusTwo shows the tap at once. Without a cached status, the spread config
     * decides: shouldSpreadDiy gives statusTwo, anything else gives statusOne, and that result is
     * cached. With no config nothing is cached and the tap is hidden, so the config is asked again
     * on the next refresh.
     */
    private void refreshDiyIndicator() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                int pos = stickers.indexOf(currentSticker);
                int status = statusNone;
                if (diyStates.containsKey(pos)) {
                    Integer value = diyStates.get(pos);
                    if (value != null) {
                        status = value;
                        Logger.info("Preview", "notifyDiy 缓存取到value  = " + status + " position = " + pos);
                    }
                }
                if (status == statusTwo) {
                    operationBar.binding.downloadTap.setVisibility(View.VISIBLE);
                    return;
                }
                if (status == statusNone) {
                    SdSpreadHelper.SpreadDiy spreadDiy = SdSpreadHelper.INSTANCE.getSpreadDiy();
                    if (spreadDiy != null) {
                        if (SdSpreadHelper.shouldSpreadDiy(spreadDiy)) {
                            status = statusTwo;
                        } else {
                            status = statusOne;
                        }
                    }
                }
                if (status == statusNone) {
                    operationBar.binding.downloadTap.setVisibility(View.GONE);
                    return;
                }
                if (status == statusOne) {
                    putDiyState(pos, statusOne);
                    Logger.info("Preview", "notifyDiy 存入缓存value  = " + statusOne + " position = " + pos);
                    operationBar.binding.downloadTap.setVisibility(View.GONE);
                } else if (status == statusTwo) {
                    putDiyState(pos, statusTwo);
                    Logger.info("Preview", "notifyDiy 存入缓存value  = " + statusTwo + " position = " + pos);
                    operationBar.binding.downloadTap.setVisibility(View.VISIBLE);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Runs on a background thread; a null sticker records nothing.
     */
    private void reportSticker(OnlineSticker sticker) {
        ThreadUtils.runOnBackground(new BackgroundTask() {
            @Override
            public void run() {
                if (sticker == null) {
                    return;
                }
                ShareHelper.recordShareForSticker(sticker);
            }
        }, 0L);
    }

    /**
     * Stored under the URI of the sticker on screen when the reward event arrives.
     */
    private void markRewarded() {
        rewardedStickers.put(currentSticker.getUri().toString(), Boolean.TRUE);
    }

    /**
     * Only clicks tagged "LeftClick" swap the label for the spinner; other clicks leave the button
     * unchanged.
     */
    private void showDownloading() {
        ThreadUtils.runOnUi(new UiTask() {
            @Override
            public void run() {
                if (leftClick) {
                    downloadingView.smoothToShow();
                    downloadTxt.setVisibility(View.INVISIBLE);
                }
            }
        }, 0L, 0L);
    }

    /**
     * Full-size page holder; a ratio of 1 keeps the image square.
     */
    private static class StickerPagerViewHolder extends RecyclerView.ViewHolder {

        private final RectSimpleDraweeView image;
        private final View container;

        public StickerPagerViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.sticker_container);
            image = itemView.findViewById(R.id.sticker_image);
            image.setRatio(1);
        }

        private void bindSticker(SimpleSticker simpleSticker) {
            ImageLoader.loadImage(image, simpleSticker.getUri());
        }
    }

    /**
     * Receives the tapped thumbnail position and its URL.
     */
    interface ItemClickListener {

        void onItemClick(int pos, String url);
    }

    /**
     * Thumbnail holder whose card stroke marks the selected item.
     */
    private static class StickerThumbViewHolder extends RecyclerView.ViewHolder {

        private final RectSimpleDraweeView image;
        private final MaterialCardView container;

        public StickerThumbViewHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.sticker_container);
            image = itemView.findViewById(R.id.sticker_image);
            image.setRatio(1);
        }

        /**
         * Builds a Fresco request resized to the screen size and installs its controller in place
         * of the one set by loadImage. When the final image is set, it looks the request's encoded
         * key up in the main disk cache, then in the small-image cache. It reports the file found,
         * or null, under the URL.
         */
        private void bindThumb(ThumbLoadCallback listener, String url, boolean selected) {
            ImageLoader.loadImage(image, url);
            ImageRequest request = ImageRequestBuilder
                    .newBuilderWithSource(UriUtils.parseUri(url))
                    .setResizeOptions(new ResizeOptions(
                            DpUtils.getScreenSize(image.getContext()),
                            DpUtils.getScreenSize(image.getContext())
                    ))
                    .build();
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(request)
                    .setAutoPlayAnimations(ConfigLoader.getInstance().isFeatureAvailable())
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(
                                String id,
                                @Nullable ImageInfo info,
                                @Nullable Animatable anim
                        ) {
                            if (image.getContext() == null) {
                                return;
                            }
                            File file = null;
                            CacheKey cacheKey = DefaultCacheKeyFactory
                                    .getInstance()
                                    .getEncodedCacheKey(request, image.getContext());
                            if (ImagePipelineFactory
                                    .getInstance()
                                    .getMainFileCache()
                                    .hasKey(cacheKey)) {
                                BinaryResource resource = ImagePipelineFactory
                                        .getInstance()
                                        .getMainFileCache()
                                        .getResource(cacheKey);
                                if (resource != null) {
                                    file = ((FileBinaryResource) resource).getFile();
                                }
                            } else if (ImagePipelineFactory
                                    .getInstance()
                                    .getSmallImageFileCache()
                                    .hasKey(cacheKey)) {
                                BinaryResource resource = ImagePipelineFactory
                                        .getInstance()
                                        .getSmallImageFileCache()
                                        .getResource(cacheKey);
                                if (resource != null) {
                                    file = ((FileBinaryResource) resource).getFile();
                                }
                            }
                            if (listener != null) {
                                listener.onThumbLoaded(url, file);
                            }
                        }
                    })
                    .setOldController(image.getController())
                    .build();
            image.setController(controller);
            if (selected) {
                // The selected thumbnail gets a stroke of common_2 and every other one 0, so
                // recycled holders do not keep an old highlight.
                container.setStrokeWidth(WindowUtils.getDimenPixelSize(R.dimen.common_2));
            } else {
                container.setStrokeWidth(0);
            }
        }
    }

    /**
     * The first argument is the thumbnail URL, used as the key in cacheFiles.
     */
    interface ThumbLoadCallback {

        void onThumbLoaded(String id, File file);
    }

    /**
     * Binds pages straight from the shared stickers list, so its count always matches the
     * thumbnail strip.
     */
    private static class StickerPagerAdapter extends RecyclerView.Adapter<StickerPagerViewHolder> {

        private final Context context;
        private final List<SimpleSticker> stickers;

        private StickerPagerAdapter(Context context, List<SimpleSticker> stickers) {
            this.context = context;
            this.stickers = stickers;
        }

        @Override
        public void onBindViewHolder(@NonNull StickerPagerViewHolder holder, int position) {
            holder.bindSticker(stickers.get(position));
        }

        @NonNull
        @Override
        public StickerPagerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StickerPagerViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.pager_sticker_item, parent, false));
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }

    /**
     * selectedPos drives the highlight in onBindViewHolder; lastPos remembers the previous
     * selection so both items can be redrawn.
     */
    private static class StickerThumbAdapter extends RecyclerView.Adapter<StickerThumbViewHolder> {

        private int selectedPos = -1;
        private int lastPos = -1;
        private final Context context;
        private final List<SimpleSticker> stickers;
        private ItemClickListener clickListener;
        private ThumbLoadCallback loadListener;

        private void dispatchClick(int pos, String url, View view) {
            if (clickListener == null) {
                return;
            }
            clickListener.onItemClick(pos, url);
        }

        @Override
        public void onBindViewHolder(@NonNull StickerThumbViewHolder holder, int position) {
            String url = stickers.get(position).getUri().toString();
            // The position and URL are captured at bind time and passed to the click listener.
            holder.container.setOnClickListener(v -> dispatchClick(position, url, v));
            holder.bindThumb(loadListener, url, selectedPos == position);
        }

        /**
         * For example, moving from 2 to 5 redraws items 5 and 2 and sets lastPos to 5; choosing
         * the same position only updates selectedPos.
         */
        public void setSelectedPos(int pos) {
            selectedPos = pos;
            if (pos == lastPos) {
                return;
            }
            notifyItemChanged(pos);
            notifyItemChanged(lastPos);
            lastPos = pos;
        }

        private StickerThumbAdapter(Context context, List<SimpleSticker> stickers) {
            this.context = context;
            this.stickers = stickers;
        }

        @NonNull
        @Override
        public StickerThumbViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new StickerThumbViewHolder(LayoutInflater
                    .from(context)
                    .inflate(R.layout.galler_sticker_item, parent, false));
        }

        /**
         * A null listener is ignored, so the current one stays in place.
         */
        public void setLoadListener(ThumbLoadCallback listener) {
            if (listener != null) {
                loadListener = listener;
            }
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }

        public void setClickListener(ItemClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

}
