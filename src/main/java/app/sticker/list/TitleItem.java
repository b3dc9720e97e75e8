/*
 * Feed item carrying a title string under a fixed view type.
 */
package app.sticker.list;

import feed.base.FeedItem;

public class TitleItem extends FeedItem<String> {
    public TitleItem(String title) {
        super(title);
    }

    @Override
    public int getViewType() {
        return 1084534583;
    }

}
