/*
 * Drives the sticker detail page. It forwards setters to a ZalteLinModelImpl, runs loading and
 * downloading through chains of background tasks, and pushes results to the ZalteLinView through
 * runOnView. Downloads are gated by a reward flow: rewardAdListener sets rewardUnlocked on event
 * type 1, and on event type 6 it writes -1 under hd_sticker_download_count and calls
 * download(true). The reward gates in DownloadTask and handleDownloadClick only fire while that
 * value is 0 or above, and a successful HD download writes 0 back. It also handles the preview,
 * reward and download-dialog ad placements and the share and more-menu dialogs, and destroy
 * releases the model and detaches both ad listeners.
 */
package app.zaltelin;

import app.ad.AdInfo;
import app.ad.AdWrapper;
import adcallback.StickerLoadCallback;
import ad.AdLoadError;
import admanager.AdManager;
import placement.AdPlacementUtils;
import adrender.AdRenderer;
import app.analytics.EventParams;
import app.analytics.EventReporter;
import sticker.base.StickerAssets;
import app.base.BasePresenter;
import cache.CacheKeyBuilder;
import app.callback.StickerCallback;
import kotlin.Unit;
import app.config.ConfigLoader;
import db.AppContext;
import app.detailhost.ZalteLinHost;
import app.helpers.DownloadHelper;
import app.helpers.KeyboardHelper;
import app.helpers.PackBoxHelper;
import app.helpers.StickerWhitelist;
import app.helpers.WhatsAppHelper;
import logging.Logger;
import app.share2.ShareDialog;
import analytics.Analytics;
import app.sticker.SafHelper;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.ViewUtils;
import app.sticker.dialog.StickerShareDialog;
import app.sticker.list.BaseStickerItem;
import app.sticker.meta.StickerMetadata;
import app.sticker.meta.StickerMetadataDecorator;
import app.sticker3.StickerFiles;
import app.sticker.item.StickerWrapper;
import app.sticker3.StickerHelper;
import app.sticker3.StickerPrefs;
import app.stickerlist.StickerMenuDialog;
import storage.KeyValueStore;
import app.task.BackgroundTask;
import tasks.UiTask;
import app.tenor.TenorReporter;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrolin.common.utils.RandomUtils;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinActivity;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinFragment;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.pojo.WASticker;
import com.lorverix.dev.sharekit.sharesheet.ShareSheetExtensionKt;

import java.io.File;
import java.util.List;
import java.util.Map;

public class ZalteLinPresenter extends BasePresenter<ZalteLinView> implements BaseDetailPresenter {

    /**
     * Read directly by DownloadTask and LoadApplyRunnable; created once in the constructor and
     * released in destroy.
     */
    ZalteLinModel stickerModel;
    /**
     * Set only by reward event type 1 and cleared by loadRewardAd. Event type 6 checks it to
     * choose between unlocking the download and reporting a failure.
     */
    private boolean rewardUnlocked = false;
    /**
     * Set on the model before each loadRelated call. Both outcomes are forwarded to the view
     * through runOnView, and the related-loaded flag is read at delivery time.
     */
    private final StickerCallback<BaseStickerItem> stickerListListener = new StickerCallback<BaseStickerItem>() {

        @Override
        public void onSuccess(boolean end, boolean member, List<BaseStickerItem> items) {
            runOnView(detail -> detail.showRelatedStickers(items, false, stickerModel.isRelatedLoaded()));
        }

        @Override
        public void onFailed(List<BaseStickerItem> items, String msg) {
            runOnView(detail -> detail.onRelatedFailed(msg));
        }
    };
    /**
     * Guards markPreviewCounted so its store check runs at most once per presenter instance.
     */
    private Boolean previewCounted = false;
    /**
     * Set by startLoading when the download dialog opens; waitRemainingTime counts the simulated
     * time from here.
     */
    private long loadingStartTime = 0L;

    public ZalteLinPresenter(@NonNull ZalteLinView detailView) {
        super(detailView);
        stickerModel = new ZalteLinModelImpl();
    }

