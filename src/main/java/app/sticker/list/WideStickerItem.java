package app.sticker.list;

import feed.base.FeedItem;

/**
 * A sticker-list row that spans the full width of the grid.
 */
public abstract class WideStickerItem<T> extends FeedItem<T> {
    public WideStickerItem(T value) {
        super(value);
    }
}
