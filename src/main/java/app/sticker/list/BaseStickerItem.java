/*
 * Common base for sticker feed items; it requires id, creation time, author and thumbnail
 * accessors.
 */
package app.sticker.list;

import feed.base.FeedItem;

public abstract class BaseStickerItem<T> extends FeedItem<T> {
    public BaseStickerItem(T value) {
        super(value);
    }


    /**
     * True only for the selectable online, sticker, WhatsApp and web sticker types. The default,
     * online, simple and variant types do not match.
     */
    public static boolean isAnyStickerType(int viewType) {
        return SelectableOnlineStickerItem.isSelectableOnlineStickerType(viewType) ||
                StickerItem.isStickerType(viewType) ||
                WhatsAppStickerItem.isWhatsAppStickerType(viewType) ||
                WebStickerItem.isWebStickerType(viewType);
    }


    public abstract String getId();

    public abstract long getCreateTime();

    public abstract String getAuthorName();

    public abstract String getAuthorId();

    public abstract String getThumbUrl();
}
