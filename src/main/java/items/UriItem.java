package items;

import android.net.Uri;

import feed.base.FeedItem;

/**
 * A feed row showing the image at a content or file Uri.
 */
public class UriItem extends FeedItem<Uri> {

    public UriItem(Uri uri) {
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
        static final int VIEW_TYPE = 1586270317;

        private Type() {
        }

        public static boolean isUriType(int viewType) {
            return VIEW_TYPE == viewType;
        }
    }
}
