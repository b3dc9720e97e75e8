/*
 * Feed item wrapping a local pack under a fixed view type; isLinkType matches only that same
 * constant.
 */
package app.sticker.list;

import feed.base.FeedItem;
import tf.LocalPack;

public class LinkItem extends FeedItem<LocalPack> {
    public LinkItem(LocalPack localPack) {
        super(localPack);
    }

    public LocalPack getPack() {
        return value;
    }

    public static boolean isLinkType(int viewType) {
        return 34985583 == viewType;
    }

    @Override
    public int getViewType() {
        return 34985583;
    }
}
