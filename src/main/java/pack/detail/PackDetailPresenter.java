/*
 * Runs the sticker pack detail screen: a PackDetail model loads the pack on background tasks, and
 * the presenter pushes its data to PackDetailView and drives adding the pack to WhatsApp,
 * downloading, uploading, sharing, deleting, hiding and reporting it. Three StickerLoadCallback
 * listeners connect the banner (pdb1), pdn2 and reward video (pdr1) placements to the view, and
 * are registered with AdManager and removed again as the page resumes, stops and is destroyed.
 * Upload and download events from the model reach the view through AddPackCallback and
 * PackDownloadCallback, which onCreate attaches. Download progress, error and success only reach a
 * page that is attached and on top of PageStack, matched by the view's hash code. A stored
 * "download_count", compared with configured limits, decides whether a download first needs a
 * reward video, and a completed reward resets it. Many public methods only forward to another
 * method.
 */
package pack.detail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import ad.AdLoadError;

import app.ad.AdInfo;
import app.ad.AdWrapper;
import analytics.Analytics;
import app.analytics.EventReporter;
import app.api.OnlinePackApi;
import app.config.ConfigLoader;
import app.helpers.DownloadHelper;
import app.helpers.ShareHelper;
import app.helpers.StickerWhitelist;
import app.helpers.UserHelper;
import app.helpers.WhatsAppHelper;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.list.StickerPackRowItem;
import app.share6.DynamicLinkUtils;
import app.sticker3.PackListener;
import app.sticker3.StickerManagerProvider;
import app.sticker3.UgcPackHelper;
import adcallback.StickerLoadCallback;
import com.calrolin.common.utils.RandomUtils;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.feed.FeedHeaderFooterItems;
import com.bratelio.sticker.moudle.detail.PackInfoSupplyActivity;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.detail.StylePackDetailsActivity;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;
import db.AppContext;
import storage.KeyValueStore;
import app.task.BackgroundTask;
import tasks.UiTask;
import app.base.BasePresenter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import admanager.AdManager;
import placement.AdPlacementUtils;
import sticker.pack.StickerPackManager;
import page.PageStack;
import logging.Logger;

/**
 * The model field is set only by createModel, and every method except setCallback reads it without
 * a null check, so createModel must run before any of them.
 */
public class PackDetailPresenter extends BasePresenter<PackDetailView> {
    private final String TAG = "PackDetailPtr";

    /**
     * Step values for setLoadingStep; only stepThree is passed anywhere in this class.
     */
    private final int stepOne = 1;
    private final int stepTwo = 2;
    private final int stepThree = 3;
    /**
     * When non-null, onDestroy removes it from the sticker manager and then nulls it, so a second
     * onDestroy skips the removal.
     */
    private PackListener.PackDownloadListener downloadListener;

    private final AtomicInteger retryCount = new AtomicInteger(3);
    /**
     * Runs after a delayed download success and adds the pack through the editor unless the model
     * reports it as whitelisted.
     */
    private final Runnable refreshTask = this::addIfNotAdded;
    /**
     * Cleared at the end of updateFeedHeader, once the header and operation rows have been
     * rebuilt.
     */
    private AtomicBoolean sortPending = new AtomicBoolean(false);
    /**
     * Held as an AtomicBoolean so that reloadPack tasks running on different background threads
     * agree through compareAndSet on which one was first.
     */
    private AtomicBoolean reloading = new AtomicBoolean(false);

    /**
     * Makes markPreviewCounted act at most once per presenter, although both onLoad and
     * startOperation call it.
     */
    private boolean previewCounted = false;

    /**
     * Banner listener for pdb1, attached in registerAdListener and removed in both onStop and
     * onDestroy; a loaded ad is handed straight to the view.
     */
    private final StickerLoadCallback adListener = new StickerLoadCallback() {
        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper ad, boolean isCache) {
            runOnView(view -> view.showAd(ad));
        }

        @Override
        public void onAdShowRequest(AdWrapper ad) {
            showAd();
        }

