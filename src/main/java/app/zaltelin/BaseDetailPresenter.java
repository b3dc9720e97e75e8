package app.zaltelin;

import android.util.Pair;

import app.sticker.meta.StickerMetadataDecorator;

/**
 * The detail presenter as the detail fragment calls it. Most of its names are the
 * {@link DetailPresenter} ones under another name.
 */
public interface BaseDetailPresenter extends DetailPresenter {

    /** Sets where the page was opened from (the "portal"). */
    void setSource(String source);

    /** Sets the template the sticker was made from. */
    void setPackTitle(String templateId);

    /** Marks the start of a download, for the simulated download time. */
    void startLoading();

    /** Runs after the download dialog was closed. */
    void runDownloadTask();

    /** True when the page was opened from a push. */
    boolean isStickerReady();

    /** True when the sticker's box pack is added to WhatsApp. */
    boolean isDownloadComplete();

    /** The sticker's short id, never null. */
    String getStickerTitle();

    default void setStickerPath(String path) {
        setStickerFilename(path);
    }

    default void setSourceTag(String docName) {
        setStickerFilename(docName);
    }

    default void setSelectedPackId(String stickerId) {
        setStickerId(stickerId);
    }

    default void loadZalteLin(boolean force) {
        download(force);
    }

    default void loadStickerWithCallback(boolean force, DetailParams params) {
        downloadWithOption(force, params);
    }

    default void requestDetail(boolean force) {
        loadSticker(force);
    }

    default void loadStickerFiles() {
        loadRelatedStickers();
    }

    default void startListening() {
        loadPreviewStickers();
    }

    default void addBannerAdListener() {
        loadPreviewAd();
    }

    default boolean onMoreClicked() {
        return onMoreClick();
    }

    default Pair<String, String> getPackPair() {
        return getInfoPair();
    }

    default StickerMetadataDecorator getPackInfo() {
        return getMetadata();
    }

    default String getShareLink() {
        return getShareUrl();
    }

    /** The sticker is animated; its box pack is the animated one. */
    default boolean isPackInstalled() {
        return isAnimated();
    }
}