    /**
     * shareSticker passes the sticker content as sticker and the share URL as from. This runs on
     * the UI thread and returns early if the view is detached or the activity is dead. With the
     * share sheet enabled, the dialog appears only when the content fragment is a
     * ZalteLinFragment, because that fragment is cast to the dialog listener. Otherwise
     * nothing is shown.
     */
    private void showShareDialog(String sticker, String from) {
        ThreadUtils.runOnUiThread(new UiTask() {
            @Override
            public void run() {
                FragmentActivity act = getActivity();
                if (!isViewAttached() || ViewUtils.isActivityDead(act)) {
                    return;
                }
                if (ConfigLoader.getInstance().isShareActionSheetEnabled()) {
                    Fragment fragmentContent = act.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                    if (fragmentContent instanceof ZalteLinFragment) {
                        ShareDialog dlg = ShareDialog.Companion.newInstance(ShareDialog.Type.STICKER);
                        dlg.setAdRenderAction(() -> {
                            ShareSheetExtensionKt.setupCollectAndADRender(dlg, "sdd1");
                            return Unit.INSTANCE;
                        });
                        dlg.setListener((ShareDialog.Listener) fragmentContent);
                        dlg.show(act.getSupportFragmentManager(), "share_dlg");
                    }
                } else {
                    StickerShareDialog dialog = StickerShareDialog.newInstance(from, stickerModel.getStickerName(), sticker);
                    dialog.show(act.getSupportFragmentManager(), "share_dlg");
                }
            }
        }, 0L, 0L);
    }

    /**
     * force becomes DownloadTask's allowDownload. The null option enables the box pack add and the
     * style-branch reward dialog.
     */
    @Override
    public void download(boolean force) {
        downloadWithOption(force, null);
    }

    /**
     * Sleeps for whatever remains of the configured simulated time since startLoading. Example:
     * with a simulate time of 3000 ms and startLoading 1200 ms ago, expect is 1800 and the thread
     * sleeps 1.8 s. If startLoading never ran, the start time is 0 and the full 3000 ms is slept.
     * After 3000 ms or more, it returns at once.
     */
    final void waitRemainingTime() {
        long expectTime = ConfigLoader.getInstance().getSimulateStickerTime();
        long expect = loadingStartTime > 0 ? expectTime - (System.currentTimeMillis() - loadingStartTime) : expectTime;
        Logger.d("SDPtrImpl", "waitRemainTime: " + expect + "; expectTime=" + expectTime);
        if (expect <= 0L) {
            return;
        }
        try {
            Thread.sleep(expect);
        } catch (Throwable e) {
            // An interruption or any other throwable is only logged, and the caller carries on as
            // if the wait had ended.
            Logger.e("SDPtrImpl", e);
        }
    }

    /**
     * Sets the flag first, then bumps sticker_detail_preview_count only when the stored value is
     * below 0. Both callers repeat the same store check right after calling this.
     */
    final void markPreviewCounted() {
        if (previewCounted) {
            return;
        }
        previewCounted = true;
        if (KeyValueStore.getInstance().getInt("sticker_detail_preview_count")<0){
            KeyValueStore.getInstance().increase("sticker_detail_preview_count");
        }
    }

    /**
     * Only the preview placement is released. The reward listener stays attached until destroy or
     * a completed reward.
     */
    @Override
    public void releaseAds() {
        releasePreviewAd();
    }

    /**
     * Listener for the preview banner placement, attached by loadPreviewAd.
     */
    private final StickerLoadCallback previewAdListener = new StickerLoadCallback() {
        @Override
        public void onAdLoaded(AdInfo ad, AdWrapper adWrapper, boolean isPreload) {
            Logger.d("DisplayPids", adWrapper.getPid() + " -> " + adWrapper.getAdId());
            runOnView(view -> view.showPreviewAd(adWrapper));
        }

        @Override
        public void onAdLoadFailed(AdInfo ad, boolean isPreLoad, AdLoadError error) {
            // Preload failures are ignored; only a real load failure schedules a retry of the same
            // placement 2 seconds later.
            if (isPreLoad) {
                return;
            }
            Logger.d("SDPtrImpl", "onAdLoadFailed: " + ad.getPid());
            AdManager.getInstance().loadDelayed(ad, 2 * 1000L, AdPlacementUtils.getLoadParams());
        }

        @Override
        public void onAdClosed(AdWrapper adWrapper) {
            // Closing the shown ad preloads the preview placement again for the next display.
            preloadPreviewAd();
        }
    };

