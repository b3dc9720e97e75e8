/*
 * Background step started by downloadWithOption that decides whether a sticker download goes
 * ahead. Box stickers finish here, with a simulated wait and a direct WhatsApp add. Other stickers
 * pass through the reward rules, which may show a reward dialog and stop. When no path returns, it
 * queues a DownloadNamedTask carrying the WhatsApp check result, and that chain ends in the
 * presenter's finishInstall.
 */
package app.zaltelin;

import sticker.base.StickerAssets;
import app.config.ConfigLoader;
import app.helpers.PackBoxHelper;
import app.helpers.WhatsAppHelper;
import storage.KeyValueStore;
import app.task.BackgroundTask;

import com.calrolin.common.utils.RandomUtils;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.pojo.StickerPack;

class DownloadTask extends BackgroundTask {
    final ZalteLinPresenter presenter;
    /**
     * Null for a plain download() call. A non-null option skips the box pack add and the reward
     * gate in the style-active branch.
     */
    final DownloadOption callback;
    /**
     * Receives the autoReport or force argument of the presenter's download methods; false skips
     * both reward gates.
     */
    final boolean allowDownload;

    DownloadTask(ZalteLinPresenter presenter, DownloadOption callback, boolean allowDownload) { this.presenter = presenter; this.callback = callback; this.allowDownload = allowDownload;}

    @Override
    public void run() {
        ZalteLinPresenter det = presenter;
        det.markPreviewCounted();
        det.getActivity().getPackageManager();

        if (KeyValueStore.getInstance().getInt("sticker_detail_preview_count") < 0) {
            KeyValueStore.getInstance().increase("sticker_detail_preview_count");
        }

        // Captured before gating so the queued task reports the same WhatsApp result to
        // finishInstall.
        boolean inWhiteList = WhatsAppHelper.canWaDownload(false);
        ZalteLinView detair = det.getView();
        if (det.stickerModel.isBoxSticker()) {
            detair.showProgress();
            det.waitRemainingTime();
            detair.completeProgress();
            det.updateTitleInfo();
            ThreadUtils.sleepQuietly(RandomUtils.randomInt(1000, 2000));
            StickerPack pack = PackBoxHelper.getBoxPack(det.stickerModel.isAnimated());
            if (!det.stickerModel.isFromBox()) {
                pack = det.stickerModel.getStickerPack();
            }
            if (pack != null) {
                if (callback == null) {
                    WhatsAppHelper.addStickerPack(det.getActivity(), pack, "box");
                }
            }
            detair.onDownloadFinished(true);
            return;
        }
        if (StickerAssets.DEFAULT_STYLE.isActive() && !StickerAssets.DEFAULT_STYLE.isFinished()) {
            if (allowDownload && det.stickerModel.needsReward()) {
                if (!UserCenter.getInstance().isProUser()) {
                    // A stored -1, written after a completed reward, makes this check fail, so the
                    // download goes ahead. finishInstall writes 0 back for HD stickers.
                    if (KeyValueStore.getInstance().getLong("hd_sticker_download_count") >= 0) {
                        if (callback == null) {
                            if (det.hasRewardAdLoaded()) {
                                detair.finishProgress(false);
                                detair.showRewardDialog();
                            }
                            // Returns even when no reward ad is loaded, so in that case no
                            // download starts.
                            return;
                        }
                    }
                }
            }
        } else if (ConfigLoader.getInstance().isAllowReward() && det.hasRewardAdLoaded() && allowDownload && !UserCenter.getInstance().isProUser()) {
            if (KeyValueStore.getInstance().getLong("hd_sticker_download_count") >= 0) {
                detair.finishProgress(false);
                detair.showRewardDialog();
                return;
            }
        }
        ThreadUtils.execute(new DownloadNamedTask(this, "Sticker.Download", inWhiteList));
    }
}
