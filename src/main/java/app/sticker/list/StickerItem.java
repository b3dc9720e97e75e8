/*
 * Abstract sticker item over a Sticker, built with a null value and leaving the accessors to
 * subclasses.
 */
package app.sticker.list;

import com.bratelio.sticker.pojo.Sticker;

public abstract class StickerItem extends BaseStickerItem<Sticker> {
    public static boolean isStickerType(int viewType) {
        return 1913398026 == viewType;
    }

    protected StickerItem() {
        super(null);
    }
}
