/*
 * Abstract sticker item over a web sticker, built with a null value; isWebStickerType matches its
 * fixed view type.
 */
package app.sticker.list;

import com.bratelio.sticker.pojo.WebSticker;

public abstract class WebStickerItem extends BaseStickerItem<WebSticker> {


    public static boolean isWebStickerType(int viewType) {
        return -1919784269 == viewType;
    }

    protected WebStickerItem() {
        super(null);
    }
}
