/*
 * Declares what the detail screen offers its presenter: a non-null pack id, a nullable file and
 * name, and the preview adapter. It also has two bulk update calls that carry the whole pack and
 * button state. The rest are callbacks for download, upload, delete, reward, ads, share progress
 * and dismissal.
 */
package pack.detail;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.detail.StickerPreviewAdapter;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.StickerPack;

import java.io.File;
import java.util.List;

import app.ad.AdWrapper;
import app.helpers.DownloadHelper;

/**
 * The pack detail screen as PackDetailPresenter drives it.
 */
public interface PackDetailView {

    @NonNull
    String getPackId();

    @Nullable
    File getPackFile();

    @Nullable
    String getPackName();

    StickerPreviewAdapter getStickerAdapter();

    /**
     * All fourteen values arrive in one positional call with several String parameters in a row,
     * so swapping two of them still compiles. Keep the argument order in step with this
     * declaration.
     */
    void updatePackStickers(String filePath, String fileName, Uri previewImg, String title, List<SimpleSticker> stickers, String owner, String download, String ownerName, String pack, int adType, int stats, int available, String[] tags, Rating rate);

    /**
     * Eight positional values, seven of them booleans, so the same care with order applies.
     */
    void updateButtons(boolean isAdded, boolean isOnline, boolean isDownloaded, boolean isUploaded, boolean isLiked, boolean isUGC, int status, boolean isFromEditor);

    void onDownloadStart(DownloadHelper.OperateType type);

    /**
     * Progress and total are both longs here, as in onUploadProgress.
     */
    void onDownloadProgress(long progress, long total);

    void onDownloadSuccess();

    void onDownloadFailed();

    void onDownloadOops();

    void onUploadReady();

    void onUploadStart();

    void onUploadProgress(long progress, long total);

    void onUploadSuccess();

    void onUploadFailed(int errorType);

    /**
     * Receives the pack to delete and whether it has stats; onDeleteResult carries the boolean
     * outcome separately.
     */
    void onDeleteConfirm(StickerPack deletePack, boolean hasStats);

    void onDeleteResult(boolean result);

    void onRewardNeeded();

    void onPackAdLoaded(AdWrapper adData);

    void showAd(AdWrapper adData);

    /**
     * Takes the same AdWrapper type as showAd.
     */
    void showAdFallback(AdWrapper adData);

    void showShareProgress(long index, String shareName);

    void dismissLoading();

    void dismissDialog();
}
