/*
 * Shows a sticker template thumbnail and forwards taps on the whole row to the listener's
 * onItemClick; with a null listener, taps do nothing.
 */
package app.adapters;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

import app.sticker.ImageLoader;
import app.sticker.list.OnlineStickerSimpleItem;

public class PreviewViewHolder<T extends OnlineStickerSimpleItem> extends FeedViewHolderBase {

    private final SimpleDraweeView preview;

    public PreviewViewHolder(View itemView) {
        super(itemView);
        preview = itemView.findViewById(R.id.preview);
    }

    public void bind(OnlineStickerSimpleItem item, StickerFeedAdapter.ItemListener<T> listener) {
        ImageLoader.load(preview, item.getThumbUrl());
        // The listener is set on each bind so that a tap reports the item now bound to this
        // recycled holder.
        itemView.setOnClickListener(v -> onPreviewClick(listener, item, v));
    }

    private static void onPreviewClick(StickerFeedAdapter.ItemListener listener, OnlineStickerSimpleItem item, View v) {
        if (listener != null) {
            listener.onItemClick(v, item);
        }
    }

}
