package app.adapters;

import android.net.Uri;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

import app.sticker.ImageLoader;
import app.sticker.ViewUtils;

/**
 * A cell showing a document sticker by its Uri. A tap goes to onSaveUri and a long press to
 * onOpenUri (the sticker page's listener opens the sticker on the former and offers to report it
 * on the latter).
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
                listener.onSaveUri(uri);
            }
        });
        itemView.setOnLongClickListener(view -> {
            if (listener != null) {
                listener.onOpenUri(uri);
            }
            return listener != null;
        });
    }
}
