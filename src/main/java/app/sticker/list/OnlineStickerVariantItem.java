/*
 * Selectable online sticker item built from an online sticker under its own view type. It keeps
 * the parent's index and accessors, but only isOnlineStickerVariantType matches it, not the
 * selectable type check.
 */
package app.sticker.list;

import android.text.TextUtils;

import com.bratelio.sticker.pojo.OnlineSticker;

public class OnlineStickerVariantItem extends SelectableOnlineStickerItem {

    public OnlineStickerVariantItem(OnlineSticker onlineSticker) {
        super(onlineSticker);
    }

    public static boolean isOnlineStickerVariantType(int viewType) {
        return -217629303 == viewType;
    }

    @Override
    public int getViewType() {
        return -217629303;
    }


    @Override
    public String getThumbUrl() {
        return TextUtils.isEmpty(value.getThumbWithSize(OnlineSticker.ThumbSize.LARGE)) ? value.getUrl() : value.getThumbWithSize(OnlineSticker.ThumbSize.LARGE);
    }
}
