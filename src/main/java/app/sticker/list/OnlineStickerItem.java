/*
 * Sticker item backed by an online sticker. Every accessor reads the wrapped value, and
 * isOnlineStickerType matches the fixed view type.
 */
package app.sticker.list;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.OnlineSticker;

public class OnlineStickerItem extends BaseStickerItem<OnlineSticker> {

    public static boolean isOnlineStickerType(int viewType) {
        return 1908881950 == viewType;
    }

    @Override
    public int getViewType() {
        return 1908881950;
    }

    @Override
    public String getId() {
        return value.getId();
    }

    @Override
    public long getCreateTime() {
        return value.getCreateTime();
    }

    @Override
    public String getAuthorName() {
        return value.getAuthorName();
    }

    @Override
    public String getAuthorId() {
        return value.getAuthorId();
    }

    @Override
    public String getThumbUrl() {
        // Prefers the large thumbnail. TextUtils.isEmpty treats null and "" alike, so either one
        // falls back to the full sticker URL.
        return TextUtils.isEmpty(value.getThumbWithSize(OnlineSticker.ThumbSize.LARGE)) ? value.getUrl() : value.getThumbWithSize(OnlineSticker.ThumbSize.LARGE);
    }

    protected OnlineStickerItem() {
        super(null);
    }
}