    /**
     * Listener for the reward placement, attached by loadRewardAd and detached after a completed
     * reward or in destroy.
     */
    private final StickerLoadCallback rewardAdListener = new StickerLoadCallback() {
        @Override
        public void onAdLoaded(AdInfo ad, AdWrapper adWrapper, boolean isPreload) {
            Logger.d("SDPtrImpl", "pdr1 listener onAdLoadSucc isPreLoad = " + isPreload + " adId = " + (ad != null ? ad.getAdId() : null));
            runOnView(view -> {
                // Hides the loading overlay started in loadRewardAd before showing the ad.
                view.hideLoading();
                view.showRewardAd(adWrapper);
            });
        }

        @Override
        public void onAdLoadFailed(AdInfo ad, boolean isPreload, AdLoadError error) {
            Logger.d("SDPtrImpl", "pdr1 listener onAdLoadFailed isPreload = " + isPreload + " error = " + (error.toString()));
            // A failure hides the loading overlay and informs the user with a toast; no retry is
            // scheduled.
            runOnView(ZalteLinView::hideLoading);
            ToastUtils.showShort(AppContext.get(), "Load Reward Video failed, Please try again!");
        }

        @Override
        public void onAdExtraEvent(AdWrapper adWrapper, int eventType, Map<String, Object> extraInfo) {
            Logger.d("SDPtrImpl", "pdr1 listener onAdExtraEvent eventType = " + eventType);
            switch (eventType) {
                // Event type 1 only records the reward; the download starts later, on event type
                // 6.
                case 1:
                    ToastUtils.showShortRes(AppContext.get(), R.string.reward_succ);
                    Analytics.logEvent("ZalteLin_Reward_Succ");
                    rewardUnlocked = true;
                    break;
                case 6:
                    if (rewardUnlocked) {
                        // The -1 makes the hd_sticker_download_count >= 0 gates fail, so
                        // download(true) skips the reward dialog and queues the download.
                        KeyValueStore.getInstance().put("hd_sticker_download_count", -1);
                        ZalteLinPresenter.this.download(true);
                        // The ad is consumed and the listener removed so that later reward events
                        // cannot start another download.
                        AdRenderer.consume(adWrapper);
                        AdManager.getInstance().removeListener(rewardAdListener);
                    } else {
                        ToastUtils.showShortRes(AppContext.get(), R.string.reward_failed);
                        // The failure reason falls back to 0 when extraInfo is null or has no code
                        // entry.
                        Object code = 0;
                        if (extraInfo!=null && extraInfo.containsKey("code")){
                            code = extraInfo.get("code");
                        }
                        Analytics.logEventWithParams("ZalteLin_Reward_Failed", EventReporter.newBuilder()
                                .addParam("reason", "failed_" + code)
                                .build());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void releasePreviewAd() {
        AdManager.getInstance().removeListener(previewAdListener);
        AdManager.getInstance().destroy(AdPlacementUtils.get("sdb1"));
    }

    @Override
    public void loadRewardAd() {
        // Shows a 5-second loading overlay and clears rewardUnlocked before re-arming the
        // placement, so a reward from an earlier attempt cannot unlock this one.
        getView().showLoading(5 * 1000L, "Load Reward Video");
        rewardUnlocked = false;
        AdInfo tk1Ad = AdPlacementUtils.get("pdr1");
        AdManager.getInstance().resetState(tk1Ad);
        AdManager.getInstance().addListener(tk1Ad, rewardAdListener);
    }

    /**
     * Runs the actual download for DownloadCompleteRunnable. On success it writes 0 back for HD
     * stickers, so the next HD download is gated again. It then pads short pack lookups with a
     * random pause and shows a cached watermarked copy for online stickers. It reports the
     * install, adds the pack to the keyboard and, for a DOWNLOAD option, saves the files. The view
     * receives the negation of whatsAppAvailable, and a failed download only finishes the progress
     * with true.
     */
    final void finishInstall(boolean whatsAppAvailable, DownloadOption option) {
        runOnView(ZalteLinView::showProgress);
        if (stickerModel.download()) {
            if (stickerModel.isHd()) {
                KeyValueStore.getInstance().put("hd_sticker_download_count", 0);
            }
            runOnView(ZalteLinView::completeProgress);
            StickerPack stickerPack = null;
            long beginDown = System.currentTimeMillis();
            String filename = stickerModel.getFileName();
            // Boxed file names and a null file name leave stickerPack null.
            if (filename != null && !PackBoxHelper.isStickerBoxed(filename)) {
                stickerPack = stickerModel.getStickerPack();
            }
            // The measured time covers only the file name and pack lookup, not
            // stickerModel.download().
            long downloadCostTime = System.currentTimeMillis() - beginDown;
            updateTitleInfo();
            // Example: a 300 ms lookup pauses for randomLong(700, 1700), while a lookup of 0 ms or
            // of 1000 ms and more adds no pause.
            if (downloadCostTime < 1000 && downloadCostTime > 0) {
                ThreadUtils.sleepQuietly(RandomUtils.randomLong(1000 - downloadCostTime, 2000 - downloadCostTime));
            }
            Object st = stickerModel.getSticker();
            if (st instanceof OnlineSticker) {
                OnlineSticker clickBean = ((OnlineSticker) st);
                File sticker = StickerFiles.addWatermark(StickerFiles.cacheSticker(clickBean.getId(), clickBean.getUrl()), clickBean.getId());
                runOnView(detair -> {
                    DownloadHelper helper = detair.getDownloadHelper();
                    if (helper != null) {
                        helper.displayFile(sticker);
                    }
                });
            }
            Analytics.logEventWithParams("Install_Succ", new EventParams().addPortal("sticker"));
            runOnView(detair -> detair.onInstallSuccess(!whatsAppAvailable, true));
            try {
                // getView() is cast to Fragment here. Any exception, including a
                // ClassCastException, is swallowed, so the later steps still run.
                KeyboardHelper.addStickerPackToKeyboard(((Fragment) getView()).getActivity(), stickerPack, "ZalteLin");
            } catch (Exception e) {
                // ignored
            }
            // Only DOWNLOAD options save files; a null option or another operate type stops after
            // the keyboard step.
            if (option != null && option.getOperateType() == DownloadHelper.OperateType.DOWNLOAD) {
                KeyValueStore.getInstance().put("pack_activated_once", Boolean.TRUE);
                // With noWatermark, the wrapped sticker is unlocked before its files load.
                // Otherwise it is wrapped with flag TRUE, a path logged as a watermark save.
                if (option.isNoWatermark()) {
                    Logger.d("SDPtrImpl", "sticker download noWater save");
                    StickerWrapper.wrap(st).unlock().loadFiles(null);
                } else {
                    Logger.d("SDPtrImpl", "sticker download water save");
                    StickerWrapper.wrapWithFlag(st, Boolean.TRUE).loadFiles(null);
                }
            }
        } else {
            runOnView(detair -> detair.finishProgress(true));
        }
    }

    /**
     * Download used by handleDownloadClick. It follows the same steps as finishInstall up to the
     * pause. It then reports success when the model says the pack is already in WhatsApp.
     * Otherwise it ends the download and, when a pack was found, starts adding that pack to
     * WhatsApp through the activity.
     */
    private void startDownload() {
        runOnView(ZalteLinView::showProgress);
        if (stickerModel.download()) {
            if (stickerModel.isHd()) {
                KeyValueStore.getInstance().put("hd_sticker_download_count", 0);
            }
            runOnView(ZalteLinView::completeProgress);
            StickerPack stickerPack = null;
            long beginDown = System.currentTimeMillis();
            String filename = stickerModel.getFileName();
            if (filename != null && !PackBoxHelper.isStickerBoxed(filename)) {
                stickerPack = stickerModel.getStickerPack();
            }
            long downloadCostTime = System.currentTimeMillis() - beginDown;
            updateTitleInfo();
            if (downloadCostTime < 1000 && downloadCostTime > 0) {
                ThreadUtils.sleepQuietly(RandomUtils.randomLong(1000 - downloadCostTime, 2000 - downloadCostTime));
            }
            if (stickerModel.isAddedToWhatsApp()) {
                Analytics.logEventWithParams("Install_Succ", new EventParams().addPortal("sticker"));
                runOnView(detail -> detail.onInstallSuccess(false, true));
            } else {
                runOnView(view -> view.onDownloadFinished(false));
                if (stickerPack != null) {
                    StickerPack finalStickerPack = stickerPack;
                    // The pack is copied to an effectively final local so the lambda can use it;
                    // the add runs through runOnActivity with the box tag.
                    runOnActivity(ac -> WhatsAppHelper.addStickerPackToWA((FragmentActivity) ac, finalStickerPack, "box", true));
                }
            }
        } else {
            runOnView(detail -> detail.finishProgress(true));
        }
    }

    /**
     * Checks the reward placement for an ad that is already loaded; the reward gates show the
     * dialog only when this is true.
     */
    final boolean hasRewardAdLoaded() {
        return AdManager.getInstance().getLoadedAd(AdPlacementUtils.get("pdr1"), false) != null;
    }

    /**
     * Click path started through ThreadUtils.runAsync. It requires WhatsApp support, meaning
     * canWaDownload or either WhatsApp app installed; without it, the view shows the OOPS state
     * and the install guide. Brand stickers are refused with a toast. Box stickers take the
     * simulated-wait path and add the pack only when it is not already added. Other stickers pass
     * the same reward gates as DownloadTask, without the allowDownload and option checks, before
     * startDownload is queued.
     */
    private void handleDownloadClick() {
        markPreviewCounted();
        PackageManager pm = getActivity().getPackageManager();
        if (KeyValueStore.getInstance().getInt("sticker_detail_preview_count") < 0){
            KeyValueStore.getInstance().increase("sticker_detail_preview_count");
        }
        ZalteLinView detair = getView();
        if (WhatsAppHelper.canWaDownload(false) || StickerWhitelist.isWhatsappInstalled(pm) || StickerWhitelist.isWhatsappBusinessInstalled(pm)) {
            if (stickerModel.isBrand()) {
                ToastUtils.showShort(AppContext.get(), "can not download brand sticker");
                Analytics.logEvent("Base_Download_Brand_Sticker");
                return;
            }
            if (stickerModel.isBoxSticker()) {
                detair.showProgress();
                waitRemainingTime();
                detair.completeProgress();
                updateTitleInfo();
                ThreadUtils.sleepQuietly(RandomUtils.randomInt(1000, 2000));
                // added is read once and decides both the SUCCESS state and whether the pack is
                // added now.
                boolean added = stickerModel.isAddedToWhatsApp();
                if (added) {
                    detair.setDownloadState(DownloadHelper.DownloadState.SUCCESS);
                }
                StickerPack pack = PackBoxHelper.getBoxPack(stickerModel.isAnimated());
                // The box pack is the default; stickers not from the box use the model's own pack
                // instead, which may be null.
                if (!stickerModel.isFromBox()) {
                    pack = stickerModel.getStickerPack();
                }
                if (pack != null) {
                    if (!added) {
                        WhatsAppHelper.addStickerPackToWA(getActivity(), pack, "box", true);
                    }
                }
                detair.onDownloadFinished(added);
                return;
            }
            if (StickerAssets.DEFAULT_STYLE.isActive() && !StickerAssets.DEFAULT_STYLE.isFinished() ) {
                if (stickerModel.needsReward() && !UserCenter.getInstance().isProUser()) {
                    // Same -1 bypass as in DownloadTask: after a completed reward this gate fails
                    // and the download proceeds.
                    if (KeyValueStore.getInstance().getLong("hd_sticker_download_count") >= 0) {
                        if (hasRewardAdLoaded()) {
                            detair.finishProgress(false);
                            detair.showRewardDialog();
                        }
                        // Returns without downloading when the reward ad has not loaded yet.
                        return;
                    }
                }
            } else if (ConfigLoader.getInstance().isAllowReward() && hasRewardAdLoaded() && !UserCenter.getInstance().isProUser()) {
                if (KeyValueStore.getInstance().getLong("hd_sticker_download_count") >= 0) {
                    detair.finishProgress(false);
                    detair.showRewardDialog();
                    return;
                }
            }
            // Queued as a named task through ThreadUtils.execute; startDownload then does the
            // download and the reporting.
            ThreadUtils.execute(new ThreadUtils.NamedTask("Sticker.Download") {
                @Override
                public void onExecute() {
                    ZalteLinPresenter.this.startDownload();
                }
            });

        } else {
            detair.showProgress();
            detair.setDownloadState(DownloadHelper.DownloadState.OOPS);
            detair.showInstallGuide();
        }
    }

    @Override
    public void downloadWithOption(boolean autoReport, DownloadOption option) {
        // Every download request goes through DownloadTask. autoReport becomes its allowDownload
        // flag, which both reward gates require.
        ThreadUtils.runInBackground(new DownloadTask(this, option, autoReport), 0L);
    }

    @Override
    public void setStickerFilename(String stickerFilename) {
        stickerModel.setStickerFilename(stickerFilename);
    }

    @Override
    public void loadSticker(boolean force) {
        // force becomes LoadTask's reloadSticker, which makes LoadApplyRunnable reload a WhatsApp
        // sticker.
        ThreadUtils.runInBackground(new LoadTask(this, force), 0L);
    }

    @Override
    public void setVirtualSticker(VirtualSticker sticker) {
        stickerModel.setVirtualSticker(sticker);
    }

    @Override
    public void setTags(List<String> tags) {
        stickerModel.setTags(tags);
    }

    @Override
    public void setSimpleSticker(SimpleSticker sticker) {
        stickerModel.setSimpleSticker(sticker);
    }

    @Override
    public void setStickerData(String stickerInfo) {
        stickerModel.setStickerData(stickerInfo);
    }

    @Override
    public StickerMetadataDecorator getMetadata() {
        return stickerModel.getMetadata();
    }

    @Override
    public boolean isAnimated() {
        return stickerModel.isAnimated();
    }

    @Override
    public String getShareUrl() {
        return stickerModel.getShareUrl();
    }

    @Override
    public void setMixSticker(MixSticker mixSticker) {
        stickerModel.setMixSticker(mixSticker);
    }

    /**
     * Runs in the background. Brand stickers get a toast and stop; otherwise a short loading
     * overlay covers the share URL fetch. An empty URL opens a WhatsApp share with a null
     * argument. Otherwise the share is recorded for online stickers, and the dialog gets one of
     * three contents: the original of an online sticker, a cache key built from a WhatsApp
     * sticker's path, or null for other types.
     */
    @Override
    public void shareSticker() {
        ThreadUtils.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                if (stickerModel.isBrand()) {
                    ToastUtils.showShort(AppContext.get(), "can not share brand sticker");
                    return;
                }
                runOnView(view -> view.showLoading(500L, AppContext.get().getResources().getString(R.string.making_link)));
                String url = stickerModel.getShareUrl();
                Logger.d("SDPtrImpl", "shareSticker: " + url);
                String content = null;
                // The overlay is hidden right after the URL fetch, before any dialog opens.
                runOnView(ZalteLinView::hideLoading);
                if (StringUtils.isEmpty(url)) {
                    WhatsAppHelper.shareWhatsAppLink(AppContext.get(), null);
                } else {
                    OnlineSticker sticker = stickerModel.getOnlineSticker();
                    if (sticker != null) {
                        StickerHelper.recordOperation(sticker, "share");
                    }
                    Object object = stickerModel.getSticker();
                    if (object instanceof OnlineSticker) {
                        content = ((OnlineSticker) object).getOriginal();
                    } else if (object instanceof WASticker) {
                        content = CacheKeyBuilder.of(((WASticker) object).getPath()).build().toString();
                    }
                    showShareDialog(content, url);
                }
            }
        }, 0);
    }

    /**
     * Preloads the reward placement only for HD stickers, non-pro users and a counter of 0 or
     * above; a -1 left by a completed reward skips the preload.
     */
    public void loadRewardAdIfHd() {
        if (stickerModel.isHd() && !UserCenter.getInstance().isProUser() ) {
            if (KeyValueStore.getInstance().getLong("hd_sticker_download_count") >= 0) {
                AdManager.getInstance().preload(AdPlacementUtils.get("pdr1"));
            }
        }
    }

    @Override
    public File getStickerFile() {
        return stickerModel.getStickerFile();
    }

    @Override
    public void setProductId(String stickerPrdId) {
        stickerModel.setProductId(stickerPrdId);
    }

    @Override
    public void onDownloadClick() {
        // handleDownloadClick contains waitRemainingTime and sleepQuietly calls; it is started
        // through ThreadUtils.runAsync rather than on the caller.
        ThreadUtils.runAsync(this::handleDownloadClick);
    }

    @Override
    public String getStickerId() {
        return stickerModel.getStickerId();
    }

    @Override
    public void setStickerId(String id) {
        stickerModel.setStickerId(id);
    }

    @Override
    public void setShareTag(String shareTag) {
        stickerModel.setShareTag(shareTag);
    }

    @Override
    public void setSource(String source) {
        stickerModel.setSource(source);
    }

    /**
     * The pack title argument is stored as the model's template id.
     */
    @Override
    public void setPackTitle(String templateId) {
        stickerModel.setTemplateId(templateId);
    }

    @Override
    public void startLoading() {
        // Marks the start for waitRemainingTime. Calling it again restarts the count, and if it is
        // never called, the full simulated time is waited.
        loadingStartTime = System.currentTimeMillis();
    }

    /**
     * The closed download dialog showed the "sdd1" ad; the next one is preloaded.
     */
    @Override
    public void runDownloadTask() {
        registerDownloadAd();
    }

    @Override
    public boolean isStickerReady() {
        // Ready means the model's push-source flag; no download state is checked.
        return stickerModel.isPushSource();
    }

    @Override
    public boolean isDownloadComplete() {
        // Complete means the pack is already in WhatsApp, according to the model.
        return stickerModel.isAddedToWhatsApp();
    }

    @Override
    public String getStickerTitle() {
        String title = stickerModel.getStickerName();
        // A null name becomes an empty string, whereas updateTitleInfo passes null through.
        return title == null ? "" : title;
    }

    /**
     * Called from worker code in the box and install paths; it uses getView() directly rather than
     * runOnView.
     */
    public void updateTitleInfo() {
        String id = stickerModel.getStickerName();
        String from = stickerModel.getAuthorName();
        getView().setTitle(id);
        getView().setSubtitle(from);
    }

    /**
     * A new decorator is built on every call, carrying the model's added-to-WhatsApp state at that
     * moment.
     */
    final void setStickerInfo(StickerMetadata metadata) {
        StickerMetadataDecorator decorator = new StickerMetadataDecorator(metadata);
        // The page reads the template flag as "added to WhatsApp".
        decorator.setTemplateFlag(stickerModel.isAddedToWhatsApp());
        stickerModel.setMetadata(decorator);
    }

    final void configureShareSheetPlaceholder() {
        ThreadUtils.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                // The check runs in its own background task, and the result is delivered through
                // runOnView.
                boolean available = WhatsAppHelper.canWaDownload(true);
                runOnView(view -> view.setWhatsAppAvailable(available));
            }
        }, 0L);
    }

    final void ensureDataLoaded() {
        // Each list loads only when the model says it has not loaded yet, and the two loads run in
        // separate background tasks.
        if (!stickerModel.isPreviewLoaded()) {
            loadPreviewStickers();
        }
        if (!stickerModel.isRelatedLoaded()) {
            loadRelatedStickers();
        }
    }

    /**
     * Preloads the download dialog ad placement; called by LoadTask and runDownloadTask.
     */
    final void registerDownloadAd() {
        AdManager.getInstance().preload(AdPlacementUtils.get("sdd1"));
    }

    @Override
    public OnlineSticker getOnlineSticker() {
        return stickerModel.getOnlineSticker();
    }

    @Override
    public boolean isAddedToWhatsApp() {
        return stickerModel.isAddedToWhatsApp();
    }

    @Override
    public boolean isDownloaded() {
        return stickerModel.isDownloaded();
    }

    @Override
    public void loadRelatedStickers() {
        ThreadUtils.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                // The callback is set before loadRelated so that results reach
                // stickerListListener.
                stickerModel.setRelatedCallback(stickerListListener);
                stickerModel.loadRelated();
            }
        }, 0);
    }

    @Override
    public void loadPreviewStickers() {
        ThreadUtils.runInBackground(new BackgroundTask() {
            @Override
            public void run() {
                // Scoped storage shows preview URIs. Otherwise local stickers, when enabled, go
                // into the related list with a second argument of true, where the related callback
                // passes false.
                if (SafHelper.isScopedStorage()) {
                    List<Uri> previewPaths = stickerModel.getPreviewUris();
                    getView().showPreviewUris(previewPaths, stickerModel.hasMorePreviews());
                } else {
                    if (StickerPrefs.isStickerLocalEnabled()) {
                        List<BaseStickerItem> stickers = stickerModel.getPreviewStickers();
                        getView().showRelatedStickers(stickers, true, stickerModel.isPreviewLoaded());
                    }
                }
            }
        }, 0);
    }

    @Override
    public void loadPreviewAd() {
        // Resets the preview placement, attaches its listener and loads with no delay; failures
        // retry after 2 seconds through previewAdListener.
        AdInfo tk1Ad = AdPlacementUtils.get("sdb1");
        AdManager.getInstance().resetState(tk1Ad);
        AdManager.getInstance().addListener(tk1Ad, previewAdListener);
        AdManager.getInstance().loadDelayed(tk1Ad, 0, AdPlacementUtils.getLoadParams());
    }

    /**
     * Called after an ad closes so that the next preview ad is ready.
     */
    public void preloadPreviewAd() {
        AdInfo tk1Ad = AdPlacementUtils.get("sdb1");
        AdManager.getInstance().preload(tk1Ad);
    }

    @Override
    public void destroy() {
        // Detaches both listeners but destroys only the preview placement; the reward placement is
        // not destroyed here.
        stickerModel.release();
        AdManager.getInstance().removeListener(rewardAdListener);
        AdManager.getInstance().removeListener(previewAdListener);
        AdManager.getInstance().destroy(AdPlacementUtils.get("sdb1"));
    }

    @Override
    public Pair<String, String> getInfoPair() {
        return this.stickerModel.getInfoPair();
    }

    /**
     * Returns true when the click was handled. A missing activity also returns true. Online
     * stickers need a ZalteLinHost activity, and tenor virtual stickers need
     * ZalteLinActivity. Any other case returns false.
     */
    @Override
    public boolean onMoreClick() {
        Activity activity = getActivity();
        if (activity == null) {
            return true;
        }
        Object object = stickerModel.getSticker();
        if (object instanceof OnlineSticker) {
            OnlineSticker sticker = (OnlineSticker) object;
            if (!(activity instanceof ZalteLinHost)) {
                return false;
            }
            // With the share sheet on, the sheet opens only when the content fragment implements
            // ShareDialog.Listener, yet the click is logged and reported as handled either way.
            if (ConfigLoader.getInstance().isShareActionSheetEnabled()) {
                Fragment fragmentContent = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.fragment_content);
                if (fragmentContent instanceof ShareDialog.Listener) {
                    ShareDialog dlg = ShareDialog.Companion.newInstance(ShareDialog.Type.STICKER);
                    dlg.setAdRenderAction(() -> {
                        ShareSheetExtensionKt.setupCollectAndADRender(dlg, "sdd1");
                        return Unit.INSTANCE;
                    });
                    dlg.setOnShareListener(channel -> {
                        StickerHelper.recordOperation(sticker, "share");
                        return Unit.INSTANCE;
                    });
                    dlg.setListener((ShareDialog.Listener) fragmentContent);
                    dlg.show(((FragmentActivity) activity).getSupportFragmentManager(), "share_dlg");
                }
                Analytics.logEvent("ZalteLin_More_Click");
            } else {
                // Without the share sheet, a menu opens instead. Report goes to the host activity,
                // share reuses shareSticker, and block appends the sticker id to
                // report_sticker_ids and closes the page.
                StickerMenuDialog dialog = StickerMenuDialog.Companion.newInstance(false, false, true, true);
                dialog.setOnReportListener(() -> {
                    runOnActivity(act -> ((ZalteLinHost) act).reportSticker(sticker));
                    return Unit.INSTANCE;
                });
                dialog.setOnShareListener(() -> {
                    shareSticker();
                    Analytics.logEventWithParams("ZalteLin_Share_Click", EventReporter.newBuilder()
                            .addParam("lang", String.valueOf(ConfigLoader.getInstance().getContentLang2()))
                            .addParam("author", getOnlineSticker() == null ? "" : getOnlineSticker().getAuthorTypeName())
                            .build());
                    return Unit.INSTANCE;
                });
                dialog.setOnBlockListener(() -> {
                    KeyValueStore.getInstance().append("report_sticker_ids", sticker.getId());
                    runOnActivity(Activity::finish);
                    return Unit.INSTANCE;
                });
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "sticker_menu");
                Analytics.logEvent("ZalteLin_Report_Clicked");
            }
            return true;
        } else if (object instanceof VirtualSticker) {
            VirtualSticker sticker = (VirtualSticker) object;
            String tenorId = sticker.getTenorId();
            // An empty tenor id falls through to false; the block action strips the sticker_tenor_
            // prefix before reporting.
            if (!StringUtils.isEmpty(tenorId)) {
                if (!(activity instanceof ZalteLinActivity)) {
                    return false;
                }
                StickerMenuDialog dialog = StickerMenuDialog.Companion.newInstance(false, false, true, true);
                dialog.setOnReportListener(() -> {
                    runOnActivity(act -> ((ZalteLinActivity) act).reportLauncher.launch(ReportPageActivity.Companion.newIntent(act, tenorId)));
                    return Unit.INSTANCE;
                });
                dialog.setOnBlockListener(() -> {
                    TenorReporter.INSTANCE.reportTenorIds(tenorId.replace("sticker_tenor_",""));
                    runOnActivity(Activity::finish);
                    return Unit.INSTANCE;
                });
                dialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "sticker_menu");
                return true;
            }
        }
        return false;
    }


}
