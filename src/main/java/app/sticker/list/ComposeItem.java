package app.sticker.list;

import feed.base.FeedItem;

/**
 * A feed row whose content is chosen by its key (e.g. "pack" for the make-pack entry).
 */
public class ComposeItem extends FeedItem<String> {
    public ComposeItem(String key) {
        super(key);
    }

    @Override
    public int getViewType() {
        return Type.VIEW_TYPE;
    }

    public static final class Type {
        static final int VIEW_TYPE = 1474120337;

        private Type() {
        }

        public static boolean isType(int viewType) {
            return VIEW_TYPE == viewType;
        }

        public static boolean isComposeType(int viewType) {
            return isType(viewType);
        }
    }
}
