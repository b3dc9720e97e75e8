/*
 * Declares the pack model the detail screen reads from. loadPack or loadLocalPack fill it. The
 * getters and is-flags then read the pack's text, counts, sticker list and state. Whitelist
 * refresh, upload and download report through PackListener.TransferCallback. Opening the pack
 * page, adding to WhatsApp and uploading take a FragmentActivity as their host.
 */
package pack.detail;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.Rating;
import com.bratelio.sticker.pojo.StickerPack;

import java.util.List;

import app.sticker3.PackListener;

/**
 * The pack shown on the detail screen (a local pack, its online copy, or both) and the transfers
 * on it, as PackDetailPresenter uses it.
 */
public interface PackDetail {

    void loadPack(String packId);

    void loadLocalPack();

    void setSource(String source);

    String getSource();

    boolean isFromPush();

    boolean isEditorSource();

    void setAddAllowed(boolean addAllowed);

    /**
     * The listener type is nested in PackDetailModel, not in this interface.
     */
    void setListener(PackDetailModel.Listener listener);

    String getId();

    String getShortId();

    String getName();

    String getPublisherId();

    String getPublisherName();

    String[] getTags();

    Uri getTrayImageUri();

    List<SimpleSticker> getSimpleStickers();

    int getShareCount();

    int getLikeCount();

    int getDownloadCount();

    /**
     * Size and time are returned as text rather than numbers, so formatting is up to the
     * implementation.
     */
    String getTotalSizeText();

    String getTimeText();

    Rating getRating();

    StickerPack getPack();

    /**
     * Only getOnlinePack below is documented as fetching and blocking; this accessor carries no
     * such note.
     */
    OnlineStickerPack getOnlinePackField();

    /** Fetches the online copy when it is not known yet (blocking). */
    OnlineStickerPack getOnlinePack();

    boolean isInstalled();

    boolean isInCollection();

    boolean isOwnPack();

    boolean isUgcPack();

    boolean isEditBlocked();

    boolean isDeleteBlocked();

    boolean isHidden();

    boolean isWhitelisted();

    boolean isSharing();

    void refreshWhitelist(PackListener.TransferCallback callback);

    void addUploadCallback(PackListener.TransferCallback callback);

    void addDownloadCallback(PackListener.TransferCallback callback);

    void registerListeners();

    /**
     * openPackPage and addToWhatsApp require a non-null activity. uploadAndShare's activity
     * parameter has no nullness annotation, and that method also takes a callback for the
     * transfer.
     */
    void openPackPage(@NonNull FragmentActivity activity);

    void addToWhatsApp(@NonNull FragmentActivity activity);

    void uploadAndShare(FragmentActivity activity, PackListener.TransferCallback callback);

    void onRelease();
}
