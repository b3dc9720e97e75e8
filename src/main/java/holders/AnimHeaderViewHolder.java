/*
 * Puts a thumbnail into one header row and wires its click handler. The image view is found once
 * in the constructor and reused on every bind. Each bind reloads the image and calls
 * setOnClickListener again, which replaces the earlier handler, so a recycled row never reports
 * the item it showed before.
 */
package holders;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.wastickerkit.keyboard.R;

import app.adapters.FeedViewHolderBase;
import app.adapters.StickerFeedAdapter;
import app.sticker.ImageLoader;
import app.sticker.ViewUtils;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.OnlineStickerVariantItem;

/**
 * An animated sticker in the header row of the online pack list; a tap goes to onItemClick.
 */
public class AnimHeaderViewHolder<T extends BaseStickerItem> extends FeedViewHolderBase {
    private final SimpleDraweeView image;

    public AnimHeaderViewHolder(View itemView) {
        super(itemView);
        image = itemView.findViewById(R.id.anim_header_image);
    }

    /**
     * Suppresses the warning for casting the item to T inside the click lambda. Because of
     * erasure, that cast is not checked when it runs.
     */
    @SuppressWarnings("unchecked")
    public void bind(OnlineStickerVariantItem item, StickerFeedAdapter.ItemListener<T> listener) {
        ImageLoader.load(image, item.getThumbUrl());
        itemView.setOnClickListener(view -> {
            if (ViewUtils.isRepeatClick(view)) {
                return;
            }
            // With a null listener the row stays clickable, but a tap does nothing.
            if (listener != null) {
                listener.onItemClick(view, (T) item);
            }
        });
    }
}
