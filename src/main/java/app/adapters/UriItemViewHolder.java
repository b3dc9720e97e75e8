package app.adapters;

import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

import app.sticker.ImageLoader;
import app.sticker.ViewUtils;

/**
 * A cell showing the image at a Uri. A tap goes to onOpenUri, a long press to onSaveUri.
 */
public class UriItemViewHolder<T> extends FeedViewHolderBase {
    private final SimpleDraweeView image;

    public UriItemViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.ima);
    }

    public void bind(Uri uri, StickerFeedAdapter.UriListener listener) {
        ImageLoader.load(image, uri);
        itemView.setOnClickListener(view -> {
            if (ViewUtils.isRepeatClick(view)) {
                return;
            }
            if (listener != null) {
                listener.onOpenUri(uri);
            }
        });
        itemView.setOnLongClickListener(view -> {
            if (listener != null) {
                listener.onSaveUri(uri);
            }
            return listener != null;
        });
    }
}
