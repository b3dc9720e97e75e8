/*
 * Holds no views of its own. bind only sets a click handler that forwards this row's item to the
 * listener, and each bind replaces the handler set before it.
 */
package holders;

import android.view.View;

import app.adapters.FeedViewHolderBase;
import app.adapters.StickerFeedAdapter;
import app.sticker.ViewUtils;
import app.sticker.list.BaseStickerItem;
import app.sticker.list.DefaultStickerItem;

/**
 * The "type a text" row; a tap goes to onItemClick.
 */
public class InputPanelViewHolder<T extends BaseStickerItem> extends FeedViewHolderBase {

    public InputPanelViewHolder(View itemView) {
        super(itemView);
    }

    @SuppressWarnings("unchecked")
    public void bind(DefaultStickerItem item, StickerFeedAdapter.ItemListener<T> listener) {
        itemView.setOnClickListener(view -> {
            if (ViewUtils.isRepeatClick(view)) {
                return;
            }
            // With no listener the row stays clickable, but a tap does nothing.
            if (listener != null) {
                listener.onItemClick(view, (T) item);
            }
        });
    }
}
