package app.zaltelin;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.bratelio.sticker.pojo.OnlineSticker;

import java.io.File;
import java.util.List;

import app.ad.AdWrapper;
import app.helpers.DownloadHelper;
import app.sticker.list.BaseStickerItem;

/**
 * The sticker detail page as its presenter drives it. The fragment implements the abstract
 * methods; the presenter also calls them under the other names given by the default methods.
 * Calls may come from any thread.
 */
public interface ZalteLinView {
    void showRelatedStickers(List<BaseStickerItem> stickers, boolean append, boolean cleanFirst);

    String getStickerTitle();

    @Nullable
    File getStickerFile();

    @Nullable
    String getShareLink();

    void onDocStickers(List<Uri> uris, boolean append);

    void onEmptyOperation(boolean allowBusy);

    void onOperationFailed();

    void onOperationSuccess(boolean showToast);

    /** Hides the loading view. */
    void onOperationCompleted();

    void onDownloadSucceeded(boolean completed, boolean showToast);

    void onShortIdChanged(String shortId);

    void onShare(long packId, String shareLink);

    /** Offers a reward video for the download. */
    void onDownloadDialogOpen();

    void onOperationArea(OnlineSticker sticker);

    /** Shows the preview banner ad. */
    void onAdLoaded(AdWrapper ad);

    /** Shows the sticker the presenter holds. */
    void onStickerLoaded();

    void onStickerIdChanged(String id);

    void showRetryLoad();

    void onDownloadStart(boolean download);

    /** Opens the download dialog in its prepare state. */
    void showRetryDownload();

    void onDownloadConnect();

    void onDownloadFailed(boolean completed);

    void onDownloadStateChanged(DownloadHelper.DownloadState state);

    @Nullable
    DownloadHelper getDownloadDialogState();

    void onListStateChanged(String state);

    /** Shows the reward ad. */
    void onPdAdLoaded(AdWrapper ad);

    /** Shows a loading view that closes itself after the timeout. */
    void showLoading(long timeoutMs, String message);

    /** Shows the sticker's author as the download dialog's subtitle. */
    void setSubtitle(String author);

    default void hideLoading() {
        onOperationCompleted();
    }

    default void onRelatedFailed(String message) {
        onListStateChanged(message);
    }

    default void showPreviewAd(AdWrapper ad) {
        onAdLoaded(ad);
    }

    default void showRewardAd(AdWrapper ad) {
        onPdAdLoaded(ad);
    }

    default void showProgress() {
        showRetryDownload();
    }

    default void completeProgress() {
        onDownloadConnect();
    }

    default void finishProgress(boolean completed) {
        onDownloadFailed(completed);
    }

    default void onDownloadFinished(boolean added) {
        onDownloadSucceeded(added, false);
    }

    default void onInstallSuccess(boolean completed, boolean showToast) {
        onDownloadSucceeded(completed, showToast);
    }

    default void showRewardDialog() {
        onDownloadDialogOpen();
    }

    default DownloadHelper getDownloadHelper() {
        return getDownloadDialogState();
    }

    default void setDownloadState(DownloadHelper.DownloadState state) {
        onDownloadStateChanged(state);
    }

    /** The download dialog's oops state holds the WhatsApp install button. */
    default void showInstallGuide() {
        onDownloadStateChanged(DownloadHelper.DownloadState.OOPS);
    }

    default void setTitle(String shortId) {
        onShortIdChanged(shortId);
    }

    default void setWhatsAppAvailable(boolean available) {
        onEmptyOperation(available);
    }

    default void showPreviewUris(List<Uri> uris, boolean hasMore) {
        onDocStickers(uris, hasMore);
    }

    default void refreshViews() {
        onStickerLoaded();
    }

    default void bindOnlineSticker(OnlineSticker sticker) {
        onOperationArea(sticker);
    }

    default void showEmpty() {
        showRetryLoad();
    }
}
