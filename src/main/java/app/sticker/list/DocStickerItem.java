package app.sticker.list;

import android.net.Uri;

import feed.base.FeedItem;

/**
 * A sticker file found in a document folder (e.g. WhatsApp's sticker folder), by its content Uri.
 */
public class DocStickerItem extends FeedItem<Uri> {
    public DocStickerItem(Uri uri) {
        super(uri);
    }

    public Uri getUri() {
        return value;
    }

    @Override
    public int getViewType() {
        return Type.VIEW_TYPE;
    }

    public static final class Type {
        static final int VIEW_TYPE = 1735402817;

        private Type() {
        }

        public static boolean isUriType(int viewType) {
            return VIEW_TYPE == viewType;
        }
    }
}
