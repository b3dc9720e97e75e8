/*
 * Feed item wrapping an online tag under a fixed view type, with no static type check.
 */
package app.sticker.list;

import com.bratelio.sticker.pojo.OnlineTag;

import feed.base.FeedItem;

public class OnlineTagItem extends FeedItem<OnlineTag> {
    public OnlineTagItem(OnlineTag onlineTag) {
        super(onlineTag);
    }

    @Override
    public int getViewType() {
        return -128418998;
    }
}
