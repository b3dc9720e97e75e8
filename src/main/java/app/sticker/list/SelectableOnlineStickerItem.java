/*
 * Online sticker item that also carries an int index set by callers, which defaults to 0.
 * Subclasses reuse its accessors and index and replace the view type.
 */
package app.sticker.list;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.OnlineSticker;

public class SelectableOnlineStickerItem extends BaseStickerItem<OnlineSticker> {
    private int index;

    public SelectableOnlineStickerItem(OnlineSticker sticker) {
        super(sticker);
    }

    public static boolean isSelectableOnlineStickerType(int viewType) {
        return -728963436 == viewType;
    }

    /**
     * Only instances of this exact class report the constant that isSelectableOnlineStickerType
     * and isAnyStickerType match, because subclasses override this method.
     */
    @Override
    public int getViewType() {
        return -728963436;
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
        // Falls back to getUrl() when the large thumbnail is null or empty.
        return TextUtils.isEmpty(value.getThumbWithSize(OnlineSticker.ThumbSize.LARGE)) ? value.getUrl() : value.getThumbWithSize(OnlineSticker.ThumbSize.LARGE);
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
