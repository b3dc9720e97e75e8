/*
 * Declares what the sticker detail page asks of its presenter: starting downloads, loading the
 * sticker and its related and preview stickers, handling ads and sharing, and taking the ids and
 * sticker objects the page was opened with. BaseDetailPresenter extends this interface, and each
 * of its default methods forwards to one of the methods declared here.
 */
package app.zaltelin;

import android.util.Pair;

import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.VirtualSticker;

import java.io.File;
import java.util.List;

import app.sticker.meta.StickerMetadataDecorator;

/**
 * Presenter of the sticker detail page.
 */
public interface DetailPresenter {
    void download(boolean force);

    /**
     * Takes a DownloadOption, so the DetailParams that BaseDetailPresenter.loadStickerWithCallback
     * passes is accepted here.
     */
    void downloadWithOption(boolean force, DownloadOption option);

    void onDownloadClick();

    void loadSticker(boolean force);

    void loadRelatedStickers();

    void loadPreviewStickers();

    void loadPreviewAd();

    void loadRewardAd();

    void releaseAds();

    void releasePreviewAd();

    void destroy();

    void shareSticker();

    boolean onMoreClick();

    void setStickerId(String id);

    String getStickerId();

    void setStickerFilename(String stickerFilename);

    void setStickerData(String stickerInfo);

    void setProductId(String productId);

    void setShareTag(String shareTag);

    void setTags(List<String> tags);

    void setVirtualSticker(VirtualSticker sticker);

    void setMixSticker(MixSticker mixSticker);

    void setSimpleSticker(SimpleSticker sticker);

    StickerMetadataDecorator getMetadata();

    Pair<String, String> getInfoPair();

    OnlineSticker getOnlineSticker();

    String getShareUrl();

    File getStickerFile();

    boolean isAnimated();

    boolean isAddedToWhatsApp();

    boolean isDownloaded();
}
