package app.sticker.list;

import feed.base.FeedItem;

/**
 * A slot kept in a sticker list, named by its key (e.g. "sticker").
 */
public class PlaceholderStickerItem extends FeedItem<String> {
    public PlaceholderStickerItem(String key) {
        super(key);
    }

    @Override
    public int getViewType() {
        return -1584216577;
    }
}