        @Override
        public void onAdLoadFailed(AdInfo adInfo, boolean fromUser, AdLoadError result) {
            // A failed load that the user started is left alone; any other failure is retried.
            if (fromUser) {
                return;
            }
            Logger.info(TAG, "onAdLoadFailed: " + adInfo.getPid());
            // The retry uses a fixed 2000 ms followed by the placement's default delay.
            AdManager.getInstance().retry(adInfo, 2000L, AdPlacementUtils.getDefaultDelay());
        }
    };

    /**
     * Listener for the pdn2 placement, attached by showInterstitialAd; a loaded ad goes to the
     * view's onPackAdLoaded.
     */
    private final StickerLoadCallback packListener = new StickerLoadCallback() {
        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper ad, boolean isCache) {
            runOnView(view -> view.onPackAdLoaded(ad));
        }

        @Override
        public void onAdShowRequest(AdWrapper ad) {
            // A show request loads pdn2 again through showInterstitialAd, which registers this
            // same listener once more before loading.
            showInterstitialAd();
        }
    };

    /**
     * Reward video listener for pdr1, attached by loadRewardVideo. A load success and a load
     * failure both close the loading indicator that loadRewardVideo opened.
     */
    private final StickerLoadCallback rewardListener = new StickerLoadCallback() {
        @Override
        public void onAdLoaded(AdInfo adInfo, AdWrapper ad, boolean isCache) {
            runOnView(view -> {
                view.dismissLoading();
                view.showAdFallback(ad);
            });
        }

        @Override
        public void onAdLoadFailed(AdInfo adInfo, boolean fromUser, AdLoadError result) {
            runOnView(PackDetailView::dismissLoading);
            ToastUtils.showShort(AppContext.getContext(), "Load Reward Video failed, Please try again!");
        }

        @Override
        public void onRewardResult(AdWrapper ad, int isComplete, Map<String, Object> ext) {
            // A result of 1 is a finished reward and resets "download_count", the counter that
            // onLoad and startOperation compare with the download limit, so the next download no
            // longer asks for a reward. A result of 2 is a failure; any other value does nothing.
            if (isComplete == 1) {
                ToastUtils.showShortRes(AppContext.getContext(), R.string.reward_succ);
                Analytics.logEvent("PackDetail_Reward_Succ");
                KeyValueStore.getInstance().reset("download_count");
            } else if (isComplete == 2) {
                ToastUtils.showShortRes(AppContext.getContext(), R.string.reward_failed);
                // Stays 0 when ext is null or has no "code" entry, so the logged reason then reads
                // "failed_0"; a code of 3 gives "failed_3".
                Object errorCode = 0;
                if (ext != null && ext.containsKey("code")) {
                    errorCode = ext.get("code");
                }
                Analytics.logEventWithParams("PackDetail_Reward_Failed", EventReporter.newBuilder()
                        .put("reason", "failed_" + errorCode).build());

            }
        }
    };
    /**
     * Created by createModel and used by every other method here for pack data and pack
     * operations.
     */
    private PackDetail model;
    /**
     * Makes setSource log Noti_Pack_Detail_Show at most once per presenter.
     */
    private boolean showReported;
    /**
     * The view's hashCode taken at construction; isTopPage compares it with PageStack's top hash
     * to tell whether this page is the frontmost one.
     */
    private int pageHash;

    /**
     * Forwards model download events to the view. Progress, error and success are dropped unless
     * the view is attached and this page is on top; onStart is forwarded without those checks.
     */
    private class PackDownloadCallback extends PackListener.TransferCallbackAdapter {
        @Override
        public void onProgress(long current, long max) {
            if (!isViewAttached()) {
                return;
            }
            if (!isTopPage()) {
                return;
            }
            runOnView(view -> {
                view.onDownloadProgress(current, max);
            });
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (!isViewAttached()) {
                return;
            }
            if (!isTopPage()) {
                return;
            }
            runOnView(PackDetailView::onDownloadFailed);
        }

        @Override
        public void onSuccess() {
            if (!isViewAttached()) {
                return;
            }
            if (!isTopPage()) {
                return;
            }
            runOnView(PackDetailView::dismissDialog);
            // The dialog closes at once, but onDownloadSuccess and the follow-up add come only
            // after a random delay of 1000 to 2000 ms.
            ThreadUtils.runDelayed(this::retryRefresh, RandomUtils.randomDelay(1000L, 2000L));
        }

        private void retryRefresh() {
            runOnView(this::finishDownload);
        }

        /**
         * Reports success to the view first, then runs refreshTask, which opens the editor for a
         * pack that is not yet whitelisted.
         */
        private void finishDownload(PackDetailView view) {
            view.onDownloadSuccess();
            refreshTask.run();
        }

        @Override
        public void onStart() {
            runOnView(view -> view.onDownloadStart(DownloadHelper.OperateType.DOWNLOAD));
        }
    }

    /**
     * Blocks the calling thread for the configured simulate time; a value of zero or below returns
     * at once. Both callers run it between showing the download dialog and dismissing it.
     */
    private void waitRemainTime() {
        long simulateTime = ConfigLoader.getInstance().getSimulateStickerTime();
        long expectTime = simulateTime;
        Logger.info(TAG, "waitRemainTime: " + simulateTime + "; expectTime=" + expectTime);
        if (expectTime <= 0) {
            return;
        }
        try {
            Thread.sleep(expectTime);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Forwards model upload events to the view, but only while the view is attached and the model
     * does not report that it is sharing, so events during sharing leave the upload UI untouched.
     */
    private class AddPackCallback extends PackListener.TransferCallbackAdapter {
        @Override
        public void onProgress(long current, long max) {
            if (isViewAttached() && !model.isSharing()) {
                runOnView(view -> view.onUploadProgress(current, max));
            }
        }

        @Override
        public void onError(int errorCode, String errorMsg) {
            if (isViewAttached() && !model.isSharing()) {
                runOnView(view -> view.onUploadFailed(errorCode));
            }
        }

        @Override
        public void onStart() {
            if (isViewAttached() && !model.isSharing()) {
                runOnView(PackDetailView::onUploadStart);
            }
        }

        @Override
        public void onSuccess() {
            if (isViewAttached() && !model.isSharing()) {
                runOnView(PackDetailView::onUploadSuccess);
                Activity activity = getActivity();
                // Only the key travels in the intent; the online pack itself is put into
                // AppContext under "supply_pack_" plus the model id, so for id 42 the key is
                // "supply_pack_42".
                if (getView() != null && activity != null && model.getOnlinePackField() != null) {
                    try {
                        Intent intent = new Intent(activity, PackInfoSupplyActivity.class);
                        String key = "supply_pack_" + model.getId();
                        intent.putExtra("supply_pack_key", key);
                        AppContext.putObject(key, model.getOnlinePackField());
                        activity.startActivity(intent);

                    } catch (Exception e) {
                        // A failure to start PackInfoSupplyActivity is only logged; the view has
                        // already been told the upload succeeded.
                        Logger.error(TAG, "onSuccess: ", e);
                    }
                }
            }
        }
    }

    public PackDetailPresenter(@NonNull PackDetailView view) {
        super(view);
        // Kept so isTopPage can check later whether this view is the frontmost page.
        pageHash = view.hashCode();
    }

    /**
     * Opens the editor, with a login step, for the model's pack. After onUploadReady it stops
     * early with a toast when the pack is whitelisted, or silently when the model has no pack; an
     * editor error and a cancel both report onDownloadFailed.
     */
    private void startAddPack() {
        getView().onUploadReady();

        if (model.isWhitelisted()) {
            ToastUtils.showLongRes(AppContext.getContext(), R.string.details_pack_already_added);
            return;
        }

        StickerPack stickerPack = model.getPack();
        if (stickerPack == null) {
            return;
        }
        Analytics.logEventWithParams("PackDetail_Add",
                EventReporter.newBuilder()
                        .put("type", stickerPack.getType())
                        .build());

        StickerPackManager.openEditorWithLogin(getActivity(), stickerPack, new PackListener.TransferCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnView(PackDetailView::onDownloadFailed);
                Logger.info(TAG, "onFailed");
            }

            @Override
            public void onCancel() {
                runOnView(PackDetailView::onDownloadFailed);
                Logger.info(TAG, "onCancel");
            }

            @Override
            public void onSuccess() {
                runOnView(PackDetailView::onDownloadSuccess);

                Logger.info(TAG, "onSuccess");
            }

            @Override
            public void onProgress(long current, long max) {

                Logger.info(TAG, "onProgress");
            }

            @Override
            public void onComplete() {
                Logger.info(TAG, "onComplete");
            }

            @Override
            public void onStart() {

                Logger.info(TAG, "onStart");
            }
        });
    }

    /**
     * Acts only on its first call per presenter: a negative "pack_detail_preview_count" is reset,
     * and a count of zero or more is left as it is.
     */
    private void markPreviewCounted() {
        if (previewCounted) {
            return;
        }
        previewCounted = true;
        if (KeyValueStore.getInstance().getCount("pack_detail_preview_count") < 0) {
            KeyValueStore.getInstance().reset("pack_detail_preview_count");
        }
    }

    /**
     * True only when the top of PageStack has the same hash code as the view had when this
     * presenter was built.
     */
    private boolean isTopPage() {
        int topHashcode = PageStack.getTopHashCode();
        Logger.info(TAG, "topHashcode = " + topHashcode + " curPageHashCode = " + pageHash);
        return pageHash == topHashcode;
    }

    /**
     * Body of refreshTask: whitelisted packs are skipped, the rest go through addToCollection.
     */
    private void addIfNotAdded() {
        if (model.isWhitelisted()) {
            return;
        }
        addToCollection();
    }

    /**
     * Always loads spb1, and loads pdd1 in the same call when the first preload flag is true.
     */
    private void updatePreloadAds() {
        if ((Boolean) AdPlacementUtils.getPreloadFlags().first) {
            AdManager.getInstance().load(
                    AdPlacementUtils.getPlacement("spb1"),
                    AdPlacementUtils.getPlacement("pdd1")
            );
        } else {
            AdManager.getInstance().load(
                    AdPlacementUtils.getPlacement("spb1")
            );
        }
    }

    /**
     * Computes the sticker count and passes it, together with the model's state flags, to the
     * view's buttons. An empty list gives 0; 31 items whose first uri starts with "res:/" give 30,
     * and 31 without that prefix give 31.
     */
    private void updateStickerStats() {
        if (!isViewAttached()) {
            return;
        }
        List<SimpleSticker> stickers = model.getSimpleStickers();
        int stickerCount = 0;
        if (!stickers.isEmpty()) {
            // the tray placeholder at position 0 does not count as a sticker
            stickerCount = stickers.size() - (StringUtils.startsWith(stickers.get(0).getUri().toString(), "res:/") ? 1 : 0);
        }

        getView().updateButtons(
                model.isWhitelisted(),
                model.isDeleteBlocked(),
                model.isHidden(),
                model.isOwnPack(),
                model.isInCollection(),
                model.isUgcPack(),
                stickerCount,
                model.isEditorSource()
        );
    }

    /**
     * Opens the report page only when there is an online pack and the host activity is
     * StylePackDetailsActivity; the report result comes back through that activity's
     * resultLauncher. In every other case it does nothing.
     */
    public void reportPack() {
        OnlineStickerPack selectPack = model.getOnlinePackField();
        FragmentActivity activity = getActivity();
        if (selectPack != null && activity != null && activity instanceof StylePackDetailsActivity) {
            StylePackDetailsActivity detailsActivity = (StylePackDetailsActivity) activity;
            Intent intent = ReportPageActivity.Companion.newIntent(detailsActivity, selectPack);
            detailsActivity.resultLauncher.launch(intent);
        }

    }

    /**
     * Shows the progress, cancels any pending pdr1 load and attaches rewardListener, but starts no
     * load itself; claimReward loads right after calling it.
     */
    public void loadRewardVideo() {
        getView().showShareProgress(100L, "Load Reward Video");
        AdInfo adInfo = AdPlacementUtils.getPlacement("pdr1");
        AdManager.getInstance().cancelLoad(adInfo);
        AdManager.getInstance().registerListener(adInfo, rewardListener);
    }

    public void uploadPack() {
        UserCenter userCenter = UserCenter.getInstance();
        // Users with role 100 get a toast and return before the model is asked to add anything.
        if (userCenter.getCurrentUser().getRole() == 100) {
            ToastUtils.showLong(getActivity(), "You are blocked upload pack, please contact manager");
            return;
        }
        model.addToWhatsApp(getActivity());
    }

    @Override
    public void onCreate() {
        model.onRelease();
        model.addUploadCallback(new AddPackCallback());
        model.addDownloadCallback(new PackDownloadCallback());
        model.registerListeners();
    }

    @Override
    public void onDestroy() {
        AdManager.getInstance().unregisterListener(rewardListener);
        AdManager.getInstance().unregisterListener(packListener);
        AdManager.getInstance().unregisterListener(adListener);
        model.onRelease();
        AdManager.getInstance().release(AdPlacementUtils.getPlacement("pdb1"));
        if (downloadListener != null) {
            StickerManagerProvider.getInstance().getManager().removeListener(downloadListener);
            downloadListener = null;
        }
    }


    /**
     * Same steps as startAddPack, but the editor is opened through openEditor, without the login
     * step.
     */
    public void addToCollection() {
        getView().onUploadReady();

        if (model.isWhitelisted()) {
            ToastUtils.showLongRes(AppContext.getContext(), R.string.details_pack_already_added);
            return;
        }

        StickerPack stickerPack = model.getPack();
        if (stickerPack == null) {
            return;
        }
        Analytics.logEventWithParams("PackDetail_Add",
                EventReporter.newBuilder()
                        .put("type", stickerPack.getType())
                        .build());

        StickerPackManager.openEditor(getActivity(), stickerPack, new PackListener.TransferCallback() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                runOnView(PackDetailView::onDownloadFailed);
                Logger.info(TAG, "onFailed");
            }

            @Override
            public void onCancel() {
                runOnView(PackDetailView::onDownloadFailed);
                Logger.info(TAG, "onCancel");
            }

            @Override
            public void onSuccess() {
                runOnView(PackDetailView::onDownloadSuccess);

                Logger.info(TAG, "onSuccess");
            }

            @Override
            public void onProgress(long current, long max) {

                Logger.info(TAG, "onProgress");
            }

            @Override
            public void onComplete() {
                Logger.info(TAG, "onComplete");
            }

            @Override
            public void onStart() {

                Logger.info(TAG, "onStart");
            }
        });
    }

    /**
     * Lets the model open the pack page; startOperation reaches the same call through its own
     * openPackPage.
     */
    private void downloadPack() {
        model.openPackPage(getActivity());
    }


    /**
     * Blocks for the simulate time plus a random 1000 to 2000 ms pause, and calls view methods
     * directly, so it is run off the UI thread, as addPack does.
     */
    public void onLoad() {
        setLoadingStep(stepThree);
        markPreviewCounted();
        PackDetailView view = getView();

        PackageManager pm = getActivity().getPackageManager();
        // Ends with onDownloadOops only when WhatsApp download is unavailable and neither WhatsApp
        // nor WhatsApp Business is installed; any one of the three lets the flow go on.
        if (!WhatsAppHelper.canWaDownload(Boolean.FALSE)
                && !StickerWhitelist.isWhatsappInstalled(pm)
                && !StickerWhitelist.isWhatsappBusinessInstalled(pm)) {
            view.onDownloadOops();
            return;
        }

        if (model.isFromPush()) {
            Analytics.logEvent("Noti_Pack_Detail_Dld");
        }

        // Delete-blocked packs that are not hidden are downloaded, subject to a quota. The limit
        // is the configured maximum plus 2 for a logged-in user: with a maximum of 5 a logged-in
        // user gets 7, so with rewards allowed a non-pro user with a count of 7 sees the reward
        // prompt, while a count of 6 downloads.
        if (model.isDeleteBlocked() && !model.isHidden()) {
            long downloadCount = ConfigLoader.getInstance().getMaxPackDownloadCount();
            if (UserCenter.getInstance().isLoggedIn()) {
                downloadCount += 2L;
            }
            boolean allowReward = ConfigLoader.getInstance().isAllowReward();
            if (allowReward && !UserCenter.getInstance().isProUser() && KeyValueStore.getInstance().getLong("download_count") >= downloadCount) {
                view.onRewardNeeded();
            } else {
                ThreadUtils.runBackground(this::downloadPack);
            }

        } else {
            // Every other pack is added to WhatsApp: progress dialog, the simulated wait, then a
            // random 1000 to 2000 ms pause before the whitelist check.
            view.onDownloadStart(DownloadHelper.OperateType.ADD_WA);
            waitRemainTime();
            view.dismissDialog();
            int i = RandomUtils.randomInRange(1000, 2000);
            ThreadUtils.sleepQuietly(i);
            if (StickerWhitelist.isWhitelisted(AppContext.getContext(), model.getId())) {
                view.onDownloadSuccess();
            } else {
                // onDownloadSuccess follows as soon as startAddPack returns, not when the editor's
                // own callback reports success.
                startAddPack();
                view.onDownloadSuccess();
            }
        }
    }

    public void setLoadingStep(int step) {


    }

    public void setLocked(boolean locked) {
        // The flag is passed unchanged to the model's setAddAllowed.
        this.model.setAddAllowed(locked);
    }

    /**
     * The only method that copes with a null model: the listener is simply not set when
     * createModel has not run yet.
     */
    public void setCallback(PackDetailModel.Listener listener) {
        PackDetail model = this.model;
        if (model != null) {
            model.setListener(listener);
        }
    }

    /**
     * On a background task, shows the making-link progress, makes sure an online pack exists,
     * builds a pack image for the Instagram buttons and shares through ShareHelper, using the
     * cached link or a newly generated one.
     */
    public void shareLink(int viewId) {
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                runOnView(t -> {
                    t.showShareProgress(500L, AppContext.getContext().getResources().getString(R.string.making_link));
                });
                System.currentTimeMillis();
                OnlineStickerPack onlinePack = model.getOnlinePackField();
                if (onlinePack == null) {
                    if (model.getPack() == null) {
                        runOnView(PackDetailView::dismissLoading);
                        return;
                    }
                    // An editable local pack is uploaded, while an edit-blocked one is fetched
                    // from the server. The field is read again right after, so the link is shared
                    // only if that call has filled it by the time it returns.
                    if (!model.isEditBlocked()) {
                        model.uploadAndShare(getActivity(), new PackListener.TransferCallbackAdapter() {
                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // Upload failures are handled on a new background task that closes
                                // the loading indicator and shows the error code.
                                ThreadUtils.runDelayed(new BackgroundTask() {
                                    @Override
                                    public void run() {
                                        runOnView(t -> {
                                            t.dismissLoading();
                                            t.onUploadFailed(errorCode);
                                        });
                                    }
                                }, 0L);
                            }
                        });
                    } else {
                        model.getOnlinePack();
                    }
                    onlinePack = model.getOnlinePackField();
                    if (onlinePack == null) {
                        runOnView(PackDetailView::dismissLoading);
                        return;
                    }
                }
                ShareHelper.recordShareForPack(onlinePack.getIdentifier());

                File imgFile = null;

                // Only the Instagram feed and story buttons need a pack image; for every other
                // button imgFile stays null.
                if (viewId == R.id.ins_btn || viewId == R.id.ins_story_btn) {
                    List<Uri> uris = new ArrayList<>();
                    for (SimpleSticker s : model.getSimpleStickers()) {
                        uris.add(s.getUri());
                    }
                    imgFile = ShareHelper.genPackImage(model.getName(), model.getPublisherName(), uris);
                }

                // A link already cached on the online pack is used directly, and this path returns
                // before the usage mark below.
                if (!TextUtils.isEmpty(onlinePack.getShareLink())) {
                    ShareHelper.sharePack(getActivity(), shareTypeOf(viewId), imgFile, onlinePack.getShareLink(), onlinePack.getShortId());
                    runOnView(PackDetailView::dismissLoading);
                    return;
                }

                // generateShareLink returns a pair whose second element is the link. It is cached on the
                // online pack so later shares take the branch above.
                onlinePack.setShareLink((String) DynamicLinkUtils.generateShareLink(DynamicLinkUtils.LinkType.PACK, onlinePack.getIdentifier(), onlinePack.getShortId()).second);

                ShareHelper.sharePack(getActivity(), shareTypeOf(viewId), imgFile, onlinePack.getShareLink(), onlinePack.getShortId());
                // Usage is marked with 4 only on the path that had to generate the link.
                UgcPackHelper.markPackUsage(onlinePack.getIdentifier(), 4);
                runOnView(t -> {
                    t.dismissLoading();
                });
            }
        }, 0L);

    }

    @Override
    public void createModel() {
        // Must run before any other method that reads the model; setCallback is the only one that
        // checks for null.
        model = new PackDetailModel();
    }

    /**
     * The Noti_Pack_Detail_Show event is logged once, the first time a source makes the model
     * report that it came from a push.
     */
    public void setSource(String source) {
        model.setSource(source);
        if (!showReported) {
            if (model.isFromPush()) {
                showReported = true;
                Analytics.logEvent("Noti_Pack_Detail_Show");
            }

        }
    }

    /**
     * Refreshes the model's whitelist state; once that completes, updateStickerStats redraws the
     * buttons with the new state.
     */
    public void reloadStickers() {
        model.refreshWhitelist(new PackListener.TransferCallbackAdapter() {
            @Override
            public void onComplete() {
                updateStickerStats();
            }
        });
    }

    public boolean isLoaded() {
        return model.isFromPush();
    }


    /**
     * Adds the online pack's identifier to the "report_pack_ids" set, and does nothing when there
     * is no online pack or its identifier is empty.
     */
    public void recordReportId() {
        OnlineStickerPack selectPack = model.getOnlinePackField();
        if (selectPack != null && !StringUtils.isEmpty(selectPack.getIdentifier())) {
            KeyValueStore.getInstance().addToSet("report_pack_ids", selectPack.getIdentifier());
        }
    }

    /**
     * Only logs and asks the view to confirm; the delete itself runs in onDeleteSuccess once the
     * user has confirmed.
     */
    public void deletePack() {
        Analytics.logEventWithParams("PackDetail_Del",
                EventReporter.newBuilder()
                        .put("is_added", String.valueOf(model.isWhitelisted()))
                        .build());

        getView().onDeleteConfirm(model.getPack(), model.isWhitelisted());
    }

    /**
     * Returns the cached online pack's short id when there is one. Otherwise, like shareLink, it
     * uploads or fetches the pack and reads the field again, and returns null when there is no
     * local pack or still no online pack.
     */
    public String getPackShortId() {
        OnlineStickerPack selectPack = model.getOnlinePackField();
        if (selectPack != null) {
            return selectPack.getShortId();
        }
        if (model.getPack() == null) {
            return null;
        }
        if (model.isEditBlocked()) {
            model.getOnlinePack();
        } else {
            model.uploadAndShare(getActivity(), new PackListener.TransferCallbackAdapter() {
                @Override
                public void onError(int errorCode, String errorMsg) {
                    runOnView(t -> {
                        t.dismissLoading();
                        t.onUploadFailed(errorCode);
                    });
                }
            });
        }
        selectPack = model.getOnlinePackField();
        if (selectPack != null) {
            return selectPack.getShortId();
        }
        return null;
    }

    /**
     * Deletes the pack from the repository on a background task, logs, then passes the view true
     * when the model no longer reports the pack as installed.
     */
    public void onDeleteSuccess() {
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                PackRepository.delete(AppContext.getContext(), model.getPack());
                Analytics.logEventWithParams("PackDetail_Del_Succ",
                        EventReporter.newBuilder()
                                .put("is_added", String.valueOf(model.isWhitelisted()))
                                .build());

                getView().onDeleteResult(!model.isInstalled());
            }
        }, 0L);
    }

    /**
     * Builds the same image the Instagram share uses, from the pack name, the publisher and every
     * sticker uri in list order.
     */
    public File buildStickerFiles() {
        List<Uri> uris = new ArrayList<>();
        for (SimpleSticker s : model.getSimpleStickers()) {
            uris.add(s.getUri());
        }
        return ShareHelper.genPackImage(model.getName(), model.getPublisherName(), uris);
    }

    /**
     * Same steps as shareLink up to the link, without sharing or marking usage: returns the cached
     * link, or generates one, caches it on the online pack and returns it; returns null when no
     * online pack can be had.
     */
    public String getShareLink() {
        OnlineStickerPack onlinePack = model.getOnlinePackField();
        if (onlinePack == null) {
            if (model.getPack() == null) {
                return null;
            }
            if (!model.isEditBlocked()) {
                model.uploadAndShare(getActivity(), new PackListener.TransferCallbackAdapter() {
                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        runOnView(t -> {
                            t.dismissLoading();
                            t.onUploadFailed(errorCode);
                        });
                    }
                });
            } else {
                model.getOnlinePack();
            }
            onlinePack = model.getOnlinePackField();
            if (onlinePack == null) {
                return null;
            }
        }
        ShareHelper.recordShareForPack(onlinePack.getIdentifier());
        if (!TextUtils.isEmpty(onlinePack.getShareLink())) {
            return onlinePack.getShareLink();
        }

        onlinePack.setShareLink((String) DynamicLinkUtils.generateShareLink(DynamicLinkUtils.LinkType.PACK, onlinePack.getIdentifier(), onlinePack.getShortId()).second);
        return onlinePack.getShareLink();
    }

    /**
     * Preloads the reward video once the quota is reached. Unlike onLoad, the limit here adds
     * nothing for a logged-in user and does not check whether rewards are allowed: with a maximum
     * of 5, a count of 5 from a non-pro user on a non-hidden pack starts the load.
     */
    public void tryAutoDownload() {
        long downloadCount = KeyValueStore.getInstance().getLong("download_count");
        long packDownloadCount = ConfigLoader.getInstance().getMaxPackDownloadCount();
        if (downloadCount >= packDownloadCount && !UserCenter.getInstance().isProUser() && !model.isHidden()) {
            AdManager.getInstance().load(AdPlacementUtils.getPlacement("pdr1"));

        }
    }

    @Override
    public void onStop() {
        AdManager.getInstance().release(AdPlacementUtils.getPlacement("pdb1"));
        AdManager.getInstance().unregisterListener(adListener);
    }

    /**
     * Does nothing unless this page is on top; otherwise sends the name, stickers, counts, tags
     * and rating to the view and then redraws the buttons.
     */
    public void refreshUI() {

        Logger.info(TAG, "refreshUI: ");

        if (!isTopPage()) {
            return;
        }
        List<SimpleSticker> stickers = model.getSimpleStickers();
        Uri trayImageUri = model.getTrayImageUri();
        getView().updatePackStickers(
                model.getName(),
                model.getPublisherName(),
                trayImageUri,
                model.getTotalSizeText(),
                stickers,
                model.getTimeText(),
                model.getPublisherId(),
                model.getId(),
                model.getShortId(),

                model.getLikeCount(),
                model.getDownloadCount(),
                model.getShareCount(),
                model.getTags(),
                model.getRating()
        );

        updateStickerStats();
        Logger.info(TAG, "refreshUI: " + model.isDeleteBlocked());
    }

    /**
     * Skipped when the pdn2 option is enabled and the pack is both delete-blocked and hidden.
     * Otherwise it cancels a pending banner load, attaches adListener and retries with the default
     * delay as both delays.
     */
    public void registerAdListener() {
        boolean adPdn2Enabled = ConfigLoader.getInstance().isAdPdn2Enabled();
        if (adPdn2Enabled && model.isDeleteBlocked() && model.isHidden()) {
            return;
        }
        AdInfo adInfo = AdPlacementUtils.getPlacement("pdb1");
        AdManager.getInstance().cancelLoad(adInfo);
        AdManager.getInstance().registerListener(adInfo, adListener);
        AdManager.getInstance().retry(adInfo, AdPlacementUtils.getDefaultDelay(), AdPlacementUtils.getDefaultDelay());
    }

    public OnlineStickerPack getOnlinePack() {
        return model.getOnlinePackField();
    }

    public String getPackLabel() {
        return model.getShortId();
    }

    public List<SimpleSticker> getStickers() {
        return model.getSimpleStickers();
    }

    public StickerPack getStickerPack() {
        return model.getPack();
    }

    public Uri getPackUri() {
        return model.getTrayImageUri();
    }

    /**
     * Background counterpart of onLoad without the WhatsApp check: the same quota rule, but op is
     * passed to onDownloadStart and the add branch always goes through addToCollection, which
     * shows a toast itself when the pack is whitelisted.
     */
    public void startOperation(@Nullable DownloadHelper.OperateType op) {
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                setLoadingStep(stepThree);
                markPreviewCounted();
                if (model.isFromPush()) {
                    Analytics.logEvent("Noti_Pack_Detail_Dld");
                }
                PackDetailView view = getView();
                if (model.isDeleteBlocked() && !model.isHidden()) {
                    long downloadCount = ConfigLoader.getInstance().getMaxPackDownloadCount();
                    if (UserCenter.getInstance().isLoggedIn()) {
                        downloadCount += 2L;
                    }
                    boolean allowReward = ConfigLoader.getInstance().isAllowReward();
                    if (allowReward && !UserCenter.getInstance().isProUser() && KeyValueStore.getInstance().getLong("download_count") >= downloadCount) {
                        view.onRewardNeeded();
                    } else {
                        // Runs as a separate background task so this task is not held up by
                        // opening the pack page.
                        ThreadUtils.runBackground(this::openPackPage);
                    }

                } else {
                    view.onDownloadStart(op);
                    waitRemainTime();
                    view.dismissDialog();
                    int i = RandomUtils.randomInRange(1000, 2000);
                    ThreadUtils.sleepQuietly(i);
                    addToCollection();
                    view.onDownloadSuccess();
                }
            }

            private void openPackPage() {
                model.openPackPage(getActivity());
            }
        }, 0L);
    }

    /**
     * Runs on the UI thread. Removes every StickerPackRowItem from the adapter, inserts a fresh
     * header row at position 0 and appends the operation rows after the stickers. The online pack
     * they hold may be null.
     */
    public void updateFeedHeader() {
        ThreadUtils.runUiTask(new UiTask() {
            @Override
            public void run() {
                PackDetailView view = getView();
                if (getView() == null) {
                    return;
                }
                FeedHeaderFooterItems stickerAdapter = view.getStickerAdapter();
                if (stickerAdapter == null) {
                    return;
                }
                // Works on a reversed copy of the items, so the adapter's own list is not changed
                // while it is being scanned; removeAll then takes the collected rows out of the
                // real list.
                List<Object> items = new ArrayList<>(stickerAdapter.getItems());
                Collections.reverse(items);
                List<StickerPackRowItem> removeList = new ArrayList<>();
                for (Object obj : items) {
                    if (!(obj instanceof StickerPackRowItem)) {
                        continue;
                    }
                    removeList.add((StickerPackRowItem) obj);
                    Collections.reverse(removeList);
                }
                if (!removeList.isEmpty()) {
                    stickerAdapter.getItems().removeAll(removeList);
                }
                OnlineStickerPack onlinePack = model.getOnlinePackField();

                StickerPackRowItem item = new StickerPackRowItem(onlinePack, StickerPackRowItem.VIEW_TYPE_4);
                StickerPack stickerPack = model.getPack();
                item.setStickerPack(stickerPack);


                stickerAdapter.addItem(0, item);
                // The operation rows (info, rating, share, report, contact) follow the stickers.
                for (int type : new int[]{StickerPackRowItem.VIEW_TYPE_INFO, StickerPackRowItem.VIEW_TYPE_RATING,
                        StickerPackRowItem.VIEW_TYPE_SHARE, StickerPackRowItem.VIEW_TYPE_REPORT, StickerPackRowItem.VIEW_TYPE_CONTACT}) {
                    StickerPackRowItem row = new StickerPackRowItem(onlinePack, type);
                    row.setStickerPack(stickerPack);
                    stickerAdapter.getItems().add(row);
                }
                // One notify after all removals and insertions, so the adapter redraws once.
                stickerAdapter.notifyChanged();
                sortPending.set(false);
            }
        }, 0L, 0L);
    }

    /**
     * Called when the banner listener asks to show an ad: loads pdb1 again, and adListener
     * receives the result.
     */
    public void showAd() {
        AdManager.getInstance().load(AdPlacementUtils.getPlacement("pdb1"));
    }

    /**
     * Registers packListener before loading, so the load result reaches the view's onPackAdLoaded.
     */
    public void showInterstitialAd() {
        AdInfo adInfo = AdPlacementUtils.getPlacement("pdn2");
        AdManager.getInstance().registerListener(adInfo, packListener);
        AdManager.getInstance().load(adInfo);
    }

    /**
     * On a background task, loads the pack by id, logs the open event, redraws, refreshes the
     * whitelist state, checks the reward quota and preloads ads. Delete-blocked packs also fetch
     * their online data and redraw a second time, and the VIEW operation is reported last.
     */
    public void openPack(String packId) {
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                model.loadPack(packId);
                WhatsAppHelper.canWaDownload(Boolean.TRUE);
                OnlineStickerPack onlineStickerPack = model.getOnlinePackField();
                // -1 stands for no online pack in the isHd and isAnim analytics fields, and an
                // empty source is logged as "none".
                int isHd = -1;
                int anim = -1;
                if (onlineStickerPack != null) {
                    isHd = onlineStickerPack.getIsHD();
                    anim = onlineStickerPack.getAnim();
                }
                Analytics.logEventWithParams("PackDetail_Open",
                        EventReporter.newBuilder()
                                .put("id", model.getId())
                                .put("portal", StringUtils.isEmpty(model.getSource()) ? "none" : model.getSource())
                                .put("isHd", String.valueOf(isHd))
                                .put("isAnim", String.valueOf(anim))
                                .put("author", onlineStickerPack == null ? "" : onlineStickerPack.getAuthorTypeName())
                                .build());

                Logger.info(TAG, "initData: refreshUI");
                refreshUI();
                reloadStickers();
                tryAutoDownload();

                updatePreloadAds();
                if (model.isDeleteBlocked()) {
                    Logger.info(TAG, "initData: isOnlinePack refreshUI");
                    model.getOnlinePack();
                    refreshUI();
                }
                OnlinePackApi.operatePack(model.getId(), OnlinePackApi.PackOperation.VIEW);
            }
        }, 0L);
    }

    public void reloadPack() {
        ThreadUtils.runDelayed(new BackgroundTask() {
            @Override
            public void run() {
                // the first call only sets the flag; later calls reload
                if (reloading.compareAndSet(false, true)) {
                    return;
                }
                model.loadLocalPack();
                Logger.info(TAG, "reloadPack: refreshUI ");
                refreshUI();
            }
        }, 0L);
    }


    /**
     * AppContext key of the pack to show: the intent's "trans_pack" extra when present, else
     * defaultKey.
     */
    private String packKey;

    /**
     * Must run before loadPack. An empty or missing "trans_pack" extra, or no activity, keeps
     * defaultKey; an extra of "abc" replaces it.
     */
    public void parseIntent(String defaultKey) {
        packKey = defaultKey;
        FragmentActivity activity = getActivity();
        Intent intent = activity == null ? null : activity.getIntent();
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("trans_pack"))) {
            packKey = intent.getStringExtra("trans_pack");
        }
    }

    /**
     * Opens whatever packKey holds; it is null if parseIntent has not run.
     */
    public void loadPack() {
        openPack(packKey);
    }

    public void setPortal(String portal) {
        setSource(portal);
    }

    public void setOpenAdd(boolean openAdd) {
        setLocked(openAdd);
    }

    /**
     * The runnable is called each time the model has loaded a pack.
     */
    public void setOnPackReady(Runnable onReady) {
        setCallback(onReady::run);
    }

    public boolean isFromNotification() {
        return isLoaded();
    }

    public StickerPack getLocalPack() {
        return getStickerPack();
    }

    public String getPackId() {
        return model.getId();
    }

    public String getFileName() {
        return model.getName();
    }

    /**
     * Add button: the add-to-WhatsApp flow of onLoad, which blocks, so it runs off the UI thread.
     */
    public void addPack() {
        ThreadUtils.runBackground(this::onLoad);
    }

    /**
     * Adds the already downloaded pack to WhatsApp through the editor.
     */
    public void addPackToWhatsApp() {
        startAddPack();
    }

    public void upload() {
        uploadPack();
    }

    /**
     * Forwards to startOperation; op may be null and reaches onDownloadStart as it is.
     */
    public void download(@Nullable DownloadHelper.OperateType op) {
        startOperation(op);
    }

    public void share(int viewId) {
        shareLink(viewId);
    }

    /**
     * The detail page's share views (share row, action button, share sheet) map to the share
     * types ShareHelper.sharePack dispatches on; any other id is passed on unchanged.
     */
    private static int shareTypeOf(int viewId) {
        if (viewId == R.id.wa_share_btn) {
            return ShareHelper.shareWhatsAppId;
        } else if (viewId == R.id.ins_story_btn) {
            return ShareHelper.shareInsStoryId;
        } else if (viewId == R.id.ins_btn) {
            return ShareHelper.shareInsId;
        } else if (viewId == R.id.fb_btn) {
            return ShareHelper.shareFacebookId;
        } else if (viewId == R.id.other_btn) {
            return ShareHelper.shareOtherId;
        }
        return viewId;
    }

    /**
     * Shows the reward video (pdr1) the reward dialog offers.
     */
    public void claimReward() {
        loadRewardVideo();
        // rewardListener is attached by loadRewardVideo before this load starts, so the load
        // result always has a listener to go to.
        AdManager.getInstance().load(AdPlacementUtils.getPlacement("pdr1"));
    }

    /**
     * The banner listener is detached in onStop, so it is attached again on every resume.
     */
    public void onViewResumed() {
        registerAdListener();
    }

    public void refreshPage() {
        // Forwards to reloadPack, so the first call after construction only sets the flag and
        // reloads nothing.
        reloadPack();
    }

    public void refreshPackState() {
        reloadStickers();
    }

    public void onStickersShown() {
        // Rebuilds the header and operation rows whenever the stickers are shown.
        updateFeedHeader();
    }

    /**
     * Hides the pack from the app's pack lists, which leave out the ids in "report_pack_ids".
     */
    public void hidePack() {
        recordReportId();
        Analytics.logEvent("PackDetail_Hide");
    }

    /**
     * Hides the pack and blocks its author, whose content the lists leave out from then on.
     */
    public void blockPack() {
        recordReportId();
        OnlineStickerPack onlinePack = model.getOnlinePackField();
        if (onlinePack != null && onlinePack.getAuthorInfo() != null) {
            // The author is reported only when the online pack carries author info; otherwise only
            // the pack id is recorded.
            UserHelper.reportUser(onlinePack.getAuthorInfo().getId());
        }
        Analytics.logEvent("PackDetail_Block");
    }
}
