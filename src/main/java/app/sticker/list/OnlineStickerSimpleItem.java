/*
 * Selectable online sticker item that replaces only the view type, so neither
 * isSelectableOnlineStickerType nor isAnyStickerType matches it. The thumbnail rule repeats the
 * parent's choice of large thumbnail or URL.
 */
package app.sticker.list;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.OnlineSticker;

public class OnlineStickerSimpleItem extends SelectableOnlineStickerItem {

    public static boolean isOnlineStickerSimpleType(int viewType) {
        return 307359867 == viewType;
    }

    @Override
    public int getViewType() {
        return 307359867;
    }

    @Override
    public String getThumbUrl() {
        return TextUtils.isEmpty(value.getThumbWithSize(OnlineSticker.ThumbSize.LARGE)) ? value.getUrl() : value.getThumbWithSize(OnlineSticker.ThumbSize.LARGE);
    }

    protected OnlineStickerSimpleItem() {
        super(null);
    }
}
