/*
 * Declares the data side of the sticker detail page: loading the sticker and its related stickers,
 * download and share state, the metadata provider, tags, recent uris and the callback that
 * receives related items. Only the abstract methods need an implementation. Every default method
 * forwards to one of them, and getAuthorName alone adds a null check. Several defaults share names
 * and signatures with DetailPresenter methods, such as getMetadata, getInfoPair, getShareUrl and
 * setStickerFilename.
 */
package app.zaltelin;

import android.net.Uri;
import android.util.Pair;

import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.pojo.VirtualSticker;
import com.bratelio.sticker.pojo.WASticker;

import java.io.File;
import java.util.List;

import app.callback.StickerCallback;
import app.sticker.list.BaseStickerItem;
import app.sticker.meta.StickerMetadataDecorator;

/**
 * Data of the sticker detail page. The presenter also calls it under the names given by the
 * default methods.
 */
public interface ZalteLinModel {
    WASticker loadSticker();

    Object getSticker();

    String getStickerId();

    void setStickerId(String stickerId);

    boolean isFileDownloaded();

    void loadRelatedStickers();

    List<BaseStickerItem> getRelatedStickers();

    boolean download();

    Pair<String, String> getShareInfo();

    void setSource(String source);

    boolean isPushSource();

    String createShareId();

    File createWatermarkedImage();

    void reportSticker(String stickerId);

    boolean isHd();

    boolean isHdOrVip();

    List<String> getTags();

    void setTags(List<String> tags);

    void setMixSticker(MixSticker mixSticker);

    boolean hasRelatedStickers();

    boolean hasRelatedWaStickers();

    void setUriProvider(StickerMetadataDecorator uriProvider);

    StickerMetadataDecorator getUriProvider();

    void setListener(StickerCallback<BaseStickerItem> listener);

    void clearListener();

    String getShareLink();

    boolean isDownloaded();

    boolean isAnimated();

    boolean isValidWebp();

    boolean isAddedToWhatsApp();

    String getShortId();

    void setSimpleSticker(SimpleSticker simpleSticker);

    StickerPack getStickerPack();

    String getFileName();

    List<Uri> getRecentUris();

    void setLastUri(String uri);

    boolean hasRecentUris();

    boolean isFileReady();

    OnlineSticker getOnlineSticker();

    void setVirtualSticker(VirtualSticker virtualSticker);

    void setTemplateId(String templateId);

    /** The author of the sticker held, null before it is loaded. */
    default String getAuthorName() {
        // When getUriProvider returns null, the result is null rather than a NullPointerException
        // from calling generateAuthName on it.
        StickerMetadataDecorator metadata = getUriProvider();
        return metadata == null ? null : metadata.generateAuthName();
    }

    default void setRelatedCallback(StickerCallback<BaseStickerItem> callback) {
        setListener(callback);
    }

    default void loadRelated() {
        loadRelatedStickers();
    }

    default boolean isRelatedLoaded() {
        return hasRelatedStickers();
    }

    default boolean isPreviewLoaded() {
        return hasRelatedWaStickers();
    }

    default List<Uri> getPreviewUris() {
        return getRecentUris();
    }

    default boolean hasMorePreviews() {
        return hasRecentUris();
    }

    default List<BaseStickerItem> getPreviewStickers() {
        return getRelatedStickers();
    }

    default Pair<String, String> getInfoPair() {
        return getShareInfo();
    }

    default StickerMetadataDecorator getMetadata() {
        return getUriProvider();
    }

    default void setMetadata(StickerMetadataDecorator metadata) {
        setUriProvider(metadata);
    }

    default String getShareUrl() {
        return getShareLink();
    }

    default File getStickerFile() {
        // Each call goes through createWatermarkedImage; this default keeps no file between calls.
        return createWatermarkedImage();
    }

    default WASticker reloadWaSticker() {
        return loadSticker();
    }

    default boolean needsReward() {
        // Gives the same answer as isHdOrVip.
        return isHdOrVip();
    }

    /** A brand sticker may not be downloaded or shared. */
    default boolean isBrand() {
        return isValidWebp();
    }

    default void release() {
        // Releasing only clears the listener set by setListener or setRelatedCallback; this
        // default resets nothing else.
        clearListener();
    }

    /** The sticker file is already in the sticker box. */
    default boolean isBoxSticker() {
        return isFileDownloaded();
    }

    default boolean isFromBox() {
        return isFileReady();
    }

    default String getStickerName() {
        return getShortId();
    }

    default void setStickerFilename(String uri) {
        // The value passed in is stored as the last uri through setLastUri, not kept as a separate
        // file name.
        setLastUri(uri);
    }

    default void setStickerData(String stickerId) {
        // setStickerData and setProductId both write the sticker id, so whichever runs last wins.
        setStickerId(stickerId);
    }

    default void setProductId(String stickerId) {
        setStickerId(stickerId);
    }

    default void setShareTag(String source) {
        // The share tag is stored through setSource, so it replaces any source set before.
        setSource(source);
    }
}
